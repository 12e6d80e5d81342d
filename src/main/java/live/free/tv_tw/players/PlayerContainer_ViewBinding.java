/*
 * Writes every view PlayerContainer uses into its fields in one pass, by looking each id up in the
 * inflated source and casting it to the field's type. The fields cover the player area and its
 * panels, the time, ad, loading, control-guide and fullscreen overlays, and the error texts.
 * unbind is the only way back: it nulls the same fields and then drops the target, so the
 * container must not touch these views after unbinding. A second unbind throws. A field added to
 * PlayerContainer needs a lookup in the constructor and a matching null in unbind, or it stays
 * unset or keeps its view after unbinding.
 */
package live.free.tv_tw.players;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv_tw.R;
import live.free.tv_tw.classes.TvShrinkableRelativeLayout;

/**
 * Binds PlayerContainer's @BindView fields, as ButterKnife's generated binding would.
 */
public class PlayerContainer_ViewBinding<T extends PlayerContainer> implements Unbinder {
  /**
   * The container these views are written into. It is set for the binding's whole life and is null
   * only after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * source is whatever Finder searches, typically the container's root view. The target is stored
   * before any lookup. All lookups are required: the first id that is missing, or whose view is of
   * another type, throws with the quoted field name, and the views looked up after it stay unset.
   * The order of the lookups carries no meaning, since each writes a separate field.
   */
  public PlayerContainer_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Two ids start with player_info rather than player_container: this one and the detail image
    // below. The layout searched through source must contain them too.
    target.mInfoRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_info_rl, "field 'mInfoRelativeLayout'", RelativeLayout.class);
    target.mLoadingRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_container_loading_rl, "field 'mLoadingRelativeLayout'", RelativeLayout.class);
    target.mTopPanel = finder.findRequiredViewAsType(source, R.id.player_container_top_panel_rl, "field 'mTopPanel'", RelativeLayout.class);
    target.mBottomPanel = finder.findRequiredViewAsType(source, R.id.player_container_bottom_panel_rl, "field 'mBottomPanel'", RelativeLayout.class);
    target.mAdTimeRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_container_ad_time_rl, "field 'mAdTimeRelativeLayout'", RelativeLayout.class);
    target.mControlGuideRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_container_control_guide_rl, "field 'mControlGuideRelativeLayout'", RelativeLayout.class);
    target.mFullScreenChannelInfo = finder.findRequiredViewAsType(source, R.id.player_container_fullscreen_channel_info_rl, "field 'mFullScreenChannelInfo'", RelativeLayout.class);
    target.mTimeRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_container_time_rl, "field 'mTimeRelativeLayout'", RelativeLayout.class);
    // The only field bound to an app class rather than a platform widget. The view behind this id
    // must be a TvShrinkableRelativeLayout, or the cast check fails.
    target.mPlayerRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_container_player_rl, "field 'mPlayerRelativeLayout'", TvShrinkableRelativeLayout.class);
    target.mPlayerContainer = finder.findRequiredViewAsType(source, R.id.player_container_rl, "field 'mPlayerContainer'", RelativeLayout.class);
    // From here to the progress bars the lookups are grouped by widget type. Text views come first
    // and image views follow, and each cast matches the type declared for the field.
    target.mTimeElapsedTextView = finder.findRequiredViewAsType(source, R.id.player_container_time_elapsed_tv, "field 'mTimeElapsedTextView'", TextView.class);
    target.mTimeRemainTextView = finder.findRequiredViewAsType(source, R.id.player_container_time_remain_tv, "field 'mTimeRemainTextView'", TextView.class);
    target.mControlInfoTextView = finder.findRequiredViewAsType(source, R.id.player_container_control_info_tv, "field 'mControlInfoTextView'", TextView.class);
    target.mChannelTextView = finder.findRequiredViewAsType(source, R.id.player_container_channel_tv, "field 'mChannelTextView'", TextView.class);
    target.mFullScreenEpisodeNameTextView = finder.findRequiredViewAsType(source, R.id.player_container_fullscreen_episode_name_tv, "field 'mFullScreenEpisodeNameTextView'", TextView.class);
    target.mAdTimeTextView = finder.findRequiredViewAsType(source, R.id.player_container_ad_time_tv, "field 'mAdTimeTextView'", TextView.class);
    target.mAdNameTextView = finder.findRequiredViewAsType(source, R.id.player_container_ad_name_tv, "field 'mAdNameTextView'", TextView.class);
    target.mAdComingTextView = finder.findRequiredViewAsType(source, R.id.player_container_ad_coming_tv, "field 'mAdComingTextView'", TextView.class);
    target.mAdSkipTextView = finder.findRequiredViewAsType(source, R.id.player_container_ad_skip_tv, "field 'mAdSkipTextView'", TextView.class);
    target.mChannelNameTextView = finder.findRequiredViewAsType(source, R.id.player_info_channel_name_tv, "field 'mChannelNameTextView'", TextView.class);
    target.mFullScreenChannelNameTextView = finder.findRequiredViewAsType(source, R.id.player_container_fullscreen_channel_name_tv, "field 'mFullScreenChannelNameTextView'", TextView.class);
    target.mLoadingTextView = finder.findRequiredViewAsType(source, R.id.player_container_loading_tv, "field 'mLoadingTextView'", TextView.class);
    target.mControlGuideBrightnessTextView = finder.findRequiredViewAsType(source, R.id.player_container_control_guide_brightness_tv, "field 'mControlGuideBrightnessTextView'", TextView.class);
    target.mControlGuideVolumeTextView = finder.findRequiredViewAsType(source, R.id.player_container_control_guide_volume_tv, "field 'mControlGuideVolumeTextView'", TextView.class);
    target.mControlGuideProgressTextView = finder.findRequiredViewAsType(source, R.id.player_container_control_guide_progress_tv, "field 'mControlGuideProgressTextView'", TextView.class);
    target.mHDTextView = finder.findRequiredViewAsType(source, R.id.player_container_hd_tv, "field 'mHDTextView'", TextView.class);
    target.mErrorNoInternetTextView = finder.findRequiredViewAsType(source, R.id.player_container_error_no_internet_tv, "field 'mErrorNoInternetTextView'", TextView.class);
    // The next, previous and close icons each have a fullscreen counterpart under a separate id.
    // Each of these icons is a distinct view and gets a field of its own.
    target.mNextImageView = finder.findRequiredViewAsType(source, R.id.player_container_next_iv, "field 'mNextImageView'", ImageView.class);
    target.mPrevImageView = finder.findRequiredViewAsType(source, R.id.player_container_prev_iv, "field 'mPrevImageView'", ImageView.class);
    target.mFullScreenNextImageView = finder.findRequiredViewAsType(source, R.id.player_container_fullscreen_next_iv, "field 'mFullScreenNextImageView'", ImageView.class);
    target.mFullScreenPrevImageView = finder.findRequiredViewAsType(source, R.id.player_container_fullscreen_prev_iv, "field 'mFullScreenPrevImageView'", ImageView.class);
    target.mFullScreenEpisodeImageView = finder.findRequiredViewAsType(source, R.id.player_container_fullscreen_episode_iv, "field 'mFullScreenEpisodeImageView'", ImageView.class);
    target.mCloseImageView = finder.findRequiredViewAsType(source, R.id.player_container_close_iv, "field 'mCloseImageView'", ImageView.class);
    target.mFullScreenImageView = finder.findRequiredViewAsType(source, R.id.player_container_fullscreen_iv, "field 'mFullScreenImageView'", ImageView.class);
    target.mDetailImageView = finder.findRequiredViewAsType(source, R.id.player_info_detail_iv, "field 'mDetailImageView'", ImageView.class);
    target.mCaptionImageView = finder.findRequiredViewAsType(source, R.id.player_container_caption_iv, "field 'mCaptionImageView'", ImageView.class);
    target.mControlInfoImageView = finder.findRequiredViewAsType(source, R.id.player_container_control_info_iv, "field 'mControlInfoImageView'", ImageView.class);
    target.mRefreshImageView = finder.findRequiredViewAsType(source, R.id.player_container_refresh_iv, "field 'mRefreshImageView'", ImageView.class);
    target.mPauseImageView = finder.findRequiredViewAsType(source, R.id.player_container_pause_iv, "field 'mPauseImageView'", ImageView.class);
    // Two progress bars: one for the ad and one for web loading, both looked up as plain
    // ProgressBar.
    target.mAdProgressBar = finder.findRequiredViewAsType(source, R.id.player_container_ad_pb, "field 'mAdProgressBar'", ProgressBar.class);
    target.mWebLoadingProgressBar = finder.findRequiredViewAsType(source, R.id.player_container_web_loading_pb, "field 'mWebLoadingProgressBar'", ProgressBar.class);
    // A text view bound after the progress bars, outside the type grouping. It is still required
    // like the rest.
    target.mErrorConnectionFailTextView = finder.findRequiredViewAsType(source, R.id.player_container_error_connection_fail_tv, "field 'mErrorConnectionFailTextView'", TextView.class);
    // The time seek bar is the only SeekBar here. The channel strip is the only LinearLayout.
    target.mTimeSeekBar = finder.findRequiredViewAsType(source, R.id.player_container_time_sb, "field 'mTimeSeekBar'", SeekBar.class);
    target.mChannelLinearLayout = finder.findRequiredViewAsType(source, R.id.player_container_channel_ll, "field 'mChannelLinearLayout'", LinearLayout.class);
    target.mFullScreenChannelController = finder.findRequiredViewAsType(source, R.id.player_container_fullscreen_channel_controller_rl, "field 'mFullScreenChannelController'", RelativeLayout.class);
    target.mControlInfoRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_container_control_info_rl, "field 'mControlInfoRelativeLayout'", RelativeLayout.class);
    target.mBlackScreenRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_container_black_screen_rl, "field 'mBlackScreenRelativeLayout'", RelativeLayout.class);
  }

  /**
   * Releases every view reference the constructor set, so the container no longer holds them after
   * unbinding.
   */
  @Override
  public void unbind() {
    T target = this.target;
    // The target is null only after an earlier unbind. Calling unbind twice is therefore an error
    // rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is nulled here, in the same order as it was bound,
    // including the fields bound outside the type grouping. Any later use of one of these fields
    // by PlayerContainer sees null.
    target.mInfoRelativeLayout = null;
    target.mLoadingRelativeLayout = null;
    target.mTopPanel = null;
    target.mBottomPanel = null;
    target.mAdTimeRelativeLayout = null;
    target.mControlGuideRelativeLayout = null;
    target.mFullScreenChannelInfo = null;
    target.mTimeRelativeLayout = null;
    target.mPlayerRelativeLayout = null;
    target.mPlayerContainer = null;
    target.mTimeElapsedTextView = null;
    target.mTimeRemainTextView = null;
    target.mControlInfoTextView = null;
    target.mChannelTextView = null;
    target.mFullScreenEpisodeNameTextView = null;
    target.mAdTimeTextView = null;
    target.mAdNameTextView = null;
    target.mAdComingTextView = null;
    target.mAdSkipTextView = null;
    target.mChannelNameTextView = null;
    target.mFullScreenChannelNameTextView = null;
    target.mLoadingTextView = null;
    target.mControlGuideBrightnessTextView = null;
    target.mControlGuideVolumeTextView = null;
    target.mControlGuideProgressTextView = null;
    target.mHDTextView = null;
    target.mErrorNoInternetTextView = null;
    target.mNextImageView = null;
    target.mPrevImageView = null;
    target.mFullScreenNextImageView = null;
    target.mFullScreenPrevImageView = null;
    target.mFullScreenEpisodeImageView = null;
    target.mCloseImageView = null;
    target.mFullScreenImageView = null;
    target.mDetailImageView = null;
    target.mCaptionImageView = null;
    target.mControlInfoImageView = null;
    target.mRefreshImageView = null;
    target.mPauseImageView = null;
    target.mAdProgressBar = null;
    target.mWebLoadingProgressBar = null;
    target.mErrorConnectionFailTextView = null;
    target.mTimeSeekBar = null;
    target.mChannelLinearLayout = null;
    target.mFullScreenChannelController = null;
    target.mControlInfoRelativeLayout = null;
    target.mBlackScreenRelativeLayout = null;

    // Cleared last, after every field is nulled, so the already-cleared check only passes once the
    // fields are released.
    this.target = null;
  }
}
