/*
 * Lets the user write a post of at least 10 characters, carrying either a link preview or one
 * picked photo, and posts it as a CommentRequest on EventHub before closing. onCreate binds the
 * views and wires every listener: the text watcher re-extracts a link on each edit and shows its
 * preview, and onActivityResult takes a picked image. The photoPath and linkUrl fields are shared
 * by these paths, so picking a photo clears the link and finding a link clears the photo. onResume
 * opens the keyboard by clicking the root layout, and onPause hides it.
 */
package live.free.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv.utils.TvUtils;
import live.free.tv_tw.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.clubroom.vlive.onboarding.OnboardingClickListener;
import app.clubroom.vlive.onboarding.PermissionResultCallback;
import comments.CommentRequest;
import support.ImageLoaderHelper;
import events.EventHub;

public class CreatePostActivity extends FragmentActivity {

    /**
     * Set to this in onCreate so the anonymous listeners can reach the activity without a
     * qualified this.
     */
    public CreatePostActivity activity;

    public static final int DEFAULT_FLAGS = 0;

    @BindView(R.id.create_post_back_iv)
    ImageView mBackImageView;

    @BindView(R.id.create_post_post_tv)
    TextView mPostTextView;

    @BindView(R.id.create_post_comment_et)
    EditText mCommentEditText;

    @BindView(R.id.create_post_link_rl)
    ConstraintLayout mLinkConstraintLayout;

    @BindView(R.id.create_post_link_photo_iv)
    ImageView mLinkPhotoImageView;

    @BindView(R.id.create_post_link_title_tv)
    TextView mLinkTitleTextView;

    @BindView(R.id.create_post_link_icon_iv)
    ImageView mLinkIconImageView;

    @BindView(R.id.create_post_cancel_photo_iv)
    ImageView mCancelPhotoImageView;

    @BindView(R.id.create_post_photo_rl)
    ViewGroup mPhotoViewGroup;

    @BindView(R.id.create_post_photo_iv)
    ImageView mPhotoImageView;

    @BindView(R.id.create_post_rl)
    RelativeLayout mCreatePostRelativeLayout;

    @BindView(R.id.create_post_add_photo_ll)
    LinearLayout mAddPhotoLinearLayout;

    /**
     * Photo path sent with the CommentRequest: null until a photo is picked, a file path while one
     * is shown, and the empty string after it is removed or replaced by a link.
     */
    public String photoPath = null;

    // Link found in the comment text; a post carries either a link or a photo
    public String linkUrl = null;
    /**
     * Stays null below API 23, where no runtime permission request is registered.
     */
    public ActivityResultLauncher<String> permissionLauncher = null;

    @Override
    public final void onCreate (Bundle savedInstanceState) {
        super.onCreate(null);
        activity = this;
        setContentView(R.layout.layout_create_post);

        ButterKnife.bind(this);

        // The add-photo behaviour lives in OnboardingClickListener; image answers tagged
        // PICK_IMAGE are read back in onActivityResult.
        mAddPhotoLinearLayout.setOnClickListener( new OnboardingClickListener(activity, OnboardingClickListener.ADD_PHOTO));

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TvUtils.hideKeyboard(activity, activity.getCurrentFocus());

                finish();

            }
        });

        // Built once with the minimum length 10, the same threshold used in the post handler and
        // the text watcher, so all three must change together.
        final String hintText =
                String.format(this.activity.getString(R.string.comment_send_hint_min_length), 10);

        mPostTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String comment;

                // A null Editable counts as an empty comment, so it fails the length check instead
                // of throwing.
                if (mCommentEditText.getText() == null) {

                    comment = "";

                } else {

                    comment = mCommentEditText.getText().toString();

                }

                // Under 10 characters only the hint toast is shown and the screen stays open; for
                // example a 9-character comment is rejected.
                if( comment.length() < 10 ) {

                    TvUtils.showToast(Toast.LENGTH_SHORT, hintText);

                } else {

                     finish();

                    TvUtils.hideKeyboard(activity, activity.getCurrentFocus());

                    // The thread info and the "by" value come from the launching Intent; if
                    // commentThreadInfo is not valid JSON nothing is posted, and the screen still
                    // closes because finish() already ran.
                    String by = getIntent().getStringExtra("by");

                    JSONObject commentThreadInfo;
                    try {
                        commentThreadInfo = new JSONObject(getIntent().getStringExtra("commentThreadInfo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    // photoPath goes along as it stands (null, empty or a file path); linkUrl is
                    // not passed, so a link travels only inside the comment text.
                    EventHub.getInstance().post(new CommentRequest(commentThreadInfo, comment, photoPath, by));
                }

            }
        });

        // LinkMovementMethod makes link spans in the text clickable, and the highlight color tints
        // a pressed link.
        mCommentEditText.setMovementMethod(LinkMovementMethod.getInstance());
        mCommentEditText.setHighlightColor(this.activity.getResources().getColor(app.clubroom.R.color.com_facebook_blue));

        mCommentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The Post label turns white at 10 characters or more and gray below, matching the
                // check in the post handler.
                int textLength = s.length();

                if (textLength < 10) {

                    mPostTextView.setTextColor(
                            activity.getResources().getColor(R.color.gray60));


                } else {

                    mPostTextView.setTextColor(
                            activity.getResources().getColor(R.color.white));

                }

                // Each text change re-runs link extraction over the whole text, so linkUrl follows
                // the current content.
                linkUrl = TvUtils.extractLink(activity, (Spannable)s, s.toString(), 0, "createPost", null);

                if (!linkUrl.isEmpty()) {

                    // Links longer than 2000 characters only raise an error toast; the photo and
                    // preview views are left as they were.
                    if (linkUrl.length() > 2000) {

                        TvUtils.showToast(Toast.LENGTH_SHORT, activity.getString(R.string.dialog_add_link_length_exceeds_error));

                    } else {

                        // A link displaces any photo: photoPath is emptied and the photo area
                        // hidden, then the preview views are reset before loadLinkPreview fills
                        // the title, icon and image.
                        photoPath = "";
                        mPhotoViewGroup.setVisibility(View.GONE);
                        mLinkPhotoImageView.setImageDrawable(null);
                        mLinkIconImageView.setVisibility(View.GONE);
                        mLinkTitleTextView.setText("");
                        mLinkConstraintLayout.setVisibility(View.VISIBLE);
                        TvUtils.loadLinkPreview(activity, linkUrl, mLinkTitleTextView, mLinkIconImageView, mLinkPhotoImageView, new JSONObject());

                    }

                } else {

                    // With no link the preview is cleared and hidden, while a picked photo is left
                    // untouched.
                    mLinkPhotoImageView.setImageDrawable(null);
                    mLinkIconImageView.setVisibility(View.GONE);
                    mLinkTitleTextView.setText("");
                    mLinkConstraintLayout.setVisibility(View.GONE);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {



            }
        });

        mCreatePostRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Focuses the editor and forces the soft keyboard open; onResume triggers this
                // through performClick.
                mCommentEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            }
        });

        mCancelPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Emptying photoPath means the request carries no photo.
                mPhotoViewGroup.setVisibility(View.GONE);
                photoPath = "";
                mPhotoImageView.setImageDrawable(null);

            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    new PermissionResultCallback(this));
        }

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Hides the keyboard when leaving, the counterpart of the forced show in onResume.
        TvUtils.hideKeyboard(activity, activity.getCurrentFocus());
    }

    @Override
    public final void onResume() {
        super.onResume();
        mCreatePostRelativeLayout.performClick();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the image picker's answer with a non-null Intent is handled here.
        if (requestCode == OnboardingClickListener.PICK_IMAGE && data != null) {
            // A blank path leaves the photo and link state unchanged, but focus still returns to
            // the editor.
            String filePath = TvUtils.getFilePath(activity, data);
            if (TvUtils.isNotBlank(filePath)) {
                // The photo is accepted only if it loads. It then replaces any link. On failure
                // the photo area is hidden and no photo is posted.
                if (ImageLoaderHelper.loadInto(activity, mPhotoImageView, filePath)) {
                    photoPath = filePath;
                    linkUrl = "";
                    mPhotoViewGroup.setVisibility(View.VISIBLE);
                    mLinkConstraintLayout.setVisibility(View.GONE);
                } else {
                    photoPath = "";
                    mPhotoViewGroup.setVisibility(View.GONE);
                }
            }
            TvUtils.focusView(activity, mCommentEditText);
        }

    }


}
