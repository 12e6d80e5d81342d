/*
 * Tests the main tabs: Channels with its All page and section pages, Dramas, Yours, and Sort
 * reached from Yours. Each test starts MainPage through Screens.start, then taps tab buttons and
 * reads pager states, list rows or stored preferences. The favorites tests first wait for the
 * launch sync to fill PreferenceStore's channels JSON. favorites reads the ids back from that
 * JSON, in order.
 */
package live.free.tv_tw.screens;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.TestSupport;
import live.free.tv_tw.adapters.ChannelPagerAdapter;
import live.free.tv_tw.utils.GuideSettings;
import live.free.tv_tw.utils.PreferenceStore;
import live.free.tv_tw.utils.SyncState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabs as MainPage shows them: Channels, Dramas, Yours, and Sort from Yours. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Test
    public void channelsTabHasAnAllPageAndOnePagePerSectionWithSectionLimits() throws Exception {
        MainPage main = Screens.start("us");
        assertEquals(Arrays.asList("All", "News", "Music", "Sports"), Screens.tabTitles(main.channelsFragment));
        // states hold each page's items and pages hold each page's list view. Index 0 is All and
        // index 2 is Music, following the titles above.
        ChannelPagerAdapter pager = Screens.pager(main.channelsFragment);
        // Music keeps two of its three channels on the All page, and its divider offers "more".
        assertEquals(Arrays.asList("divider:News", "us-news-1", "us-news-2", "divider:Music", "us-music-1", "us-music-2",
                "divider:Sports", "us-sports-1", "us-sports-2"), Screens.items(pager.states.get(0).items));
        // The Music page shows all three channels. Only the All page trims a section to its item
        // limit.
        assertEquals(Arrays.asList("us-music-1", "us-music-2", "us-music-3"), Screens.items(pager.states.get(2).items));
        ListView allPage = pager.pages.get(0).mListView;
        // Screens.items drops spacer rows, so adapter positions can run ahead of the indexes
        // above. Position 4 is the Music divider.
        View musicDivider = Screens.row(allPage, 4);
        assertEquals("Music", Screens.text(musicDivider, R.id.listitem_divider_title_tv));
        // Row 1, the News divider, hides "more" because News shows all of its channels.
        assertEquals(View.GONE, Screens.row(allPage, 1).findViewById(R.id.listitem_divider_more_tv).getVisibility());
        Screens.tap(musicDivider.findViewById(R.id.listitem_divider_more_tv));
        Intent more = shadowOf(main).getNextStartedActivity();
        // "more" starts a deep link that names the Channels tab and the page index of Music.
        assertEquals("mbfreetv://navigate?tab=channels&page=2", more.getDataString());
        // Delivered as Android delivers it to a running MainPage: paused, new intent, resumed.
        Screens.controller.pause().newIntent(more).resume();
        Screens.idle();
        // Tab 2 is Music, the page the deep link named.
        assertEquals(2, main.channelsFragment.getCurrentTab());
    }

    @Test
    public void dramasTabShowsItsSectionsAndClearsItsBadge() throws Exception {
        // The new-dramas flag is set before the start, so the badge shows on launch.
        GuideSettings.setNewDramas(RuntimeEnvironment.getApplication(), true);
        final MainPage main = Screens.start(null);
        View badge = main.findViewById(R.id.main_drama_badge_tv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Offline now: shown for the first time, the tab builds its pages from the lists already loaded.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("api_base_url", "http://127.0.0.1:1/").commit();
        // The API base now points at a port nothing answers on. The pages have to come from the
        // drama lists that Screens.start already waited for through dataLoaded.
        Screens.tap(main, R.id.main_drama_tab_rl);
        assertTrue(main.dramasFragment.hasSections());
        assertEquals(6, main.currentTab);
        assertTrue(main.dramasFragment.isVisible());
        assertEquals(Arrays.asList("All", "熱門戲劇", "新上架"), Screens.tabTitles(main.dramasFragment));
        // Opening the tab hides its badge.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void yoursTabListsHistoryAndFavoritesAndPlaysATappedFavorite() throws Exception {
        final MainPage main = Screens.start(null);
        // The launch sync restores tw's favorites and recent plays for this device.
        TestSupport.idleUntil(() -> PreferenceStore.getChannelsJson(main).contains("tw-music-1"), 10000);
        Screens.tap(main, R.id.main_your_tab_rl);
        ListView list = main.yoursFragment.mListView;
        // History, its carousel of recent plays, then Favorites with the two favorites from the
        // launch sync.
        assertEquals(Arrays.asList("divider:History", "carousel:", "divider:Favorites", "tw-news-1", "tw-music-1"),
                Screens.items(Screens.listItems(list)));
        // The raw ListItems, counted with rows Screens.items leaves out, hold the History carousel
        // at index 2. Its items include the recent play tw-drama-1.
        assertTrue(Screens.listItems(list).get(2).getJson().getJSONArray("items").toString().contains("tw-drama-1"));
        // Adapter position 5 is the tw-music-1 row.
        Screens.tap(Screens.row(list, 5));
        assertEquals("tw-music-1", main.playerContainer.getPlayingChannel().id);
        // The player records that the channel came from the favorites list.
        assertEquals(main.getString(R.string.channel_list_name_favorite), main.playerContainer.getChannelListName());
    }

    @Test
    public void sortReordersAndRemovesFavoritesAndSavesThem() throws Exception {
        final MainPage main = Screens.start(null);
        // This waits for the sync as well, so that a launch sync still on its way does not
        // overwrite the edits made below.
        TestSupport.idleUntil(() -> PreferenceStore.getChannelsJson(main).contains("tw-music-1") && SyncState.isSynced(main), 10000);
        Screens.tap(main, R.id.main_your_tab_rl);
        Screens.tap(main.yoursFragment.getView().findViewById(R.id.edit_button));
        assertTrue(main.sortFragment.isVisible());
        DragSortListView list = (DragSortListView) main.sortFragment.getView().findViewById(R.id.fragment_sort_dslv);
        // Moving the first favorite down swaps the two, and the new order is already stored.
        list.moveItem(0, 1);
        assertEquals(Arrays.asList("tw-music-1", "tw-news-1"), favorites(main));
        // Position 1 is tw-news-1 after the swap.
        list.removeItem(1);
        // This runs main-thread work posted with a delay of up to one second, before back leaves
        // the Sort screen.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.onBackPressed();
        Screens.idle();
        // Only tw-music-1 is left stored, and back returns to Yours with the list redrawn.
        assertEquals(Arrays.asList("tw-music-1"), favorites(main));
        assertTrue(main.yoursFragment.isVisible());
        assertEquals(Arrays.asList("divider:History", "carousel:", "divider:Favorites", "tw-music-1"),
                Screens.items(Screens.listItems(main.yoursFragment.mListView)));

        // Not synced yet: the next start's launch sync leaves the removed favorite out.
        Screens.controller.pause().stop();
        final MainPage again = Screens.start(null);
        // The second start's launch sync has to finish before the stored favorites are read.
        TestSupport.idleUntil(() -> SyncState.isSynced(again), 10000);
        assertEquals(Arrays.asList("tw-music-1"), favorites(again));
    }

    private static List<String> favorites(Context context) throws Exception {
        // The stored JSON is an array of channel objects. Their ids come back in stored order,
        // which is the order the assertions compare.
        JSONArray array = new JSONArray(PreferenceStore.getChannelsJson(context));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getJSONObject(i).getString("id"));
        }
        return ids;
    }
}
