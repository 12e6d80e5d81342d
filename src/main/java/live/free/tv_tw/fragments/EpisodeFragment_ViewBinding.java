/*
 * Binds EpisodeFragment's list view and swipe-refresh layout from a source view at construction.
 * It clears both fields on unbind, which throws if called twice.
 */
package live.free.tv_tw.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv_tw.R;

/**
 * Binds EpisodeFragment's views by id, as ButterKnife's generated binding would; unbind clears them.
 */
public class EpisodeFragment_ViewBinding<T extends EpisodeFragment> implements Unbinder {
    protected T target;

    /**
     * Each lookup throws if its id is missing from source or is not of the named class, naming the
     * quoted field.
     */
    public EpisodeFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.mListView = finder.findRequiredViewAsType(source, R.id.fragment_episode_list_view, "field 'mListView'", ListView.class);
        target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.fragment_episode_swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mListView = null;
        target.mSwipeRefreshLayout = null;

        // Clearing target makes any later unbind throw.
        this.target = null;
    }
}
