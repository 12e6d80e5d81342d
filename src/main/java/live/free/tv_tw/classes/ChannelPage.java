/*
 * Shows one channel list in a pull-to-refresh ListView, backed by a ChannelListState that holds
 * both the items and a saved scroll position. When scrolling comes to rest, the first visible row
 * and its pixel offset are written back into the current state. setContent swaps in another state,
 * feeds its items to the same adapter and jumps to the position that state last saved, so one page
 * can be reused across lists.
 */
package live.free.tv_tw.classes;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv_tw.R;
import live.free.tv_tw.adapters.VectorAdapter;
import live.free.tv_tw.utils.AppUtils;

public class ChannelPage extends RelativeLayout {
    @BindView(R.id.page_channels_lv)
    public ListView mListView;
    @BindView(R.id.page_channels_swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    private Context context;
    public ChannelListState content;
    private VectorAdapter adapter;

    public ChannelPage(final Context context, final ChannelListState content) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.page_channels, null);
        // Binding must come before the listeners below, because they are set on the fields
        // ButterKnife fills.
        ButterKnife.bind(this, view);
        addView(view);
        this.context = context;

        mSwipeRefreshLayout.setColorSchemeResources(R.color.freetv_blue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppUtils.notifyChannelsChanged(ChannelPage.this.context);
                // Hides the spinner at once; the pull only sends the notification and does not
                // wait for any reload to finish.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        this.content = content;
        adapter = new VectorAdapter(this.context, this.content.items);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        int firstVisibleItem = view.getFirstVisiblePosition();
                        // Storing the first child's top offset along with the row lets
                        // setSelectionFromTop restore the exact pixel position, not just the row.
                        int offsetTop = view.getChildAt(0).getTop();
                        ChannelPage.this.content.saveScrollPosition(firstVisibleItem, offsetTop);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
    }

    public void setContent(ChannelListState content) {
        this.content = content;
        adapter.replaceItems(this.content.items);
        mListView.setSelectionFromTop(this.content.firstVisiblePosition, this.content.offsetTop);
    }
}
