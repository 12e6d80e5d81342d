/*
 * Shows one category of channels as swipeable tabs, with a search button, pull-to-refresh and two
 * optional banners for continue-watching and the last push. The host passes the full item list to
 * setSections; when the fragment is added, createPages splits it at each divider into tabs, the
 * first one titled as the all-channels page, and the pager adapter is given a copy of the
 * resulting rows. Calls made while the fragment is not added only store state: setSections keeps
 * the list and sets dataLoaded, and the show methods set pending flags, all of which onCreateView
 * replays. Click handlers cast the context to MainPage, so the host activity must be one.
 */
package live.free.tv_tw.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.adapters.ChannelPagerAdapter;
import live.free.tv_tw.classes.Channel;
import live.free.tv_tw.classes.ChannelListState;
import live.free.tv_tw.classes.ChannelPage;
import live.free.tv_tw.classes.LastPush;
import live.free.tv_tw.classes.items.EdgeMarginItem;
import live.free.tv_tw.classes.items.ListItem;
import live.free.tv_tw.classes.items.NavigateClickListener;
import live.free.tv_tw.utils.AppUtils;
import live.free.tv_tw.utils.PlaybackStore;
import live.free.tv_tw.utils.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsFragment extends Fragment {
    @BindView(R.id.fragment_channels_empty_tv)
    TextView mEmptyTextView;
    @BindView(R.id.fragment_channels_search_fab)
    public FloatingActionButton mSearchButton;
    @BindView(R.id.fragment_channels_swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.fragment_channels_tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.fragment_channels_view_pager)
    ViewPager mViewPager;
    @BindView(R.id.fragment_channels_continue_watch_layout)
    View mContinueWatchingView;
    @BindView(R.id.fragment_channels_last_push_layout)
    View mLastPushView;
    /**
     * Last list given to setSections, kept so that onCreateView can build the pages when data
     * arrived before the view existed.
     */
    List<ListItem> sections = new ArrayList<>();

    private Context activity;
    private String tabKey;
    /**
     * One ChannelListState per tab, in tab order; createPages clears and refills it, and the
     * adapter only sees a copy made in createAllPages.
     */
    private List<ChannelListState> rows = new ArrayList<>();
    private ChannelPagerAdapter pagerAdapter;

    /**
     * Public because MainPage's search guard reads it for this fragment and the dramas fragment.
     */
    public boolean dataLoaded = false;

    /**
     * Set when showLastPush or showContinueWatching is called before the fragment is added, so
     * onCreateView can replay the call; the matching hide clears it.
     */
    private boolean pendingLastPush = false;
    private boolean pendingContinueWatching = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        // The arguments must carry a "tab" string, because a missing bundle fails here; the value
        // is written into every divider's navigate uri.
        tabKey = getArguments().getString("tab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels, container, false);
        ButterKnife.bind(this, view);

        mSearchButton.setImageDrawable(new IconicsDrawable(activity).icon(GoogleMaterial.Icon.gmd_search).color(Color.WHITE).sizeDp(18));
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.mixerboxlabs.commonlib.EventLogger.logEvent("action:search");
                // Search opens only when the activity is resumed and both the channels and dramas
                // data have loaded; otherwise the tap is logged and nothing else happens.
                if (((MainPage) activity).resumed && ((MainPage) activity).channelsFragment.dataLoaded && ((MainPage) activity).dramasFragment.dataLoaded) {
                    ((MainPage) activity).currentTab = 8;
                    ((MainPage) activity).showFragment(((MainPage) activity).searchFragment, true);
                }
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.freetv_blue);
        // Pull-to-refresh is on only until data arrives: setSections turns it off once the items
        // are set.
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh itself is left to AppUtils.notifyChannelsChanged; the spinner stops
                // only when setRefreshing(false) is called.
                AppUtils.notifyChannelsChanged(activity);
            }
        });

        pagerAdapter = new ChannelPagerAdapter(activity, rows);
        mViewPager.setAdapter(pagerAdapter);

        // The two listeners keep the tabs and the pager in sync in both directions, so a swipe
        // moves the tab strip and a tab tap moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        // Builds the pages of sections that arrived while there was no view.
        if (dataLoaded) {
            setSections(sections);
        }

        if (pendingContinueWatching) {
            showContinueWatching();
        }

        if (pendingLastPush) {
            showLastPush();
        }

        return view;
    }

    /**
     * Always stores the items and marks data as loaded. Views and pages are touched only while the
     * fragment is added; otherwise only the fields change, and onCreateView builds the pages.
     */
    public final void setSections(List<ListItem> sections) {
        // The list is stored and dataLoaded set even when not added, so onCreateView can call this
        // again with the same list.
        this.sections = sections;

        //Populate all page data
        dataLoaded = true;
        if (isAdded()) {
            mSwipeRefreshLayout.setEnabled(false);
            // An empty list still goes through createAllPages, which produces one all-channels tab
            // holding only the two edge margins.
            if (this.sections.size() == 0) {
                mEmptyTextView.setVisibility(View.VISIBLE);
            } else {
                mEmptyTextView.setVisibility(View.GONE);
            }
            this.createAllPages(this.sections);
        }
    }

    private void createAllPages(List<ListItem> sections) {
        createPages(sections);

        // Populate all tab into viewpage
        pagerAdapter.states = new ArrayList<>(rows);
        pagerAdapter.notifyDataSetChanged();
        // Every rebuild jumps back to the first tab, the all-channels page.
        selectTab(0); // Set default tab at start

    }

    /**
     * Read FreeTV channel data into page data
     *
     * @param mData
     */
    private void createPages(List<ListItem> mData) {
        // Tabs and rows are rebuilt from scratch on every call, so they always stay index-aligned
        // with each other.
        mTabLayout.removeAllTabs();

        String pageTitle;
        rows.clear();

        //all channels list
        pageTitle = activity.getString(R.string.channel_category_all);
        // First pass trims this copy: items beyond a divider's sectionItemLimit are dropped, and
        // the divider is flagged as having more to show.
        List<ListItem> page_data = new ArrayList<>(mData);

        JSONObject dividerItemObj = new JSONObject();
        // A sectionItemLimit of 0, or a divider without that field, means no limit for that
        // section; dividerIndex is the divider's position in the trimmed copy.
        int sectionItemLimit = 0, pageNumber = 0, dividerIndex = 0;
        for (int i = 0; i < page_data.size(); i++) {
            ListItem listItem = page_data.get(i);
            JSONObject obj = listItem.getJson();
            String type = obj.optString("type");
            try {
                if (type.equals("divider")) {
                    // Page numbers count dividers from 1, while the all-channels tab built below
                    // takes index 0.
                    pageNumber++;
                    sectionItemLimit = obj.optInt("sectionItemLimit");
                    obj.put("uri", "mbfreetv://navigate?tab=" + tabKey + "&page=" + pageNumber);
                    dividerIndex = i;
                    dividerItemObj = obj;
                } else {
                    // With the divider at index 5 and a limit of 3, items at 6, 7 and 8 stay and
                    // the one at 9 is removed; i is decremented so the item that shifts into 9 is
                    // checked next.
                    if (sectionItemLimit != 0 && i > dividerIndex + sectionItemLimit) {
                        // Banner carousels are never trimmed and do not count as extra items that
                        // need a more link.
                        if (!(type.equals("carousel") && obj.optString("style").equals("banner"))) {
                            page_data.remove(i);
                            i--;
                            // Before the first divider, dividerItemObj is a local placeholder
                            // object, so moreEnable written here is not attached to any item.
                            dividerItemObj.put("moreEnable", true);
                        }
                    }
                }
                //check if there is more data about carousel
                if (type.equals("carousel")
                        && !obj.optString("style").equals("banner")) {
                    // A non-banner carousel always marks its section as having more, even when
                    // nothing was trimmed.
                    dividerItemObj.put("moreEnable", true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // check if divider enable
        boolean first_divider = true;

        // Second pass walks the untrimmed list and cuts page_data into tabs: each divider closes
        // the page built so far under the previous title, then starts a new one under its own
        // title.
        for (int i = 0; i < mData.size(); i++) {
            ListItem listItem = mData.get(i);
            JSONObject obj = listItem.getJson();
            final String type = obj.optString("type");

            if (type.equals("divider")) {
                // The first divider is flagged with dividerEnable false; later dividers are not
                // given that field here.
                if (first_divider) {
                    first_divider = false;
                    try {
                        obj.put("dividerEnable", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // For a non-empty page
                if (page_data.size() != 0) {
                    // On the first divider page_data still holds the trimmed copy from the first
                    // pass, divider included, so the all-channels tab is always added. A top
                    // margin goes in only when the page starts with a divider or a list-type item;
                    // a bottom margin is always added.
                    String firstItemType = page_data.get(0).getJson().optString("type");

                    // Add item in the top of page
                    if (firstItemType.equals("divider")
                            || AppUtils.isListItemType(firstItemType))
                        page_data.add(0, new EdgeMarginItem());

                    // Add item in the bottom of page
                    page_data.add(new EdgeMarginItem());

                    // Add tabs and page data
                    mTabLayout.addTab(mTabLayout.newTab().setText(pageTitle));
                    rows.add(new ChannelListState(page_data));
                }

                // A page with no items gets no tab, yet its title is still replaced, so tabs are
                // skipped for sections that have nothing in them.
                pageTitle = obj.optString("title");
                page_data.clear();
            } else if (type.equals("carousel")) {
                // Carousels are flattened: only children whose type AppUtils.isListItemType
                // accepts become list rows, and other children and null entries are skipped.
                JSONArray itemsArray = obj.optJSONArray("items");
                if (itemsArray != null) {
                    for (int j = 0; j < itemsArray.length(); j++) {
                        JSONObject carouselChild = itemsArray.optJSONObject(j);
                        if (carouselChild != null) {
                            String carouselChildType = carouselChild.optString("type");
                            if (AppUtils.isListItemType(carouselChildType)) {
                                AppUtils.addItemToList(
                                        activity,
                                        itemsArray.optJSONObject(j),
                                        page_data
                                );
                            }
                        }
                    }
                }
            } else if (AppUtils.isListItemType(type)) {
                // On the path from setSections, sections is the same list as mData, so index i
                // refers to the same item.
                AppUtils.addItemToList(activity, sections.get(i).getJson(), page_data);
            }
        }

        // Add item in the top of page
        page_data.add(0, new EdgeMarginItem());

        // Add item in the bottom of page
        page_data.add(new EdgeMarginItem());

        // Add tabs and page data to the list
        mTabLayout.addTab(mTabLayout.newTab().setText(pageTitle));
        // The last section is closed here and is always added, even when empty, so there is at
        // least one tab. Without any divider this single tab keeps the all-channels title.
        rows.add(new ChannelListState(page_data));
    }

    public final boolean hasSections(){
        return rows != null && rows.size() > 0;
    }

    /**
     * True only when the visible page's list shows its first row with no offset; false before the
     * adapter exists or while it holds no pages.
     */
    public final boolean isCurrentPageAtTop() {
        if (pagerAdapter != null) {
            int currentItem = mViewPager.getCurrentItem();
            if (pagerAdapter.pages.size() != 0) {
                // Pages are recycled, three at a time
                ChannelPage page = pagerAdapter.pages.get(currentItem % 3);
                // The adapter keeps three recycled pages, so the current tab maps to slot tab % 3;
                // tab 4, for example, reads slot 1.
                if (page.content.firstVisiblePosition == 0 && page.content.offsetTop == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public final int getCurrentTab() {
        // Returns 0 while not added, so callers cannot tell that case apart from the first tab.
        return isAdded() ? mViewPager.getCurrentItem() : 0;
    }

    public final void scrollCurrentToTop() {
        if (isAdded()) {
            int currentItem = mViewPager.getCurrentItem();
            if (pagerAdapter.pages.size() != 0) {
                ChannelPage page = pagerAdapter.pages.get(currentItem % 3);
                // The stored scroll state is reset along with the list itself, so the page's saved
                // position matches the top it is moved to.
                page.content.saveScrollPosition(0, 0);
                page.mListView.setSelection(0);
            }
        }
    }

    public final void selectTab(final int tabIndex) {
        if (isAdded()) {
            // Switches without animation; does nothing while not added.
            mViewPager.setCurrentItem(tabIndex, false);
            // The tab strip scroll is posted so it runs on a later pass of the UI thread, after
            // the tabs just added have been handled.
            mTabLayout.post(new Runnable() {
                @Override
                public void run() {
                    mTabLayout.setScrollPosition(tabIndex, 0f, true);
                }
            });
        }
    }

    public final void refreshPages() {
        if (isAdded()) {
            // Only rebinds the existing rows; the tabs are not rebuilt, which needs setSections.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public final void showContinueWatching() {
        if (!isAdded()) {
            // The flag stays set after onCreateView replays this call, so every new view shows the
            // banner again until hideContinueWatching clears it.
            pendingContinueWatching = true;
            return;
        }
        boolean showContinueWatching = PreferenceStore.isContinueWatchingEnabled(activity);
        final Channel lastPlayedChannel = PlaybackStore.getLastPlayedChannel(activity);
        // When the setting is off or no channel has been played, the view is left as it was, not
        // hidden.
        if (showContinueWatching && lastPlayedChannel != null) {
            mContinueWatchingView.setVisibility(View.VISIBLE);
            mContinueWatchingView.setOnClickListener(new NavigateClickListener(activity, lastPlayedChannel.uri));
            TextView titleTextView = (TextView) mContinueWatchingView.findViewById(R.id.fragment_channels_continue_watch_title_tv);
            titleTextView.setText(lastPlayedChannel.title);
            ImageView thumbnailImageView = (ImageView) mContinueWatchingView.findViewById(R.id.fragment_channels_continue_watch_thumbnail_iv);
            // The banner opens the channel's uri through NavigateClickListener and shows its
            // stored title and thumbnail.
            AppUtils.loadImage(activity, lastPlayedChannel.thumbnailUrl, thumbnailImageView);
        }
    }

    public final void hideContinueWatching() {
        // Clears the pending replay first, so a hide made while not added takes effect when the
        // view is created.
        pendingContinueWatching = false;
        if (mContinueWatchingView != null) {
            mContinueWatchingView.setVisibility(View.GONE);
        }
    }

    public final void showLastPush() {
        if (!isAdded()) {
            pendingLastPush = true;
            return;
        }
        final LastPush lastPush = PlaybackStore.getLastPush(activity);
        // Unlike continue-watching, a missing push hides the banner.
        if (lastPush != null) {
            mLastPushView.setVisibility(View.VISIBLE);
            mLastPushView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored push is cleared before MainPage starts with the push uri, so the
                    // banner does not come back for the same push.
                    PlaybackStore.clearLastPush(activity);
                    Intent intent = new Intent(activity, MainPage.class);
                    intent.setData(Uri.parse(lastPush.uri));
                    activity.startActivity(intent);
                }
            });
            TextView titleTextView = (TextView) mLastPushView.findViewById(R.id.fragment_channels_last_push_title_tv);
            titleTextView.setText(lastPush.payload.optString("promoted_title"));
            ImageView thumbnailImageView = (ImageView) mLastPushView.findViewById(R.id.fragment_channels_last_push_thumbnail_iv);
            AppUtils.loadImage(activity, lastPush.payload.optString("promoted_thumbnail"), thumbnailImageView);
        } else {
            mLastPushView.setVisibility(View.GONE);
        }
    }

    public final void hideLastPush() {
        pendingLastPush = false;
        if (mLastPushView != null) {
            mLastPushView.setVisibility(View.GONE);
        }
    }

    /**
     * The null check covers calls made before onCreateView has bound the views.
     */
    public final void setRefreshing(boolean isRefreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }
}
