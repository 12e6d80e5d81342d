/*
 * Fills PushCenterFragment's list, notification icon, back icon and empty-text fields from a
 * source view, and nulls them again on unbind. Building the object does the binding, and a second
 * unbind throws.
 */
package live.free.tv_tw.fragments;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv_tw.R;

/**
 * Binds PushCenterFragment's views by id, as ButterKnife's generated binding would; unbind clears them.
 */
public class PushCenterFragment_ViewBinding<T extends PushCenterFragment> implements Unbinder {
    protected T target;

    /**
     * The Finder resolves each id inside source and checks its class; a miss throws, with the
     * quoted field name in the message.
     */
    public PushCenterFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.mListView = finder.findRequiredViewAsType(source, R.id.fragment_push_center_list_view, "field 'mListView'", ListView.class);
        target.mNotificationImageView = finder.findRequiredViewAsType(source, R.id.fragment_push_center_notification_iv, "field 'mNotificationImageView'", ImageView.class);
        target.mBackImageView = finder.findRequiredViewAsType(source, R.id.fragment_push_center_back_iv, "field 'mBackImageView'", ImageView.class);
        target.mEmptyTextView = finder.findRequiredViewAsType(source, R.id.fragment_push_center_empty_tv, "field 'mEmptyTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // This guards against unbinding twice, since target is null only after a previous unbind.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mListView = null;
        target.mNotificationImageView = null;
        target.mBackImageView = null;
        target.mEmptyTextView = null;

        this.target = null;
    }
}
