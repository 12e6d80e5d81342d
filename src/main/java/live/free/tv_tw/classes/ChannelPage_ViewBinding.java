/*
 * Fills ChannelPage's list view and swipe-refresh layout from the inflated source when
 * constructed. unbind nulls those fields and the target reference, so it can run only once.
 */
package live.free.tv_tw.classes;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv_tw.R;

/**
 * Binds ChannelPage's views by id, as ButterKnife's generated binding would; unbind clears them.
 */
public class ChannelPage_ViewBinding<T extends ChannelPage> implements Unbinder {
    protected T target;

    public ChannelPage_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        // findRequiredViewAsType fails at once if the id is missing or the view is of another
        // type, so a layout change shows up here.
        target.mListView = finder.findRequiredViewAsType(source, R.id.page_channels_lv, "field 'mListView'", ListView.class);
        target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.page_channels_swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mListView = null;
        target.mSwipeRefreshLayout = null;

        this.target = null;
    }
}
