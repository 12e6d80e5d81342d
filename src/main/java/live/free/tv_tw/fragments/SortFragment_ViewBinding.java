/*
 * Binds SortFragment's drag-sort list and done button from a source view at construction, and
 * clears both fields on unbind.
 */
package live.free.tv_tw.fragments;

import android.support.design.widget.FloatingActionButton;
import com.mobeta.android.dslv.DragSortListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv_tw.R;

/**
 * Binds SortFragment's views by id, as ButterKnife's generated binding would; unbind clears them.
 */
public class SortFragment_ViewBinding<T extends SortFragment> implements Unbinder {
    protected T target;

    public SortFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        // DragSortListView comes from the com.mobeta dslv library, and findRequiredViewAsType
        // checks the view's class before the cast.
        target.mDragSortListView = finder.findRequiredViewAsType(source, R.id.fragment_sort_dslv, "field 'mDragSortListView'", DragSortListView.class);
        target.mDoneButton = finder.findRequiredViewAsType(source, R.id.fragment_sort_done_fab, "field 'mDoneButton'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mDragSortListView = null;
        target.mDoneButton = null;

        // Nulling target marks this binding as already cleared.
        this.target = null;
    }
}
