/*
 * Tests the search screen opened from the Channels tab: tag and category suggestions, keyword
 * results with "load more", and the empty result. Each test starts MainPage for "us" through
 * Screens.start, then calls open to tap the search button and get the one ListView that shows both
 * suggestions and results. search types a query and sends the keyboard's search action. Rows are
 * read as the adapter holds them, through Screens.items or, for suggestions, by their Sticker
 * entries.
 */
package live.free.tv_tw.screens;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.TestSupport;
import live.free.tv_tw.classes.Sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search, opened from the Channels tab's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void suggestionsFilterByTagAndCategory() throws Exception {
        MainPage main = Screens.start("us");
        ListView list = open(main);
        // The tags first (HD's colour, "#fff", is one Android can't read), then one category per
        // section of both tabs.
        assertEquals(Arrays.asList("tag:Live", "tag:HD", "category:News", "category:Music", "category:Sports", "category:Popular", "category:New"),
                suggestions(list));
        // Row 0 is the "Live" tag. Clicking it switches the fragment into search mode, and the
        // list becomes a divider naming the query followed by the ids of the matching channels.
        list.performItemClick(Screens.row(list, 0), 0, 0);
        assertTrue(main.searchFragment.inSearchMode);
        assertEquals(Arrays.asList("divider:Search result - tag:Live", "us-news-1", "us-music-2", "us-sports-1"),
                Screens.items(Screens.listItems(list)));
        // Back leaves the results and brings the suggestions back. Row 3 then counts from the
        // first suggestion: tag:Live 0, tag:HD 1, category:News 2, category:Music 3.
        main.onBackPressed();
        list.performItemClick(Screens.row(list, 3), 3, 0);
        assertEquals(Arrays.asList("divider:Search result - category:Music", "us-music-1", "us-music-2", "us-music-3"),
                Screens.items(Screens.listItems(list)));
    }

    @Test
    public void keywordSearchFindsChannelsLoadsMoreAndTellsWhenNothingMatches() throws Exception {
        final MainPage main = Screens.start("us");
        final ListView list = open(main);
        search(main, "news");
        assertEquals(Arrays.asList("divider:Search result - news", "us-news-1", "us-news-2"), Screens.items(Screens.listItems(list)));
        // The load-more button has to be visible before tapping it, or the tap would do nothing.
        View loadMore = main.searchFragment.getView().findViewById(R.id.load_more_iv);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        // The API's first page of "news" matches follows the local ones.
        Screens.tap(loadMore);
        // The API answers over the network, so this waits up to 10 s for more than the divider and
        // the two local rows.
        TestSupport.idleUntil(() -> Screens.listItems(list).size() > 4, 10000);
        List<String> items = Screens.items(Screens.listItems(list));
        // Index 3 on is what the API page added. containsAll ignores order, and the page may
        // repeat a local match such as us-news-2.
        assertTrue(items.toString(), items.subList(3, items.size()).containsAll(Arrays.asList("tw-news-1", "us-news-2", "jp-news-1")));

        search(main, "zzzz");
        assertEquals(Arrays.asList("divider:Search result - zzzz"), Screens.items(Screens.listItems(list)));
        // Screens.items keeps only the divider here, so the empty notice is checked on the view
        // the adapter draws at position 2.
        assertEquals("No results", Screens.text(Screens.row(list, 2), R.id.listitem_empty_tv));
    }

    private static ListView open(MainPage main) {
        Screens.tap(main.channelsFragment.mSearchButton);
        assertTrue(main.searchFragment.isVisible());
        return (ListView) main.searchFragment.getView().findViewById(R.id.list_lv);
    }

    /**
     * Sending IME_ACTION_SEARCH does what the keyboard's search key does. Screens.idle then runs
     * the queued main-thread work, so the results are in the list before the caller asserts.
     */
    private static void search(MainPage main, String text) {
        EditText editText = (EditText) main.searchFragment.getView().findViewById(R.id.search_et);
        editText.setText(text);
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.idle();
    }

    /**
     * Only Sticker rows are kept, as their toString, in adapter order, so dividers and channel
     * rows never reach the expected list.
     */
    private static List<String> suggestions(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Sticker) {
                out.add(list.getAdapter().getItem(i).toString());
            }
        }
        return out;
    }
}
