/*
 * Looks up YoursFragment's swipe-refresh layout, edit button and list view in the inflated source
 * by id and writes them into the fragment's fields. unbind nulls all three fields and then forgets
 * the fragment, so a second unbind throws.
 */
package live.free.tv_tw.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv_tw.R;

/**
 * Binds YoursFragment's views by id, as ButterKnife's generated binding would; unbind clears them.
 */
public class YoursFragment_ViewBinding<T extends YoursFragment> implements Unbinder {
    /**
     * Non-null from construction until unbind; null afterwards marks the binding as cleared.
     */
    protected T target;

    /**
     * Each lookup throws, naming the quoted field, if its id is missing from source or the view
     * has another type, so the layout must hold all three ids.
     */
    public YoursFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mEditButton = finder.findRequiredViewAsType(source, R.id.edit_button, "field 'mEditButton'", FloatingActionButton.class);
        target.mListView = finder.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mSwipeRefreshLayout = null;
        target.mEditButton = null;
        target.mListView = null;

        this.target = null;
    }
}
