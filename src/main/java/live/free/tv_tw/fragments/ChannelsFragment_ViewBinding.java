/*
 * Looks up ChannelsFragment's seven views inside a source view and stores them in its fields, then
 * nulls them all again on unbind. findRequiredView and findRequiredViewAsType throw when an id is
 * absent or of another class, and the quoted field name goes into the message. Building the object
 * binds, and unbind may run only once.
 */
package live.free.tv_tw.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv_tw.R;

/**
 * Binds ChannelsFragment's views by id, as ButterKnife's generated binding would; unbind clears them.
 */
public class ChannelsFragment_ViewBinding<T extends ChannelsFragment> implements Unbinder {
    protected T target;

    /**
     * source is the layout root the finder searches, and target has every field set before the
     * constructor returns.
     */
    public ChannelsFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.mEmptyTextView = finder.findRequiredViewAsType(source, R.id.fragment_channels_empty_tv, "field 'mEmptyTextView'", TextView.class);
        target.mSearchButton = finder.findRequiredViewAsType(source, R.id.fragment_channels_search_fab, "field 'mSearchButton'", FloatingActionButton.class);
        target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.fragment_channels_swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mTabLayout = finder.findRequiredViewAsType(source, R.id.fragment_channels_tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = finder.findRequiredViewAsType(source, R.id.fragment_channels_view_pager, "field 'mViewPager'", ViewPager.class);
        // These two layouts are bound as plain View, so no class check happens for them.
        target.mContinueWatchingView = finder.findRequiredView(source, R.id.fragment_channels_continue_watch_layout, "field 'mContinueWatchingView'");
        target.mLastPushView = finder.findRequiredView(source, R.id.fragment_channels_last_push_layout, "field 'mLastPushView'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind, or one after target was cleared, throws instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mEmptyTextView = null;
        target.mSearchButton = null;
        target.mSwipeRefreshLayout = null;
        target.mTabLayout = null;
        target.mViewPager = null;
        target.mContinueWatchingView = null;
        target.mLastPushView = null;

        // Dropping target releases the fragment and marks the binding as spent.
        this.target = null;
    }
}
