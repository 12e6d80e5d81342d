/*
 * Exercises MainPage's start-up and navigation work against the API replacement, each test
 * starting the page the way the host does. It checks what a first or repeated launch stores and
 * the client settings stored for a country. It also checks the launch sync that restores favorites
 * and history, the migration of the old favorites map, and play and navigate deep links, whether
 * sent at launch or to a running page. Another test covers a refresh event that switches country,
 * the timed reload and sensor release. Each started controller is kept so the pages can be stopped
 * after the test.
 */
package live.free.tv_tw.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.TestSupport;
import live.free.tv_tw.services.ChannelRefreshEvent;
import live.free.tv_tw.utils.PreferenceStore;
import live.free.tv_tw.utils.SyncState;

/**
 * The main screen's jobs, each through MainPage as the host starts it, against the API
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageJobsTest {
    /**
     * Robolectric's application for this test, whose default preferences the app and the test both
     * read and write.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every page start() creates; stopPages walks this list.
     */
    private final List<ActivityController<MainPage>> started = new ArrayList<>();

    /** Stopping unregisters each page from the (process-wide) EventBus. */
    @After
    public void stopPages() {
        for (ActivityController<MainPage> controller : started) {
            // Stop goes through pause, as on a device, before the page unregisters.
            controller.pause().stop();
        }
    }

    /** Starts MainPage (with the link, if any) and waits until both channel lists are loaded. */
    private MainPage start(String link) throws Exception {
        // Rewrites api_base_url each time, so every page reads the replacement's address before it
        // loads anything.
        TestSupport.startApi();
        Intent intent = new Intent(app, MainPage.class);
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        // setup() runs create, start and resume. The link, when given, is the intent's data the
        // page reads at start.
        ActivityController<MainPage> controller = Robolectric.buildActivity(MainPage.class, intent).setup();
        started.add(controller);
        final MainPage page = controller.get();
        // Both the channel list and the drama list must be non-empty, for up to 10 s; an
        // AssertionError comes from idleUntil otherwise.
        TestSupport.idleUntil(() -> !page.channels.isEmpty() && !page.dramaChannels.isEmpty(), 10000);
        return page;
    }

    /** An install that launched before, with its country and favorites stored. */
    private void installedBefore(String country, String favorites) {
        // A launch count of 3 makes the app see a previous install. The uuid is built from the
        // country, for example "uuid-us" for "us".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("launch_count", 3)
                .putString("uuid", "uuid-" + country).putString("channel_country", country)
                .putString("favorite_channels", favorites).commit();
    }

    /**
     * Linear scan of the array's objects by their id field; true on the first match.
     */
    private static boolean hasId(JSONArray channels, String id) {
        for (int i = 0; i < channels.length(); i++) {
            if (id.equals(channels.optJSONObject(i).optString("id"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstLaunchStoresCountDeviceIdAndCountry() throws Exception {
        MainPage page = start(null);
        // The first start counts one launch and creates a non-empty uuid.
        assertEquals(1, PreferenceStore.getLaunchCount(app));
        String uuid = PreferenceStore.getUuid(app);
        assertFalse(uuid.isEmpty());
        // This app's package names Taiwan, whatever the locale.
        assertEquals("tw", PreferenceStore.getCountry(app));
        assertEquals("en-us", PreferenceStore.getLocale(app));
        assertTrue(page.channels.get(0).id.startsWith("tw-"));

        // A second start on the same application counts again but keeps the same uuid.
        start(null);
        assertEquals(2, PreferenceStore.getLaunchCount(app));
        assertEquals(uuid, PreferenceStore.getUuid(app));
    }

    @Test
    public void clientSettingsAreStoredForTheCountryAndReadBack() throws Exception {
        // A returning install set to us with an empty favorites list, so the settings are the ones
        // stored for us.
        installedBefore("us", "[]");
        start(null);
        // The client settings arrive separately from the channel lists, so the test waits until
        // the FAQ URL is stored.
        TestSupport.idleUntil(() -> !PreferenceStore.getFaqUrl(app).isEmpty(), 10000);
        assertTrue(PreferenceStore.getFaqUrl(app).endsWith("pages/faq.html"));
        assertEquals(300, PreferenceStore.getMidRollStartTime(app));
        assertEquals(600, PreferenceStore.getMidRollInterval(app));
        assertTrue(PreferenceStore.isChromecastEnabled(app));
        // The user-agent and share-message settings are stored as JSON strings and parsed here to
        // check their contents.
        assertTrue(new JSONObject(PreferenceStore.getUserAgentSettings(app)).has("youtube"));
        assertEquals("Watch free TV with me!", new JSONObject(PreferenceStore.getAbTestShareMsg(app)).getString("msg"));
        assertEquals(1514764800000L, PreferenceStore.getTimestamp(app));
    }

    @Test
    public void launchSyncRestoresFavoritesAndRecentPlays() throws Exception {
        start(null);
        // The favorites count as restored once the server's sync answer has been written back,
        // which is when tw-music-1 shows up in them.
        TestSupport.idleUntil(() -> PreferenceStore.getChannelsJson(app).contains("tw-music-1"), 10000);
        JSONArray favorites = new JSONArray(PreferenceStore.getChannelsJson(app));
        assertTrue(hasId(favorites, "tw-news-1"));
        // Recent plays are stored inside the play-history JSON under recentPlayedChannels.
        JSONArray recent = new JSONObject(PreferenceStore.getPlayHistory(app)).getJSONArray("recentPlayedChannels");
        assertTrue(hasId(recent, "tw-drama-1"));
    }

    @Test
    public void oldFavoritesAreMigratedToChannelList() throws Exception {
        // tw-news-1 is in a banner and a row of its section
        installedBefore("tw", "{\"tw-news-1\":true,\"tw-kids-1\":true,\"gone-1\":true}");
        start(null);
        // The migrated flag is set by the app once migration is done, so waiting on it avoids
        // reading a half-written list.
        TestSupport.idleUntil(() -> SyncState.isFavoritesMigrated(app), 10000);
        JSONArray favorites = new JSONArray(PreferenceStore.getChannelsJson(app));
        // Two survive, in the map's order, each as a full channel object with its section's
        // category, such as kids.
        assertEquals(2, favorites.length());
        assertEquals("tw-news-1", favorites.getJSONObject(0).getString("id"));
        assertEquals("tw-kids-1", favorites.getJSONObject(1).getString("id"));
        assertEquals("kids", favorites.getJSONObject(1).getString("category"));
    }

    /** The host binds TvNowPlayingService as the manifest declares it. */
    @Test
    public void playLinkPlaysTheLinkedChannel() throws Exception {
        // Bound before the page starts, so a play link can reach the now-playing service at once.
        TestSupport.bindNowPlayingService();
        final MainPage page = start("mbfreetv://play?channel=tw-music-2&country=tw");
        TestSupport.idleUntil(() -> page.playerContainer.currentChannel != null, 10000);
        // The channel named in the link is the one playing once the player picks it.
        assertEquals("tw-music-2", page.playerContainer.currentChannel.id);
    }

    @Test
    public void playLinkToAnotherCountrysChannelPlaysItOnceItsListsAreIn() throws Exception {
        TestSupport.bindNowPlayingService();
        // The page loads tw's lists first; the link then names a us channel.
        installedBefore("tw", "[]");
        final MainPage page = start(null);
        // Delivered as Android delivers it to a running MainPage with tw's lists loaded.
        Intent link = new Intent(app, MainPage.class).setData(Uri.parse("mbfreetv://play?channel=us-news-1&country=us"));
        // pause, newIntent, resume is the order Android uses to hand a new intent to an activity
        // that is already running.
        started.get(0).pause().newIntent(link).resume();
        TestSupport.idleUntil(() -> page.playerContainer.currentChannel != null, 10000);
        assertEquals("us-news-1", page.playerContainer.currentChannel.id);
        // Playing the other country's channel also switches the stored country to us.
        assertEquals("us", PreferenceStore.getCountry(app));
    }

    @Test
    public void navigateLinkOpensTabAndPage() throws Exception {
        final MainPage page = start("mbfreetv://navigate?tab=dramas&page=2");
        // The wait doubles as the assertion: tab 6 with page 2 of the dramas fragment must show
        // within 10 s.
        TestSupport.idleUntil(() -> page.currentTab == 6 && page.dramasFragment.getCurrentTab() == 2, 10000);
    }

    @Test
    public void refreshEventChangesCountryAndTimerReloadsLists() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer lets the page register its orientation listener, checked at the end.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        final MainPage page = start(null);
        // As a push with default_country does.
        EventBus.getDefault().postSticky(new ChannelRefreshEvent("us"));
        // The refresh is done once the reloaded list's first id carries the us prefix.
        TestSupport.idleUntil(() -> !page.channels.isEmpty() && page.channels.get(0).id.startsWith("us-"), 10000);
        assertEquals("us", PreferenceStore.getCountry(app));

        // Emptied so that a refill can only come from the timed reload.
        page.channels.clear();
        // Moves the main looper's clock on by 30 minutes, running every task scheduled within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        TestSupport.idleUntil(() -> !page.channels.isEmpty(), 10000);
        assertTrue(page.channels.get(0).id.startsWith("us-"));

        // destroyed, the page leaves the orientation sensor
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        // Taken out of started so stopPages doesn't stop this page a second time.
        started.remove(0).pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

}
