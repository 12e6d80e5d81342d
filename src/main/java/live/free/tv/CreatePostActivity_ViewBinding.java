/*
 * Looks up each of CreatePostActivity's twelve view fields in source by layout id and expected
 * type when it is constructed, and sets all twelve back to null on unbind. The constructor must
 * have run before the activity touches any of these fields. After unbind they are null again, and
 * the binding keeps no reference to the activity.
 */
package live.free.tv;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv_tw.R;

/**
 * Binding of CreatePostActivity's @BindView fields (ButterKnife 8.2.1 form); unbind clears them.
 */
public class CreatePostActivity_ViewBinding<T extends CreatePostActivity> implements Unbinder {
    /**
     * Null once unbind has run, which is how a second unbind is detected.
     */
    protected T target;

    /**
     * Each findRequiredViewAsType call throws, with the quoted field name in its message, if the
     * id is missing from source or its view is not of the given class. A layout that drops or
     * retypes one of these ids therefore fails here at bind time, not later as a null field.
     */
    public CreatePostActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;
        target.mBackImageView = finder.findRequiredViewAsType(source, R.id.create_post_back_iv, "field 'mBackImageView'", ImageView.class);
        target.mPostTextView = finder.findRequiredViewAsType(source, R.id.create_post_post_tv, "field 'mPostTextView'", TextView.class);
        target.mCommentEditText = finder.findRequiredViewAsType(source, R.id.create_post_comment_et, "field 'mCommentEditText'", EditText.class);
        // The view under create_post_link_rl must be a ConstraintLayout, or the type check fails.
        target.mLinkConstraintLayout = finder.findRequiredViewAsType(source, R.id.create_post_link_rl, "field 'mLinkConstraintLayout'", ConstraintLayout.class);
        target.mLinkPhotoImageView = finder.findRequiredViewAsType(source, R.id.create_post_link_photo_iv, "field 'mLinkPhotoImageView'", ImageView.class);
        target.mLinkTitleTextView = finder.findRequiredViewAsType(source, R.id.create_post_link_title_tv, "field 'mLinkTitleTextView'", TextView.class);
        target.mLinkIconImageView = finder.findRequiredViewAsType(source, R.id.create_post_link_icon_iv, "field 'mLinkIconImageView'", ImageView.class);
        target.mCancelPhotoImageView = finder.findRequiredViewAsType(source, R.id.create_post_cancel_photo_iv, "field 'mCancelPhotoImageView'", ImageView.class);
        // mPhotoViewGroup is typed only as ViewGroup, so any container under create_post_photo_rl
        // binds.
        target.mPhotoViewGroup = finder.findRequiredViewAsType(source, R.id.create_post_photo_rl, "field 'mPhotoViewGroup'", ViewGroup.class);
        target.mPhotoImageView = finder.findRequiredViewAsType(source, R.id.create_post_photo_iv, "field 'mPhotoImageView'", ImageView.class);
        target.mCreatePostRelativeLayout = finder.findRequiredViewAsType(source, R.id.create_post_rl, "field 'mCreatePostRelativeLayout'", RelativeLayout.class);
        target.mAddPhotoLinearLayout = finder.findRequiredViewAsType(source, R.id.create_post_add_photo_ll, "field 'mAddPhotoLinearLayout'", LinearLayout.class);
    }

    /**
     * Must run at most once per binding, because the second call finds target null and throws.
     */
    @Override
    public void unbind() {
        T target = this.target;
        // A repeated unbind throws instead of doing nothing, so a double release shows up at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mBackImageView = null;
        target.mPostTextView = null;
        target.mCommentEditText = null;
        target.mLinkConstraintLayout = null;
        target.mLinkPhotoImageView = null;
        target.mLinkTitleTextView = null;
        target.mLinkIconImageView = null;
        target.mCancelPhotoImageView = null;
        target.mPhotoViewGroup = null;
        target.mPhotoImageView = null;
        target.mCreatePostRelativeLayout = null;
        target.mAddPhotoLinearLayout = null;
        // Dropping the reference keeps a retained binding from holding the activity alive.
        this.target = null;
    }
}
