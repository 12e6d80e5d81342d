/*
 * Binds SearchFragment's root layout, back icon, search field, cancel icon and list from a source
 * view, and nulls all five on unbind. Building the object does the binding, and unbind works only
 * once.
 */
package live.free.tv_tw.fragments;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv_tw.R;

/**
 * Binds SearchFragment's views by id, as ButterKnife's generated binding would; unbind clears them.
 */
public class SearchFragment_ViewBinding<T extends SearchFragment> implements Unbinder {
    protected T target;

    /**
     * Views are assigned in the order listed. If a lookup throws, the fields assigned before it
     * stay set and the later ones keep their old values.
     */
    public SearchFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.mRootRelativeLayout = finder.findRequiredViewAsType(source, R.id.root_rl, "field 'mRootRelativeLayout'", RelativeLayout.class);
        target.mBackImageView = finder.findRequiredViewAsType(source, R.id.back_iv, "field 'mBackImageView'", ImageView.class);
        target.mSearchEditText = finder.findRequiredViewAsType(source, R.id.search_et, "field 'mSearchEditText'", EditText.class);
        target.mSearchCancelImageView = finder.findRequiredViewAsType(source, R.id.search_cancel_iv, "field 'mSearchCancelImageView'", ImageView.class);
        target.mListView = finder.findRequiredViewAsType(source, R.id.list_lv, "field 'mListView'", ListView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind twice throws IllegalStateException rather than clearing again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mRootRelativeLayout = null;
        target.mBackImageView = null;
        target.mSearchEditText = null;
        target.mSearchCancelImageView = null;
        target.mListView = null;

        // After this the binding holds no reference to the fragment.
        this.target = null;
    }
}
