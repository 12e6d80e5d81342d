/*
 * Binds SettingsFragment's twelve views (ten buttons, a scroll view and the push-center badge)
 * from a source view, and nulls them again on unbind. The channel version, sleep and country
 * buttons are the ones the dialog listeners relabel through MainPage.settingsFragment, so those
 * listeners need this binding in place. Building the object does the binding, and a second unbind
 * throws.
 */
package live.free.tv_tw.fragments;

import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv_tw.R;

/**
 * Binds SettingsFragment's views by id, as ButterKnife's generated binding would; unbind clears them.
 */
public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
    protected T target;

    /**
     * Each field gets the view whose id matches, cast to the given class. A missing or mistyped
     * view throws, with the quoted field name in the message.
     */
    public SettingsFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        // These three buttons are relabelled by the version, sleep timer and country dialog
        // listeners after a choice.
        target.mChannelVersionButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_channel_version_btn, "field 'mChannelVersionButton'", Button.class);
        target.mSleepButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_sleep_btn, "field 'mSleepButton'", Button.class);
        target.mSelectCountryButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_select_country_btn, "field 'mSelectCountryButton'", Button.class);
        target.mScrollView = finder.findRequiredViewAsType(source, R.id.fragment_settings_sv, "field 'mScrollView'", ScrollView.class);
        target.mPushCenterBadgeTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_push_center_badge_tv, "field 'mPushCenterBadgeTextView'", TextView.class);
        target.mAnnounceButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_announce_btn, "field 'mAnnounceButton'", Button.class);
        target.mPushCenterButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_push_center_btn, "field 'mPushCenterButton'", Button.class);
        target.mLikeButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_like_btn, "field 'mLikeButton'", Button.class);
        target.mCopyrightButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_copyright_btn, "field 'mCopyrightButton'", Button.class);
        target.mFaqButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_faq_btn, "field 'mFaqButton'", Button.class);
        target.mRateButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_rate_btn, "field 'mRateButton'", Button.class);
        target.mShareButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_share_btn, "field 'mShareButton'", Button.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            // target is null only after an earlier unbind, so repeating it throws.
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Every field set in the constructor is nulled here, so no view can be reached through the
        // fragment after unbind.
        target.mChannelVersionButton = null;
        target.mSleepButton = null;
        target.mSelectCountryButton = null;
        target.mScrollView = null;
        target.mPushCenterBadgeTextView = null;
        target.mAnnounceButton = null;
        target.mPushCenterButton = null;
        target.mLikeButton = null;
        target.mCopyrightButton = null;
        target.mFaqButton = null;
        target.mRateButton = null;
        target.mShareButton = null;

        // Clearing target ends the binding's hold on the fragment.
        this.target = null;
    }
}
