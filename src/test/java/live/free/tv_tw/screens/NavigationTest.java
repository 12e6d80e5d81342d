/*
 * Drives MainPage through the Screens helpers (start, tap, row, text, dialog, inDialog) to check
 * the pages stacked over the tabs. The push center is seeded with a stored history. The news page
 * opens a channel's episode page. Repeated back presses leave search, show a one-time hint, and
 * then ask before finishing. Each test starts its own MainPage, and the assertions read fragment
 * visibility, currentTab, list rows and dialog text.
 */
package live.free.tv_tw.screens;

import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.TestSupport;
import live.free.tv_tw.utils.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The pages stacked over the tabs (push center, episodes, search) and back navigation. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void pushCenterListsStoredPushesAndTurnsNotificationsOffAfterConfirmation() throws Exception {
        long now = System.currentTimeMillis();
        // Stored oldest first, with times 1000 ms apart, yet row 0 shows "Newer", so the list does
        // not follow the stored order.
        JSONArray history = new JSONArray()
                .put(new JSONObject().put("title", "Older").put("content", "a").put("time", now - 1000))
                .put(new JSONObject().put("title", "Newer").put("content", "b").put("time", now));
        PreferenceStore.setNotificationHistory(RuntimeEnvironment.getApplication(), history.toString());
        MainPage main = Screens.start(null);
        Screens.tap(main, R.id.main_setting_tab_rl);
        Screens.tap(main, R.id.fragment_settings_push_center_btn);
        assertTrue(main.pushCenterFragment.isVisible());
        ListView list = (ListView) main.findViewById(R.id.fragment_push_center_list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Newer", Screens.text(Screens.row(list, 0), R.id.listitem_push_title_tv));
        // With two stored pushes, the empty-state text stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_push_center_empty_tv).getVisibility());

        Screens.tap(main, R.id.fragment_push_center_notification_iv);
        // Tapping the notification icon alone changes nothing; the setting stays enabled until the
        // dialog's negative button is pressed.
        assertTrue(PreferenceStore.isNotificationEnabled(main));
        Screens.tap(Screens.inDialog(R.id.dialog_negative_tv));
        assertFalse(PreferenceStore.isNotificationEnabled(main));

        Screens.tap(main, R.id.fragment_push_center_back_iv);
        assertTrue(main.settingsFragment.isVisible());
        // Returning from the push center leaves the settings tab badge hidden.
        assertEquals(View.GONE, main.findViewById(R.id.main_setting_badge_tv).getVisibility());
    }

    @Test
    public void episodePageListsThePlayingChannelsEpisodes() throws Exception {
        final MainPage main = Screens.start(null);
        // The news page: its banner's two channels, then its three.
        ListView newsPage = Screens.pager(main.channelsFragment).pages.get(1).mListView;
        // Item 4 is the third of the page's own channels, after the banner's two.
        assertEquals("tw-news-3", Screens.items(Screens.listItems(newsPage)).get(4));
        // Row 5 is tapped to open item 4, so rows sit one position after the item list.
        Screens.tap(Screens.row(newsPage, 5));
        assertEquals(7, main.currentTab);
        // Waits up to 10000 ms for the episode adapter to hold four episodes of the channel that
        // began playing.
        TestSupport.idleUntil(() -> main.episodeFragment.adapter != null && main.episodeFragment.adapter.getCount() == 4, 10000);
        assertEquals(main.playerContainer.getPlayingChannel().name, Screens.text(main.episodeFragment.headerView, R.id.episode_header_title_tv));
        assertEquals(View.VISIBLE, main.episodeFragment.headerView.getVisibility());
    }

    @Test
    public void backLeavesStackedPagesThenRemindsOnceThenAsksToLeave() throws Exception {
        MainPage main = Screens.start(null);
        Screens.tap(main.channelsFragment.mSearchButton);
        assertTrue(main.searchFragment.isVisible());
        main.onBackPressed();
        Screens.idle();
        assertTrue(main.channelsFragment.isVisible());
        // Back from search returns to the channels page and tab 0.
        assertEquals(0, main.currentTab);

        main.onBackPressed();
        // The second back press shows the don't-delete hint; the positive button only dismisses
        // it.
        assertEquals(main.getString(R.string.onboard_dont_delete_hint), Screens.text(Screens.dialog().getWindow().getDecorView(), R.id.dialog_content_tv));
        Screens.tap(Screens.inDialog(R.id.dialog_positive_tv));
        assertFalse(Screens.dialog().isShowing());

        main.onBackPressed();
        // With the hint already shown, the next back press asks to leave, and confirming finishes
        // MainPage.
        assertEquals(main.getString(R.string.dialog_check_leaving_message), Screens.text(Screens.dialog().getWindow().getDecorView(), R.id.dialog_content_tv));
        Screens.tap(Screens.inDialog(R.id.dialog_positive_tv));
        assertTrue(main.isFinishing());
    }
}
