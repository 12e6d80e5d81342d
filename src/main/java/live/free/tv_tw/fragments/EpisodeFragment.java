/*
 * Lists the episodes of the channel now playing, under a header for that channel, on a dark theme.
 * newInstance puts the list into the arguments, and onCreate reads it back and asks the MainPage
 * player container for the playing channel, so the host must be a MainPage with a channel loaded.
 * When the list is empty, the swipe layout serves only as a loading spinner and the header is
 * hidden.
 */
package live.free.tv_tw.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.adapters.EpisodeAdapter;
import live.free.tv_tw.classes.Channel;
import live.free.tv_tw.classes.Episode;
import live.free.tv_tw.utils.AppUtils;

public class EpisodeFragment extends Fragment {
    /**
     * Public, together with adapter and the swipe layout, so code outside the fragment can reach
     * the header and the loading state.
     */
    public View headerView;
    public EpisodeAdapter adapter;

    @BindView(R.id.fragment_episode_list_view)
    ListView mListView;
    @BindView(R.id.fragment_episode_swipe_refresh_layout)
    public SwipeRefreshLayout mSwipeRefreshLayout;

    private Context activity;
    private List<Episode> episodes;
    private Channel playingChannel;

    public static EpisodeFragment newInstance(ArrayList<Episode> episodes) {
        EpisodeFragment fragment = new EpisodeFragment();
        Bundle bundle = new Bundle();
        // Passing the list through the arguments bundle means it comes back from
        // getParcelableArrayList in onCreate, including when the fragment is recreated.
        bundle.putParcelableArrayList("list", episodes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        episodes = getArguments().getParcelableArrayList("list");
        // The playing channel is read once here; a later channel change is not reflected in the
        // header or the adapter.
        playingChannel = ((MainPage) activity).playerContainer.getPlayingChannel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_episode, container, false);
        ButterKnife.bind(this, view);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.freetv_blue);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.freetv_dark);
        // Pull-to-refresh stays disabled; the layout only shows the spinner set below.
        mSwipeRefreshLayout.setEnabled(false);

        headerView = LayoutInflater.from(activity).inflate(R.layout.listview_episode_header_dark, null);
        AppUtils.bindChannelHeader(activity, playingChannel, headerView, 1);
        // Passing false makes the header unselectable, so list taps land only on episode rows.
        mListView.addHeaderView(headerView, null, false);

        mListView.setDivider(getResources().getDrawable(R.drawable.listview_divider_dark));
        mListView.setDividerHeight(AppUtils.dpToPx(activity, 1));

        adapter = new EpisodeAdapter(activity, playingChannel, episodes);
        mListView.setAdapter(adapter);

        //wait for new episodes data
        if (episodes.size() == 0) {
            mSwipeRefreshLayout.setRefreshing(true);
            headerView.setVisibility(View.GONE);
        }

        return view;
    }

    public final void refresh() {
        // Only tells the adapter to redraw; it does not stop the spinner or show the header set up
        // for an empty list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
