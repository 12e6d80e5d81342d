/*
 * Drives the push handler by calling the OneSignal extender service's non-public onHandleWork by
 * reflection, with a payload built the way the library receives it. The tests then check what each
 * push leaves behind: the posted notification, the PreferenceStore history, ids and flags, the
 * report count on the test API server, and the push center list or the popup that opens from a
 * tap. Each test must start the API server, set up MainPage and wait for its channels before it
 * builds the service. push() invokes that service, and stop() pauses and stops the controller each
 * test assigned.
 */
package live.free.tv_tw.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.onesignal.NotificationExtenderService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.TestSupport;
import live.free.tv_tw.services.TvNotificationExtenderService;
import live.free.tv_tw.utils.PreferenceStore;

/** Pushes as OneSignal hands them to the extender service, then the push center that lists them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainPage> controller;
    /**
     * Built per test, after MainPage is set up; push() invokes onHandleWork on this instance, so
     * it must exist before the first push.
     */
    private TvNotificationExtenderService service;

    @After
    public void stop() {
        controller.pause().stop();
    }

    /** OneSignal's work item: the GCM payload, with the push's data under custom.a. */
    private void push(String title, String data) throws Exception {
        // "i" gets a fresh random UUID, so no two pushes share an id, even repeats with the same
        // data; "a" carries the test's data object.
        JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString()).put("a", new JSONObject(data));
        // custom is nested as a JSON string, not an object, and the alert is the title plus "!",
        // so push("News", ...) gives the alert "News!".
        JSONObject gcm = new JSONObject().put("title", title).put("alert", title + "!").put("custom", custom.toString());
        // The timestamp is in seconds, not milliseconds, hence the division by 1000.
        Intent work = new Intent().putExtra("json_payload", gcm.toString()).putExtra("timestamp", System.currentTimeMillis() / 1000);
        // getDeclaredMethod is looked up on NotificationExtenderService itself because it only
        // finds methods declared in that exact class; setAccessible is needed because the method
        // is not public.
        Method onHandleWork = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);
        TestSupport.idleUntil(() -> true, 0);
    }

    /**
     * Titles come back in the order the history array stores them, so the assertions below also
     * check ordering.
     */
    private List<String> historyTitles() throws Exception {
        JSONArray history = new JSONArray(PreferenceStore.getNotificationHistory(app));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < history.length(); i++) {
            titles.add(history.getJSONObject(i).getString("title"));
        }
        return titles;
    }

    @Test
    public void eachBranchIsStoredAndListedInThePushCenter() throws Exception {
        ApiServer api = TestSupport.startApi();
        controller = Robolectric.buildActivity(MainPage.class).setup();
        final MainPage main = controller.get();
        // Waits up to 10000 ms for MainPage to load its channels from the API server before any
        // push arrives.
        TestSupport.idleUntil(() -> !main.channels.isEmpty(), 10000);
        service = Robolectric.buildService(TvNotificationExtenderService.class).create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push("News", "{\"tag\":\"news\",\"push_sound\":true}");
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getResources().getColor(R.color.freetv_blue), shown.color);
        // The stored notification ids are a JSON object keyed by the push's tag, here "news".
        assertTrue(new JSONObject(PreferenceStore.getNotificationIds(app)).has("news"));

        // This push and the next differ only by force_update_country: after both, the country is
        // "jp", and only "Japan" appears in the history checked below.
        push("Elsewhere", "{\"default_country\":\"us\"}");
        push("Japan", "{\"default_country\":\"jp\",\"force_update_country\":true}");
        assertEquals("jp", PreferenceStore.getCountry(app));

        push("Unlock", "{\"set_user_is_vip\":true}");
        assertTrue(PreferenceStore.isUnlocked(app));
        push("Unlock again", "{\"set_user_is_vip\":true}");
        // Five pushes were handled, but only three titles are stored: "Elsewhere" and the repeated
        // VIP unlock are not kept.
        assertEquals(List.of("News", "Japan", "Unlock"), historyTitles());

        // A cancel_tag push with an empty title removes the "news" entry from both the history and
        // the id map.
        push("", "{\"cancel_tag\":\"news\"}");
        assertEquals(List.of("Japan", "Unlock"), historyTitles());
        assertFalse(new JSONObject(PreferenceStore.getNotificationIds(app)).has("news"));
        // Six pushes were sent in all (News, Elsewhere, Japan, Unlock, Unlock again, cancel), so
        // every push is reported to tvapp/remotePushReceive once.
        TestSupport.idleUntil(() -> api.count("tvapp/remotePushReceive") == 6, 5000);

        // The push center (Settings, push center button) lists the stored pushes, newest first.
        main.findViewById(R.id.main_setting_tab_rl).performClick();
        TestSupport.idleUntil(() -> main.settingsFragment.getView() != null, 5000);
        main.settingsFragment.getView().findViewById(R.id.fragment_settings_push_center_btn).performClick();
        TestSupport.idleUntil(() -> main.pushCenterFragment.adapter != null, 5000);
        ListView list = main.pushCenterFragment.getView().findViewById(R.id.fragment_push_center_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is "Unlock", the last entry of the stored ["Japan", "Unlock"].
        assertEquals("Unlock", ((JSONObject) list.getAdapter().getItem(0)).getString("title"));
    }

    /** The push is opened from its notification's own intent, as the system sends it on a tap. */
    @Test
    public void anOpenedPushShowsItsPopupAndOkOpensItsLink() throws Exception {
        TestSupport.startApi();
        controller = Robolectric.buildActivity(MainPage.class).setup();
        final MainPage main = controller.get();
        TestSupport.idleUntil(() -> !main.channels.isEmpty(), 10000);
        service = Robolectric.buildService(TvNotificationExtenderService.class).create().get();
        String link = "mbfreetv://play?channel=tw-music-2&country=tw";
        push("New", "{\"default_channel_title\":\"Hit music\",\"uri\":\"" + link + "\"}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's content intent stands in for the user's tap.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        // The tap handler stores the push as a pending payload; a value other than "{}" shows it
        // has run.
        TestSupport.idleUntil(() -> !PreferenceStore.getPendingPayload(app).equals("{}"), 5000);

        // The host brings the running MainPage up with the intent the handler started.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), opened.getComponent().getClassName());
        // newIntent between pause and resume mirrors how the framework delivers a new intent to a
        // running activity.
        controller.pause().newIntent(opened).resume();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The popup text comes from default_channel_title, not from the push title "New".
        assertEquals("Hit music", ((TextView) popup.findViewById(R.id.dialog_content_tv)).getText().toString());
        popup.findViewById(R.id.dialog_positive_tv).performClick();
        // The positive button starts an activity whose data is exactly the push's uri.
        assertEquals(link, shadowOf(main).getNextStartedActivity().getDataString());
    }
}
