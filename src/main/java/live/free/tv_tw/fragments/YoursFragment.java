/*
 * Shows the user's watch history and favorite channels as one list that can be pulled to refresh.
 * onCreateView binds the views, wires the refresh gesture and the edit button, attaches a
 * VectorAdapter and calls reload. reload rebuilds the rows through buildItems and stops the
 * refresh spinner. buildItems reads both lists from PreferenceStore through loadHistory and
 * loadFavorites, tags each channel with its list name and turns the JSON descriptions into rows
 * via AppUtils.addItemToList. The items field and vectorAdapter are shared state: reload replaces
 * the list and hands it to the adapter.
 */
package live.free.tv_tw.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.adapters.VectorAdapter;
import live.free.tv_tw.classes.items.EdgeMarginItem;
import live.free.tv_tw.classes.items.EmptyItem;
import live.free.tv_tw.classes.items.ListItem;
import live.free.tv_tw.utils.AppUtils;
import live.free.tv_tw.utils.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoursFragment extends Fragment {

    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.edit_button)          FloatingActionButton mEditButton;
    @BindView(R.id.list_view)         public ListView mListView;
    /**
     * Host activity, captured in onCreate; the edit button casts it to MainPage, so the host must
     * be a MainPage.
     */
    private                           Context context;
    /**
     * Starts empty so the adapter created in onCreateView has a list to show; reload swaps in a
     * freshly built list each time.
     */
    private                           List<ListItem> items = new ArrayList<>();
    public                            VectorAdapter vectorAdapter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentLayout = inflater.inflate(R.layout.fragment_yours, container, false);
        ButterKnife.bind(this, fragmentLayout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.freetv_blue);
        mSwipeRefreshLayout.setOnRefreshListener(this::reload);

        mEditButton.setImageDrawable(
            new IconicsDrawable(context)
                .icon(GoogleMaterial.Icon.gmd_edit)
                .color(Color.WHITE)
                .sizeDp(18));
        mEditButton.setOnClickListener(v -> {
            MainPage mainPage = (MainPage) context;
            // Acts only while MainPage reports itself resumed, and the tab index is set before the
            // sort fragment is shown.
            if (mainPage.resumed) {
                mainPage.currentTab = 5;
                mainPage.showFragment(mainPage.sortFragment, true);
            }
        });

        vectorAdapter = new VectorAdapter(context, items);
        mListView.setAdapter(vectorAdapter);
        // Fills the list at once; the fragment is attached by the time its view is created, so
        // reload's isAdded check passes here.
        reload();

        return fragmentLayout;
    }

    /**
     * Rows come out in a fixed order: edge margin, history divider, history carousel or an empty
     * message, favorite divider, one row per favorite or an empty message, then edge margin. A
     * JSONException stops building and returns only the rows added so far.
     */
    private List<ListItem> buildItems() {
        List<ListItem> items = new ArrayList<>();
        try {
            items.add(new EdgeMarginItem());

            JSONObject dividerHistory = new JSONObject();
            dividerHistory.put("type", "divider");
            dividerHistory.put("title", context.getString(R.string.yours_section_history));
            // Only the history divider sets dividerEnable to false; the favorite divider leaves it
            // unset.
            dividerHistory.put("dividerEnable", false);
            AppUtils.addItemToList(context, dividerHistory, items);
            JSONArray historyChannels = loadHistory();
            if (historyChannels.length() == 0) {
                String text = context.getString(R.string.message_history_empty);
                // Padding and text size are converted from 50 and 20 dp to pixels, so they scale
                // with screen density.
                int padding = AppUtils.dpToPx(context, 50);
                int textSize = AppUtils.dpToPx(context, 20);
                items.add(new EmptyItem(text, padding, textSize));
            } else {
                JSONObject historyCarousel = new JSONObject();
                historyCarousel.put("type", "carousel");
                historyCarousel.put("shouldShuffle", false);
                historyCarousel.put("items", historyChannels);
                AppUtils.addItemToList(context, historyCarousel, items);
            }

            JSONObject dividerFavorite = new JSONObject();
            dividerFavorite.put("type", "divider");
            dividerFavorite.put("title", context.getString(R.string.yours_section_favorite));
            AppUtils.addItemToList(context, dividerFavorite, items);
            JSONArray favoriteChannels = loadFavorites();
            if (favoriteChannels.length() == 0) {
                String text = context.getString(R.string.message_favorite_empty);
                int padding = AppUtils.dpToPx(context, 50);
                int textSize = AppUtils.dpToPx(context, 20);
                items.add(new EmptyItem(text, padding, textSize));
            }
            else {
                for (int i = 0; i < favoriteChannels.length(); i++) {
                    JSONObject channel = favoriteChannels.getJSONObject(i);
                    AppUtils.addItemToList(context, channel, items);
                }
            }

            items.add(new EdgeMarginItem());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Parses the stored favorites and tags each channel with the favorite list name and its
     * position, so the third entry gets index 2. If the stored string does not parse, an empty
     * array is returned; a failure partway through returns the array with only the earlier entries
     * tagged.
     */
    private JSONArray loadFavorites() {
        JSONArray favoriteChannels = new JSONArray();
        try {
            String freevFavorites = PreferenceStore.getChannelsJson(context);
            favoriteChannels = new JSONArray(freevFavorites);
            for (int i = 0; i < favoriteChannels.length(); i++) {
                JSONObject channel = favoriteChannels.getJSONObject(i);
                channel.put("channelListName", getString(R.string.channel_list_name_favorite));
                channel.put("index", i);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return favoriteChannels;
    }

    /**
     * Reads recentPlayedChannels from the stored play history and copies the channels, tagged with
     * the history list name, into a new array, so stored [A, B, C] yields [C, B, A]. On a parse
     * error the channels copied so far are returned, possibly none.
     */
    private JSONArray loadHistory() {
        JSONArray historyChannels = new JSONArray();
        try {
            String freevHistory = PreferenceStore.getPlayHistory(context);
            JSONObject freevHistoryJson = new JSONObject(freevHistory);
            JSONArray recentPlayedChannels = freevHistoryJson.getJSONArray("recentPlayedChannels");
            // walk the stored list backwards so it is shown in reverse order
            for (int i = recentPlayedChannels.length() - 1; i >= 0; i--) {
                JSONObject channel = recentPlayedChannels.getJSONObject(i);
                channel.put("channelListName", getString(R.string.channel_list_name_history));
                historyChannels.put(channel);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return historyChannels;
    }

    /**
     * Runs only while the fragment is attached, because buildItems needs getString and the
     * context; it also ends the pull-to-refresh spinner started by the swipe gesture.
     */
    public final void reload() {
        if (isAdded()) {
            items = buildItems();
            vectorAdapter.replaceItems(items);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
