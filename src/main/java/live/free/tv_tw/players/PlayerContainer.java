package live.free.tv_tw.players;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.loopj.android.http.RequestParams;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mixerboxlabs.commonlib.EventLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.wasabeef.picasso.transformations.ColorFilterTransformation;
import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.adapters.EpisodeAdapter;
import live.free.tv_tw.ads.AdCountdown;
import live.free.tv_tw.ads.InstreamAdView;
import live.free.tv_tw.ads.InterstitialAd;
import live.free.tv_tw.ads.NativeAdView;
import live.free.tv_tw.cast.CastController;
import live.free.tv_tw.classes.Caption;
import live.free.tv_tw.classes.Channel;
import live.free.tv_tw.classes.Episode;
import live.free.tv_tw.classes.JsonResponseHandler;
import live.free.tv_tw.classes.TvShrinkableRelativeLayout;
import live.free.tv_tw.dialogs.DialogFactory;
import live.free.tv_tw.fragments.EpisodeFragment;
import live.free.tv_tw.services.TvNowPlayingService;
import live.free.tv_tw.utils.Analytics;
import live.free.tv_tw.utils.ApiClient;
import live.free.tv_tw.utils.AppUtils;
import live.free.tv_tw.utils.GuideSettings;
import live.free.tv_tw.utils.PlaybackStore;
import live.free.tv_tw.utils.PreferenceStore;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host context must be an Activity and, for most operations, a MainPage: the constructor casts
 * it to Activity to read the window and display, and playback, orientation and episode methods
 * cast it to MainPage to reach its fragments, hint view and orientation settings.
 */
public class PlayerContainer extends RelativeLayout {
    /**
     * ButterKnife fills these views in initView, after both layouts are inflated into this
     * container; they are null until ButterKnife.bind runs, so nothing may touch them before the
     * constructor finishes.
     */
    @BindView(R.id.player_info_rl) RelativeLayout mInfoRelativeLayout;
    @BindView(R.id.player_container_loading_rl) RelativeLayout mLoadingRelativeLayout;
    @BindView(R.id.player_container_top_panel_rl) RelativeLayout mTopPanel;
    @BindView(R.id.player_container_bottom_panel_rl) RelativeLayout mBottomPanel;
    @BindView(R.id.player_container_ad_time_rl) RelativeLayout mAdTimeRelativeLayout;
    @BindView(R.id.player_container_control_guide_rl) RelativeLayout mControlGuideRelativeLayout;
    @BindView(R.id.player_container_fullscreen_channel_info_rl) RelativeLayout mFullScreenChannelInfo;
    @BindView(R.id.player_container_time_rl) RelativeLayout mTimeRelativeLayout;
    @BindView(R.id.player_container_player_rl) TvShrinkableRelativeLayout mPlayerRelativeLayout;
    @BindView(R.id.player_container_rl) RelativeLayout mPlayerContainer;
    @BindView(R.id.player_container_time_elapsed_tv) TextView mTimeElapsedTextView;
    @BindView(R.id.player_container_time_remain_tv) TextView mTimeRemainTextView;
    @BindView(R.id.player_container_control_info_tv) TextView mControlInfoTextView;
    @BindView(R.id.player_container_channel_tv) TextView mChannelTextView;
    @BindView(R.id.player_container_fullscreen_episode_name_tv) TextView mFullScreenEpisodeNameTextView;
    @BindView(R.id.player_container_ad_time_tv) TextView mAdTimeTextView;
    @BindView(R.id.player_container_ad_name_tv) TextView mAdNameTextView;
    @BindView(R.id.player_container_ad_coming_tv) TextView mAdComingTextView;
    @BindView(R.id.player_container_ad_skip_tv) TextView mAdSkipTextView;
    @BindView(R.id.player_info_channel_name_tv) TextView mChannelNameTextView;
    @BindView(R.id.player_container_fullscreen_channel_name_tv) TextView mFullScreenChannelNameTextView;
    @BindView(R.id.player_container_loading_tv) TextView mLoadingTextView;
    @BindView(R.id.player_container_control_guide_brightness_tv) TextView mControlGuideBrightnessTextView;
    @BindView(R.id.player_container_control_guide_volume_tv) TextView mControlGuideVolumeTextView;
    @BindView(R.id.player_container_control_guide_progress_tv) TextView mControlGuideProgressTextView;
    @BindView(R.id.player_container_hd_tv) public TextView mHDTextView;
    @BindView(R.id.player_container_error_no_internet_tv) public TextView mErrorNoInternetTextView;
    @BindView(R.id.player_container_next_iv) ImageView mNextImageView;
    @BindView(R.id.player_container_prev_iv) ImageView mPrevImageView;
    @BindView(R.id.player_container_fullscreen_next_iv) ImageView mFullScreenNextImageView;
    @BindView(R.id.player_container_fullscreen_prev_iv) ImageView mFullScreenPrevImageView;
    @BindView(R.id.player_container_fullscreen_episode_iv) ImageView mFullScreenEpisodeImageView;
    @BindView(R.id.player_container_close_iv) ImageView mCloseImageView;
    @BindView(R.id.player_container_fullscreen_iv) ImageView mFullScreenImageView;
    @BindView(R.id.player_info_detail_iv) ImageView mDetailImageView;
    @BindView(R.id.player_container_caption_iv) ImageView mCaptionImageView;
    @BindView(R.id.player_container_control_info_iv) ImageView mControlInfoImageView;
    @BindView(R.id.player_container_refresh_iv) ImageView mRefreshImageView;
    @BindView(R.id.player_container_pause_iv) public ImageView mPauseImageView;
    @BindView(R.id.player_container_ad_pb) ProgressBar mAdProgressBar;
    @BindView(R.id.player_container_web_loading_pb) ProgressBar mWebLoadingProgressBar;
    @BindView(R.id.player_container_error_connection_fail_tv) TextView mErrorConnectionFailTextView;
    @BindView(R.id.player_container_time_sb) SeekBar mTimeSeekBar;
    @BindView(R.id.player_container_channel_ll) LinearLayout mChannelLinearLayout;
    @BindView(R.id.player_container_fullscreen_channel_controller_rl) RelativeLayout mFullScreenChannelController;
    @BindView(R.id.player_container_control_info_rl) RelativeLayout mControlInfoRelativeLayout;
    @BindView(R.id.player_container_black_screen_rl) public RelativeLayout mBlackScreenRelativeLayout;

    /**
     * One instance per player kind. preparePlayer creates each one and puts it into
     * mPlayerRelativeLayout; switchPlayer later brings the active one to the front and tells the
     * others to stop communicating or reset.
     */
    public YouTubePlayer youTubePlayer;
    public VimeoPlayer vimeoPlayer;
    public FacebookPlayer facebookPlayer;
    public LivestreamPlayer livestreamPlayer;
    public WebEmbeddedPlayer webEmbeddedPlayer;
    public WebFullscreenPlayer webFullscreenPlayer;

    /**
     * Ad views that initView adds as extra children of the player frame. They stay GONE until
     * showAd picks one, and hideAds hides them all again.
     */
    public NativeAdView lowCpmMidrollAd, highCpmMidrollAd, prerollAd;
    public InstreamAdView instreamAd;
    public InterstitialAd interstitialPortraitAd, interstitialLandscapeAd;

    /**
     * overlayView and touchBlocker are both removed from the player frame by pause. isOverlayShown
     * checks overlayView to decide whether the fullscreen web player is shrunk in landscape.
     * touchBlocker's listener consumes every touch it receives.
     */
    View overlayView, touchBlocker;

    boolean pendingStart = false;

    /**
     * isPlaying is set by playChannel for every channel type except Facebook and cleared by close;
     * it gates playEpisode, onResume and the resume-after-ad paths. isActive is a separate gate
     * checked by playEpisode, loadEpisode, onResume, onPause and the ad countdown.
     */
    public boolean isPlaying = false;
    public boolean isActive = true;

    boolean episodesLoaded = false;
    /**
     * Set by playEpisode when the chosen player's page has not finished loading. onPlayerConnected
     * then replays currentEpisode at episodeStartTime once that player reports loaded, and
     * onResume clears all four flags once playback really starts.
     */
    public boolean youtubePending = false,
            vimeoPending = false,
            facebookPending = false,
            livestreamPending = false;
    /**
     * Pairs the channelStart event logged in onResume with the channelEnd event logged in onPause,
     * so each start is logged once until the matching end.
     */
    private boolean heartbeatStarted = false;
    /**
     * False while a seek-bar drag or a swipe seek is in progress. Both setTimeElapsed and the
     * controls ticker skip their updates then, so reports from the player cannot move the time or
     * the thumb under the finger.
     */
    boolean allowTimeUpdate = true;

    /**
     * controlsVisible mirrors whether the top and bottom panels are shown; loadingShown mirrors
     * the loading cover; videoShowing is toggled by setVideoShowing. playbackActive decides what
     * the pause button does: onResume sets it and onPause clears it.
     */
    boolean controlsVisible = true;
    boolean loadingShown = true;
    public boolean videoShowing = true;
    public boolean playbackActive = true;
    private boolean serviceBound = false;
    /**
     * captionEnabled remembers whether the user wants captions across videos, so applyCaptions can
     * turn them on again for the next video. shouldRecordHistory lets pause and onPause write the
     * last-played position; playNextEpisode turns it off and onResume turns it back on.
     */
    private boolean captionEnabled = false;
    private boolean shouldRecordHistory = true;

    boolean detailShown = false;

    /**
     * The ad countdown ticks this many times per second. adRunnable re-posts itself every 1000 /
     * 10 = 100 ms, and the ad progress bar's maximum is the ad length in seconds times this value.
     */
    int adTicksPerSecond = 10;

    /**
     * Start time of the last requested episode, kept so that onPlayerConnected can replay the
     * episode at the same position after a pending load.
     */
    int episodeStartTime = 0;

    public int currentTimeSeconds = 0;
    int durationSeconds = 0;

    /**
     * One of the *_PLAYER constants at the end of the class; switchPlayer sets it, and
     * sendCommand, the controls and the ad logic branch on it. The initial 0 is YOUTUBE_PLAYER.
     */
    public int playerType = 0;

    /**
     * Consecutive playback failures since the last onResume; onPlaybackError moves to the next
     * channel once it passes 4.
     */
    private int retryCount = 0;

    /**
     * -1 means captions are off; any other value indexes captionList. The caption button cycles
     * through these values.
     */
    int captionIndex = -1;

    /**
     * adState is -1 before any ad decision for the current episode, 1 when the ad timer has an ad
     * ready, 2 while an ad is on screen and 3 once ads are finished or skipped. adType is the last
     * type passed to showAd (1 to 6).
     */
    public int adState = -1,
            adType = -1;

    /**
     * Current layout orientation of the container, which can differ from the device's.
     * loadingProgress is the fake page-load percentage advanced by progressRunnable.
     * landscapeWidth is the screen's long side.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT,
        loadingProgress = 0,
        landscapeWidth;

    /**
     * Geometry computed once in initView. screenWidth is always the long side and screenHeight the
     * short side, whatever the orientation at startup; portrait and landscape sizes are derived
     * from these two.
     */
    private int screenWidth, screenHeight, portraitWidth, portraitVideoHeight, portraitBarHeight,
        landscapeVideoHeight, landscapeBarHeight, webFullscreenPortraitHeight;

    /**
     * Scale applied to the player frame in landscape while controls are visible, so the video fits
     * between the two control bars; 1 when it already fits.
     */
    private float shrinkRatio;

    public Context context;

    /**
     * List walked by the previous and next buttons. setChannelList replaces it; currentChannel is
     * the channel being played.
     */
    public List<Channel> channelList = new ArrayList<>();
    public Channel currentChannel;

    /**
     * Replaced wholesale by each fetchChannelData response and cleared by playChannel. Its order
     * is the display order: a channel with order 0 has its list reversed after parsing.
     */
    List<Episode> episodeList = new ArrayList<>();
    public Episode currentEpisode;

    /**
     * Captions usable for the current video, filled by applyCaptions from entries that have both a
     * display name and a language code.
     */
    List<Caption> captionList = new ArrayList<>();

    /**
     * Null when casting is turned off in preferences, when Google Play services are unavailable,
     * or when setting up the cast button throws; every use is null-checked.
     */
    public CastController castController = null;

    private MediaRouteButton mediaRouteButton;

    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    /**
     * One listener shared by all six players. It turns taps and swipes into control toggling,
     * seeking, brightness and volume changes.
     */
    private PlayerView.PlayerGestureListener gestureListener;

    /**
     * Mid-roll timer whose listener moves adState to 1 and pauses playback when an ad is ready.
     * onResume starts it for the Vimeo and Livestream players, and pause stops it.
     */
    private AdCountdown nativeAdTimer;

    /**
     * playChannel binds the now-playing service on the first channel and close unbinds it. The
     * binder hands back the service instance, which onResume uses for the foreground notification
     * only while serviceBound is true.
     */
    private Intent serviceIntent;
    private TvNowPlayingService nowPlayingService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TvNowPlayingService.NowPlayingBinder binder = (TvNowPlayingService.NowPlayingBinder) service;
            nowPlayingService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Optional observer for dismiss, channel change, resume, pause, expand and collapse; every
     * call site checks for null.
     */
    private PlayerListener playerListener = null;

    /**
     * Holds only the delayed episode-picker posts from loadEpisode, so playChannel and close can
     * cancel them with removeCallbacksAndMessages(null) without touching other timers.
     */
    private Handler episodePickerHandler = new Handler();
    private Handler heartbeatHandler = new Handler();
    /**
     * Logs a heartbeat for heartbeatChannel at once and then every 60 s by re-posting itself.
     * onResume starts it for videos and fetchChannelData for web channels; stopHeartbeat and
     * onPause remove it.
     */
    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (heartbeatChannel != null)
                Analytics.logChannelEvent(context, "channelHeartbeat", heartbeatChannel);
            heartbeatHandler.postDelayed(this, 60000);
        }
    };
    private Channel heartbeatChannel;
    private Episode historyEpisode;

    Handler controlsHandler = new Handler();
    /**
     * Refreshes the time display every 100 ms while the controls are shown: showControls and
     * showControlsNow post it, and hideControls removes it. For example, with a duration of 600 s
     * and 125 s elapsed, the remaining label shows 475 s formatted by AppUtils.formatTime with a
     * leading "-". A live channel or a zero duration shows "LIVE" with a full, disabled bar.
     */
    Runnable controlsRunnable = new Runnable() {
        @Override
        public void run() {
            int timeElapsedSeconds = currentTimeSeconds;
            int durationSeconds = PlayerContainer.this.durationSeconds;
            if (currentChannel != null) {
                if (currentChannel.isLive() || durationSeconds == 0) {
                    mTimeElapsedTextView.setText("LIVE");
                    mTimeRemainTextView.setVisibility(View.GONE);
                    mTimeSeekBar.setProgress(mTimeSeekBar.getMax());
                    mTimeSeekBar.setEnabled(false);
                } else {
                    String elapsedTime = AppUtils.formatTime(timeElapsedSeconds);
                    String remainTime = AppUtils.formatTime(durationSeconds - timeElapsedSeconds);
                    mTimeElapsedTextView.setText(elapsedTime);
                    mTimeRemainTextView.setText("-" + remainTime);
                    mTimeRemainTextView.setVisibility(View.VISIBLE);
                    // A drag in progress keeps its thumb.
                    if (allowTimeUpdate)
                        mTimeSeekBar.setProgress(timeElapsedSeconds);
                    mTimeSeekBar.setEnabled(true);
                }
            }
            controlsHandler.postDelayed(this, 100);
        }
    };

    private Handler hideControlsHandler = new Handler();
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    private Handler loadingHandler = new Handler();
    private Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    /**
     * Simulated page-load progress. Below 85 it adds a random 1 to 3 every 100 ms. After that it
     * checks once per second and adds 1 only when the draw is 2 (one chance in three). It stops
     * re-posting once the value passes 90, so it stops at 91, and progressFinishRunnable then
     * jumps the bar to 100.
     */
    Handler progressHandler = new Handler();
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            mWebLoadingProgressBar.setProgress(loadingProgress);

            Random random = new Random();
            int randomNum = random.nextInt(3) + 1;
            if (loadingProgress + randomNum <= 85) {
                loadingProgress += randomNum;
                progressHandler.postDelayed(progressRunnable, 100);
            } else if (loadingProgress <= 90) {
                // creep slowly towards 90% until the page finishes
                if (randomNum % 2 == 0)
                    loadingProgress++;
                progressHandler.postDelayed(progressRunnable, 1000);
            }
        }
    };
    /**
     * Fills the loading bar and fades it out over 500 ms.
     */
    Runnable progressFinishRunnable = new Runnable() {
        @Override
        public void run() {
            mWebLoadingProgressBar.setProgress(100);
            AppUtils.fade(mWebLoadingProgressBar, 500, 1f, 0f);
        }
    };

    /**
     * adActive is false once a native ad's media has finished; the countdown then stops and its
     * bar and text are hidden, but adState stays 2 until the user skips. adSecondsLeft is the
     * remaining whole seconds shown in the countdown.
     */
    boolean adActive = true;
    int adSecondsLeft = 0;
    /**
     * Ticks left before the skip label appears; showAd sets it to 5 × 10 = 50 ticks, which is 5 s.
     */
    private int adSkipCountdown = 0;

    private Handler adHandler = new Handler();
    /**
     * One countdown tick, run every 100 ms. For a 15 s ad the bar's maximum is 150. At progress 0,
     * 10, … 140 the label shows 15, 14, … 1 and adSecondsLeft drops by one each time. At progress
     * 150 it shows 0, and because adState is still 2 the ads are hidden and playback resumes. The
     * skip countdown runs on every tick, even while the timer is frozen.
     */
    private Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            if (adSkipCountdown == 0) {
                mAdSkipTextView.setVisibility(View.VISIBLE);
            } else {
                adSkipCountdown--;
            }

            if (isActive && adActive) {
                // the countdown text changes once every 10 ticks
                if (mAdProgressBar.getProgress() % 10 == 0) {
                    mAdTimeTextView.setText(AppUtils.formatTime(adSecondsLeft));
                    if (adSecondsLeft == 0 && adState == 2) {
                        hideAds();
                        if (isPlaying)
                            play();
                        return;
                    } else if (adSecondsLeft != 0) {
                        adSecondsLeft--;
                    }
                }
                mAdProgressBar.setProgress(mAdProgressBar.getProgress() + 1);
                mAdProgressBar.setVisibility(View.VISIBLE);
                mAdTimeTextView.setVisibility(View.VISIBLE);
                adHandler.postDelayed(this, 1000 / adTicksPerSecond);
            } else {
                mAdProgressBar.setVisibility(View.GONE);
                mAdTimeTextView.setVisibility(View.GONE);
                adHandler.postDelayed(this, 1000 / adTicksPerSecond);
            }
        }
    };

    /**
     * Episode picker built by each successful fetchChannelData. It is shown by the fullscreen
     * episode button or by the delayed post in loadEpisode, and cancelled by playChannel and
     * close.
     */
    Dialog episodeDialog;

    /**
     * Both constructors funnel into initView, so inflation, view binding, player creation and ad
     * setup happen the same way from code and from XML.
     */
    public PlayerContainer(Context context) {
        super(context);
        initView(context);
    }

    public PlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Order matters here: the views are bound before any is used, and the web clients and gesture
     * listener are built before preparePlayer, which hands them to each new player. Creating a
     * player earlier would leave it with null clients.
     */
    private void initView(Context context) {
        this.context = context;
        inflate(this.context, R.layout.layout_player_container, this);
        inflate(this.context, R.layout.layout_player_info, this);
        ButterKnife.bind(this);

        // Places the channel info row directly under the player container.
        RelativeLayout.LayoutParams infoLayoutParams = (RelativeLayout.LayoutParams)mInfoRelativeLayout.getLayoutParams();
        infoLayoutParams.addRule(RelativeLayout.BELOW, R.id.player_container_rl);

        // A TextView only scrolls as a marquee while it is selected, so the two fullscreen titles
        // are marked selected once here.
        mFullScreenChannelNameTextView.setSelected(true);
        mFullScreenEpisodeNameTextView.setSelected(true);

        int screenWidth = -1, screenHeight = -1,
            navigationBarHeight = -1, statusBarHeight = -1;
        WindowManager windowManager = ((Activity) this.context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        // Measures the whole physical screen including system bars. API 17+ uses getRealMetrics,
        // API 14–16 calls the raw size methods by reflection, and older devices, or a failed
        // reflection, fall back to getWidth and getHeight, which exclude the bars.
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
            screenWidth = realMetrics.widthPixels;
            screenHeight = realMetrics.heightPixels;
        } else if(Build.VERSION.SDK_INT >= 14) {
            try {
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                Method getRawHeight = Display.class.getMethod("getRawHeight");

                screenWidth = (Integer) getRawWidth.invoke(display);
                screenHeight = (Integer) getRawHeight.invoke(display);
            } catch (Exception e) {
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            }
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        // Normalizes to landscape terms: a portrait reading of 1080×1920 becomes screenWidth 1920
        // and screenHeight 1080, so the later formulas hold whichever way the device was held.
        if (screenWidth <= screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }

        // Looks up the platform's status bar and navigation bar heights by resource name; a
        // missing resource gives an id of 0, and the height is then taken as 0.
        int statusBarResId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = statusBarResId > 0 ? context.getResources().getDimensionPixelSize(statusBarResId) : 0;

        int navBarResId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        navigationBarHeight = navBarResId > 0 ? context.getResources().getDimensionPixelSize(navBarResId) : 0;

        portraitBarHeight = AppUtils.dpToPx(this.context, 30);
        landscapeBarHeight = AppUtils.dpToPx(this.context, 35);

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        // Portrait uses the short side as width, with a 16:9 video: 1080 px gives (int) 607.5 =
        // 607. The fullscreen web player instead gets the long side minus the status bar, the
        // navigation bar and three portrait bar heights.
        portraitWidth = screenHeight;
        portraitVideoHeight = (int) (portraitWidth * 9.0 / 16.0);
        webFullscreenPortraitHeight = screenWidth - statusBarHeight - navigationBarHeight - (portraitBarHeight * 3);

        // Landscape video is 16:9 of the long side: 1920 gives 1080. With 35 dp bars at density 3
        // (105 px each), 1080 − 210 = 870 px remain, so shrinkRatio = 870 / 1080 ≈ 0.81; if the
        // video already fits, the ratio is 1.
        landscapeWidth = screenWidth;
        landscapeVideoHeight = (int) (landscapeWidth * 9.0 / 16.0);

        int availableVideoHeight = screenHeight - landscapeBarHeight * 2;
        if (availableVideoHeight < landscapeVideoHeight) {
            shrinkRatio = (float) availableVideoHeight / (float) landscapeVideoHeight;
        } else {
            shrinkRatio = 1f;
        }

        // Each swipe is measured from where it started: the values at its first step are kept
        // until the finger is lifted. A full-width swipe seeks 90 s; a full-height swipe moves
        // brightness or volume over its whole range, upwards raising it.
        gestureListener = new PlayerView.PlayerGestureListener() {
            // -1 marks "no swipe in progress". The first step of a swipe records the starting
            // value, and onTouchUp resets all of them.
            private int seekStartTime = -1, seekTargetTime = -1, volumeStart = -1;
            private float brightnessStart = -1f;

            @Override
            public void onTap() {
                if (controlsVisible)
                    hideControls();
                else
                    showControls();
            }

            // Live channels and videos without a duration ignore seeking. The target is the swipe
            // start plus fraction × 90 s, clamped to 0…duration: from 100 s with fraction 0.5 it
            // becomes 145 s, and with −2 it clamps to 0. Only the overlay is updated here; the
            // seek itself waits for onTouchUp.
            @Override
            public void seekBy(float fraction) {
                if (currentChannel == null || currentChannel.isLive() || durationSeconds == 0)
                    return;
                if (seekStartTime < 0)
                    seekStartTime = currentTimeSeconds;
                allowTimeUpdate = false;
                seekTargetTime = Math.max(0, Math.min(durationSeconds, seekStartTime + (int) (fraction * 90)));
                showControlInfo(seekTargetTime >= seekStartTime ? GoogleMaterial.Icon.gmd_fast_forward
                        : GoogleMaterial.Icon.gmd_fast_rewind, AppUtils.formatTime(seekTargetTime));
            }

            // A negative window brightness means the system default is in use, so the swipe starts
            // from 0.5. The value is the start minus the fraction, clamped to 0.01…1: from 0.5
            // with fraction −0.3 it becomes 0.8 and shows "80%".
            @Override
            public void adjustBrightness(float fraction) {
                WindowManager.LayoutParams attributes = ((Activity) context).getWindow().getAttributes();
                if (brightnessStart < 0)
                    brightnessStart = attributes.screenBrightness < 0 ? 0.5f : attributes.screenBrightness;
                attributes.screenBrightness = Math.max(0.01f, Math.min(1f, brightnessStart - fraction));
                ((Activity) context).getWindow().setAttributes(attributes);
                showControlInfo(GoogleMaterial.Icon.gmd_brightness_medium,
                        Math.round(attributes.screenBrightness * 100) + "%");
            }

            // Volume moves by the fraction times the stream maximum, rounded and clamped to 0…max.
            // With max 15, start 5 and fraction −0.4 it becomes 5 + 6 = 11 and shows 11 × 100 / 15
            // = 73%. The Math.max(1, …) keeps the percentage from dividing by zero.
            @Override
            public void adjustVolume(float fraction) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (volumeStart < 0)
                    volumeStart = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int volume = Math.max(0, Math.min(maxVolume, volumeStart - Math.round(fraction * maxVolume)));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                showControlInfo(GoogleMaterial.Icon.gmd_volume_up, (volume * 100 / Math.max(1, maxVolume)) + "%");
            }

            /**
             * Ends a swipe: a seek is sent only now, like a seek-bar drag on release.
             */
            @Override
            public void onTouchUp() {
                // currentTimeSeconds is set to the target before the command goes out, so the
                // ticker shows the new position at once; allowTimeUpdate is released afterwards so
                // that player reports count again.
                if (seekTargetTime >= 0) {
                    currentTimeSeconds = seekTargetTime;
                    try {
                        sendCommand("seekTo", new JSONObject().put("time", seekTargetTime));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                allowTimeUpdate = true;
                seekStartTime = seekTargetTime = volumeStart = -1;
                brightnessStart = -1f;
                if (mControlInfoRelativeLayout.getVisibility() == VISIBLE)
                    AppUtils.fade(mControlInfoRelativeLayout, 300, 1f, 0f);
            }
        };

        // Shared by all six players: any page load error shows the connection-failed message over
        // the player.
        webViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mErrorConnectionFailTextView.setVisibility(View.VISIBLE);
            }
        };

        // Replaces the WebView's default video poster with a 1×1 black bitmap, so a video element
        // shows black before it starts.
        webChromeClient = new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                return Bitmap.createBitmap( new int[] {Color.BLACK}, 1, 1, Bitmap.Config.ARGB_8888);
            }
        };

        // A plain view whose touch listener consumes every event, so anything under it gets no
        // touches while it is attached; pause detaches it.
        touchBlocker = new View(this.context);
        touchBlocker.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Starting portrait sizes: the container holds the video plus one portrait bar above and
        // one below, and the player frame holds the 16:9 video alone.
        RelativeLayout.LayoutParams portraitContainerLayoutParams =
                (RelativeLayout.LayoutParams)mPlayerContainer.getLayoutParams();
        portraitContainerLayoutParams.width = portraitWidth;
        portraitContainerLayoutParams.height = portraitVideoHeight + portraitBarHeight * 2;
        mPlayerContainer.setLayoutParams(portraitContainerLayoutParams);

        RelativeLayout.LayoutParams portraitPlayerLayoutParams =
                (RelativeLayout.LayoutParams)mPlayerRelativeLayout.getLayoutParams();
        portraitPlayerLayoutParams.width = portraitWidth;
        portraitPlayerLayoutParams.height = portraitVideoHeight;
        mPlayerRelativeLayout.setLayoutParams(portraitPlayerLayoutParams);

        // Creates all six players now, so that switchPlayer and sendCommand find them attached.
        // The order they are added sets their first z-order, and switchPlayer later brings the
        // active one to the front.
        preparePlayer(YOUTUBE_PLAYER);
        preparePlayer(VIMEO_PLAYER);
        preparePlayer(FACEBOOK_PLAYER);
        preparePlayer(LIVESTREAM_PLAYER);
        preparePlayer(WEB_EMBEDDED_PLAYER);
        preparePlayer(WEB_FULLSCREEN_PLAYER);

        // Tapping the info row only flips the detail arrow through setDetailImageView.
        mInfoRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDetailImageView(!detailShown);
            }
        });

        // The pause button follows playbackActive rather than the icon: onResume sets it and
        // onPause clears it, so a tap always acts on the last state the player reported.
        mPauseImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackActive) {
                    pause();
                } else {
                    play();
                }
            }
        });
        mCloseImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mFullScreenImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setLandscape();
                } else {
                    setPortrait();
                }
            }
        });

        mPrevImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playPreviousChannel();
            }
        });
        mNextImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playNextChannel();
            }
        });

        // Before the first successful fetch there is no picker, so the button does nothing.
        mFullScreenEpisodeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (episodeDialog != null && !episodeDialog.isShowing())
                    episodeDialog.show();
            }
        });
        mFullScreenPrevImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playPreviousChannel();
            }
        });

        mFullScreenNextImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playNextChannel();
            }
        });
        // HD applies only to the YouTube player. The selected state mirrors the last quality
        // requested: 720 when turned on, 360 when turned off.
        mHDTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerType == YOUTUBE_PLAYER) {
                    try {
                        if (!mHDTextView.isSelected()) {
                            sendCommand("setQuality", new JSONObject().put("isHD", true).put("resolution", 720));
                            mHDTextView.setSelected(true);
                        } else {
                            sendCommand("setQuality", new JSONObject().put("isHD", false).put("resolution", 360));
                            mHDTextView.setSelected(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Only the two web players can be reloaded; for the others the refresh button is hidden by
        // switchPlayer.
        mRefreshImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerType == WEB_EMBEDDED_PLAYER) {
                    webEmbeddedPlayer.reload();
                } else if (playerType == WEB_FULLSCREEN_PLAYER) {
                    webFullscreenPlayer.reload();
                }
            }
        });
        // Progress is in seconds because setDuration sets the bar's maximum to the duration. A
        // drag stops time updates and the auto-hide; the release seeks to the chosen second and
        // restarts the 3 s hide timer.
        mTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                allowTimeUpdate = false;
                cancelHideControls();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                allowTimeUpdate = true;
                currentTimeSeconds = seekBar.getProgress();
                try {
                    sendCommand("seekTo", new JSONObject().put("time", seekBar.getProgress()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                scheduleHideControls();
            }
        });
        // Cycles off → 0 → 1 → … → last → off; with two captions that is off, 0, 1, off. With an
        // empty list, captionIndex −1 equals size − 1 = −1, so a tap just sends "off" again.
        mCaptionImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (captionIndex == captionList.size() - 1) {
                    setCaption(-1);
                } else {
                    setCaption(captionIndex + 1);
                }
                scheduleHideControls();
            }
        });
        // Skipping hides every ad and resumes playback only if a channel is still open.
        mAdSkipTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAds();
                if (isPlaying)
                    play();
            }
        });

        // Tints the ad progress bar with the app's yellow.
        mAdProgressBar.getProgressDrawable().setColorFilter(
                context.getResources().getColor(R.color.freetv_yellow), PorterDuff.Mode.SRC_IN);

        // Casting is set up only when the preference is on and Google Play services reports
        // SUCCESS. Any exception while building the cast button is logged with the installed Play
        // services version code and the message, and leaves castController null.
        if (!PreferenceStore.isChromecastEnabled(context)) {
            castController = null;
        } else if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                != ConnectionResult.SUCCESS) {
            castController = null;
        } else {
            int version = 0;
            try {
                version = context.getPackageManager().getPackageInfo(
                        "com.google.android.gms", 0 ).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            try {
                // The route button is built on a context themed with Theme_AppCompat, scaled to 90
                // %, and placed in the top panel at 30 dp square, just left of the close button.
                mediaRouteButton = new MediaRouteButton(
                        new ContextThemeWrapper(context, R.style.Theme_AppCompat));
                mediaRouteButton.setId(R.id.player_container_media_route_button);
                mediaRouteButton.setScaleX(0.9f);
                mediaRouteButton.setScaleY(0.9f);
                mTopPanel.addView(mediaRouteButton);

                RelativeLayout.LayoutParams mediaRouteButtonLayoutParams = (RelativeLayout.LayoutParams) mediaRouteButton.getLayoutParams();
                mediaRouteButtonLayoutParams.width = AppUtils.dpToPx(context, 30);
                mediaRouteButtonLayoutParams.height = AppUtils.dpToPx(context, 30);
                mediaRouteButtonLayoutParams.addRule(RelativeLayout.LEFT_OF, mCloseImageView.getId());
                mediaRouteButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                mediaRouteButtonLayoutParams.setMargins(0, 0, AppUtils.dpToPx(context, 5), 0);

                CastButtonFactory.setUpMediaRouteButton(context, mediaRouteButton);

                castController = new CastController(context, mediaRouteButton);

                // Moves the fullscreen channel info to the left of the new cast button so the two
                // do not overlap.
                RelativeLayout.LayoutParams fullScreenChannelInfoLayoutParams = (RelativeLayout.LayoutParams) mFullScreenChannelInfo.getLayoutParams();
                fullScreenChannelInfoLayoutParams.addRule(RelativeLayout.LEFT_OF, mediaRouteButton.getId());
                mFullScreenChannelInfo.setLayoutParams(fullScreenChannelInfoLayoutParams);
            } catch (Exception e) {
                int playServiceVersion = -1;
                try {
                    playServiceVersion = context.getPackageManager().getPackageInfo(
                            "com.google.android.gms", 0 ).versionCode;
                } catch (Exception e2) {}
                Map<String, Object> params = new HashMap<>();
                params.put("playServiceVersion", String.valueOf(playServiceVersion));
                params.put("errorMessage", e.getMessage());
                EventLogger.logEvent("exception:initChromeCastFailed", params);
                castController = null;
            }
        }

        // Gives the controller the shared cast session manager; skipped when casting is off or
        // failed to set up.
        if (castController != null) {
            castController.sessionManager = CastContext.getSharedInstance(castController.context).getSessionManager();
        }

        // Shared by the three native ads. When the media finishes, the countdown stops (adActive
        // false) and playback resumes, but the ad stays on screen until skipped. On an error, all
        // ads are hidden at once and playback resumes.
        NativeAdView.MediaViewListener mediaViewListener = new NativeAdView.MediaViewListener() {
            @Override
            public void onFinish() {
                if (adActive) {
                    adActive = false;
                    if (isPlaying)
                        play();
                }
            }

            @Override
            public void onError() {
                hideAds();
                if (isPlaying)
                    play();
            }
        };
        // Three native ad views, each with its own ad unit id from resources. They are added after
        // the players, so they start above them in z-order; showAd still brings the chosen one to
        // the front, because switchPlayer may have raised a player since.
        lowCpmMidrollAd = new NativeAdView(this.context,
                this.context.getString(R.string.mopub_native_ad_midroll_locpm_id));
        highCpmMidrollAd = new NativeAdView(this.context,
                this.context.getString(R.string.mopub_native_ad_midroll_hicpm_id));
        prerollAd = new NativeAdView(this.context,
                this.context.getString(R.string.mopub_native_ad_preroll_id));
        lowCpmMidrollAd.setVisibility(View.GONE);
        highCpmMidrollAd.setVisibility(View.GONE);
        prerollAd.setVisibility(View.GONE);
        lowCpmMidrollAd.setMediaViewListener(mediaViewListener);
        highCpmMidrollAd.setMediaViewListener(mediaViewListener);
        prerollAd.setMediaViewListener(mediaViewListener);
        mPlayerRelativeLayout.addView(lowCpmMidrollAd);
        mPlayerRelativeLayout.addView(highCpmMidrollAd);
        mPlayerRelativeLayout.addView(prerollAd);

        // Only onAdFinished acts: it hides the ads and resumes playback if a channel is open; load
        // success and failure are ignored here.
        instreamAd = new InstreamAdView(this.context, mPlayerRelativeLayout);
        instreamAd.setVisibility(View.GONE);
        instreamAd.setVideoListener(new InstreamAdView.VideoAdListener() {
            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdFinished() {
                hideAds();
                if (isPlaying)
                    play();
            }
        });
        mPlayerRelativeLayout.addView(instreamAd);

        // Both interstitials share one listener that resumes playback after the ad closes, whether
        // it completed or was interrupted.
        InterstitialAd.InterstitialAdListener interstitialAdListener = new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onCompletionOrExit(boolean isInterrupted) {
                if (isPlaying)
                    play();
            }
        };
        interstitialPortraitAd = new InterstitialAd(this.context,
                this.context.getString(R.string.mopub_interstitial_portrait_ad_id));
        interstitialPortraitAd.listener = interstitialAdListener;
        interstitialLandscapeAd = new InterstitialAd(this.context,
                this.context.getString(R.string.mopub_interstitial_landscape_ad_id));
        interstitialLandscapeAd.listener = interstitialAdListener;

        // Mid-roll schedule from the stored start time and interval; setNativeAdTimer can change
        // it later.
        nativeAdTimer = new AdCountdown();
        nativeAdTimer.setTimer(PreferenceStore.getMidRollStartTime(context), PreferenceStore.getMidRollInterval(context));
        // When any ad is ready, adState becomes 1 and playback pauses; pause also stops this
        // timer.
        nativeAdTimer.listener = new AdCountdown.ACListener() {
            @Override
            public void onAdLoaded(final String adProvider) {
                if (isAdReady()) {
                    adState = 1;
                    pause();
                }
            }
        };

        serviceIntent = new Intent(this.context, TvNowPlayingService.class);
    }

    /**
     * True when any of the five ad sources has something ready to show.
     */
    private boolean isAdReady() {
        return lowCpmMidrollAd.isLoaded || highCpmMidrollAd.isLoaded || instreamAd.adLoaded
                || interstitialPortraitAd.interstitial.isReady()
                || interstitialLandscapeAd.interstitial.isReady();
    }

    /**
     * Builds a fresh player of the given kind, gives it the shared clients and gesture listener,
     * and then either replaces the old view of the same class at its child index, keeping the
     * stacking order, or appends it if none exists. The previous instance is dropped from its
     * field. Unknown types do nothing.
     */
    final public void preparePlayer(int type) {
        if (type == YOUTUBE_PLAYER) {
            youTubePlayer = new YouTubePlayer(context, this);
            youTubePlayer.setWebViewClient(webViewClient);
            youTubePlayer.setWebChromeClient(webChromeClient);
            youTubePlayer.setPlayerGestureListener(gestureListener);
            for (int i = 0; i < mPlayerRelativeLayout.getChildCount(); i++) {
                if (mPlayerRelativeLayout.getChildAt(i) instanceof YouTubePlayer) {
                    mPlayerRelativeLayout.removeViewAt(i);
                    mPlayerRelativeLayout.addView(youTubePlayer, i);
                    return;
                }
            }
            mPlayerRelativeLayout.addView(youTubePlayer);
        } else if (type == VIMEO_PLAYER) {
            vimeoPlayer = new VimeoPlayer(context, this);
            vimeoPlayer.setWebViewClient(webViewClient);
            vimeoPlayer.setWebChromeClient(webChromeClient);
            vimeoPlayer.setPlayerGestureListener(gestureListener);
            for (int i = 0; i < mPlayerRelativeLayout.getChildCount(); i++) {
                if (mPlayerRelativeLayout.getChildAt(i) instanceof VimeoPlayer) {
                    mPlayerRelativeLayout.removeViewAt(i);
                    mPlayerRelativeLayout.addView(vimeoPlayer, i);
                    return;
                }
            }
            mPlayerRelativeLayout.addView(vimeoPlayer);
        } else if (type == FACEBOOK_PLAYER) {
            facebookPlayer = new FacebookPlayer(context, this);
            facebookPlayer.setWebViewClient(webViewClient);
            facebookPlayer.setWebChromeClient(webChromeClient);
            facebookPlayer.setPlayerGestureListener(gestureListener);
            for (int i = 0; i < mPlayerRelativeLayout.getChildCount(); i++) {
                if (mPlayerRelativeLayout.getChildAt(i) instanceof FacebookPlayer) {
                    mPlayerRelativeLayout.removeViewAt(i);
                    mPlayerRelativeLayout.addView(facebookPlayer, i);
                    return;
                }
            }
            mPlayerRelativeLayout.addView(facebookPlayer);
        } else if (type == LIVESTREAM_PLAYER) {
            livestreamPlayer = new LivestreamPlayer(context, this);
            livestreamPlayer.setWebViewClient(webViewClient);
            livestreamPlayer.setWebChromeClient(webChromeClient);
            livestreamPlayer.setPlayerGestureListener(gestureListener);
            for (int i = 0; i < mPlayerRelativeLayout.getChildCount(); i++) {
                if (mPlayerRelativeLayout.getChildAt(i) instanceof LivestreamPlayer) {
                    mPlayerRelativeLayout.removeViewAt(i);
                    mPlayerRelativeLayout.addView(livestreamPlayer, i);
                    return;
                }
            }
            mPlayerRelativeLayout.addView(livestreamPlayer);
        } else if (type == WEB_EMBEDDED_PLAYER) {
            webEmbeddedPlayer = new WebEmbeddedPlayer(context, this);
            webEmbeddedPlayer.setWebViewClient(webViewClient);
            webEmbeddedPlayer.setWebChromeClient(webChromeClient);
            webEmbeddedPlayer.setPlayerGestureListener(gestureListener);
            for (int i = 0; i < mPlayerRelativeLayout.getChildCount(); i++) {
                if (mPlayerRelativeLayout.getChildAt(i) instanceof WebEmbeddedPlayer) {
                    mPlayerRelativeLayout.removeViewAt(i);
                    mPlayerRelativeLayout.addView(webEmbeddedPlayer, i);
                    return;
                }
            }
            mPlayerRelativeLayout.addView(webEmbeddedPlayer);
        } else if (type == WEB_FULLSCREEN_PLAYER) {
            webFullscreenPlayer = new WebFullscreenPlayer(context, this);
            webFullscreenPlayer.setWebViewClient(webViewClient);
            webFullscreenPlayer.setWebChromeClient(webChromeClient);
            webFullscreenPlayer.setPlayerGestureListener(gestureListener);
            for (int i = 0; i < mPlayerRelativeLayout.getChildCount(); i++) {
                if (mPlayerRelativeLayout.getChildAt(i) instanceof WebFullscreenPlayer) {
                    mPlayerRelativeLayout.removeViewAt(i);
                    mPlayerRelativeLayout.addView(webFullscreenPlayer, i);
                    return;
                }
            }
            mPlayerRelativeLayout.addView(webFullscreenPlayer);
        }
    }

    /**
     * Does nothing unless a channel is playing. isPlaying is cleared first, so the orientation
     * call below reports onCollapse and hideAds clears the keep-screen-on flag. The pause call
     * then saves the last position before the heartbeat stops, the ads close, any cast session
     * ends and the now-playing service is unbound.
     */
    public final void close() {
        if (isPlaying) {
            if (playerListener != null)
                playerListener.onDismiss();

            isPlaying = false;

            mPlayerContainer.setVisibility(View.GONE);
            mInfoRelativeLayout.setVisibility(View.GONE);

            if (episodeDialog != null && episodeDialog.isShowing())
                episodeDialog.cancel();

            episodePickerHandler.removeCallbacksAndMessages(null);

            // Tablets keep the container's current orientation. Phones switch to MainPage's
            // pending orientation if one is set (non-zero), otherwise to its default orientation.
            if (AppUtils.isTablet(context)) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setPortrait();
                } else {
                    setLandscape();
                }
            } else {
                MainPage mainPage = ((MainPage) context);
                int nextOrientation = mainPage.pendingOrientation != 0
                        ? mainPage.pendingOrientation : mainPage.defaultOrientation;
                if (nextOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setPortrait();
                } else {
                    setLandscape();
                }
            }

            pause();
            stopHeartbeat();
            hideAds();

            if (castController != null)
                castController.endSession();

            if (serviceBound) {
                context.unbindService(serviceConnection);
                serviceBound = false;
            }
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The container covers the whole screen and the video is 16:9 of the long side. The listener
     * hears onExpand only while playing. MainPage gets landscape screen mode and sensor landscape.
     */
    public void setLandscape() {
        // The container is resized first, so the listener and MainPage see the final landscape
        // layout when they are notified.
        orientation = Configuration.ORIENTATION_LANDSCAPE;

        RelativeLayout.LayoutParams landscapeContainerLayoutParams =
                (RelativeLayout.LayoutParams)mPlayerContainer.getLayoutParams();
        landscapeContainerLayoutParams.width = screenWidth;
        landscapeContainerLayoutParams.height = screenHeight;
        mPlayerContainer.setLayoutParams(landscapeContainerLayoutParams);

        RelativeLayout.LayoutParams landscapePlayerLayoutParams =
                (RelativeLayout.LayoutParams)mPlayerRelativeLayout.getLayoutParams();
        landscapePlayerLayoutParams.width = landscapeWidth;
        landscapePlayerLayoutParams.height = landscapeVideoHeight;
        mPlayerRelativeLayout.setLayoutParams(landscapePlayerLayoutParams);

        if (playerListener != null) {
            if (isPlaying)
                playerListener.onExpand();
            else
                playerListener.onCollapse();
        }
        // Every control grows to the landscape bar height and larger text; setPortrait undoes each
        // of these sizes.
        AppUtils.setIcon(mFullScreenImageView, GoogleMaterial.Icon.gmd_fullscreen_exit);
        mTopPanel.getLayoutParams().height = landscapeBarHeight;
        AppUtils.setSize(mPrevImageView, landscapeBarHeight);
        AppUtils.setSize(mNextImageView, landscapeBarHeight);
        AppUtils.setSize(mCloseImageView, landscapeBarHeight);
        mChannelTextView.setTextSize(16);
        mBottomPanel.getLayoutParams().height = landscapeBarHeight;
        AppUtils.setSize(mPauseImageView, landscapeBarHeight);
        AppUtils.setSize(mCaptionImageView, landscapeBarHeight);
        AppUtils.setSize(mRefreshImageView, landscapeBarHeight);
        AppUtils.setSize(mFullScreenImageView, landscapeBarHeight);
        mHDTextView.setTextSize(20);
        mTimeElapsedTextView.getLayoutParams().width = AppUtils.spToPx(context, 50);
        mTimeRemainTextView.getLayoutParams().width = AppUtils.spToPx(context, 55);
        mTimeElapsedTextView.setTextSize(14);
        mTimeRemainTextView.setTextSize(14);

        mAdTimeTextView.setTextSize(16);
        mAdNameTextView.setTextSize(16);
        mAdSkipTextView.setTextSize(16);
        mLoadingTextView.setTextSize(20);
        mLoadingTextView.setPadding(AppUtils.dpToPx(context, 60), 0, AppUtils.dpToPx(context, 60), 0);
        mControlInfoRelativeLayout.getLayoutParams().width = AppUtils.dpToPx(context, 160);
        mControlInfoRelativeLayout.getLayoutParams().height = AppUtils.dpToPx(context, 160);
        mControlInfoTextView.setTextSize(22);
        AppUtils.setSize(mControlInfoImageView, AppUtils.dpToPx(context, 54));
        mControlGuideBrightnessTextView.setTextSize(18);
        mControlGuideVolumeTextView.setTextSize(18);
        mControlGuideProgressTextView.setTextSize(18);

        lowCpmMidrollAd.setLandscape();
        highCpmMidrollAd.setLandscape();
        prerollAd.setLandscape();

        mChannelLinearLayout.setVisibility(View.GONE);
        mFullScreenChannelInfo.setVisibility(View.VISIBLE);

        // With controls showing, the video is scaled by shrinkRatio so it fits between the bars.
        // The fullscreen web player without an overlay stays at full size. With controls hidden,
        // the fullscreen channel controller is hidden too.
        if (controlsVisible) {
            if (playerType == WEB_FULLSCREEN_PLAYER && !isOverlayShown()) {
                mPlayerRelativeLayout.setShrinkRatio(1);
                mPlayerRelativeLayout.clearAnimation();
            } else {
                mPlayerRelativeLayout.setShrinkRatio(shrinkRatio);
                AppUtils.animateScale(mPlayerRelativeLayout, 1f, shrinkRatio, 1f, shrinkRatio);
            }
            mFullScreenChannelController.setVisibility(View.VISIBLE);
        } else {
            mFullScreenChannelController.setVisibility(View.GONE);
        }

        MainPage mainPage = ((MainPage)context);

        // An open hint is dismissed by clicking it, so it does not stay laid out for the old
        // orientation.
        if (mainPage.isHintVisible())
            mainPage.hintView.performClick();

        if (mainPage.adPauseView != null)
            mainPage.adPauseView.setLandscape();

        mainPage.screenMode = Configuration.ORIENTATION_LANDSCAPE;
        mainPage.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        mainPage.updateSystemUiVisibility();
    }

    /**
     * Mirrors setLandscape with portrait sizes, and always clears the landscape shrink. The
     * listener hears onExpand only while the fullscreen web player is playing, because that player
     * fills most of the screen height.
     */
    public void setPortrait() {
        orientation = Configuration.ORIENTATION_PORTRAIT;

        // The fullscreen web player gets webFullscreenPortraitHeight; the others the 16:9 height.
        int height = playerType == WEB_FULLSCREEN_PLAYER ? webFullscreenPortraitHeight : portraitVideoHeight;
        RelativeLayout.LayoutParams portraitContainerLayoutParams =
                (RelativeLayout.LayoutParams)mPlayerContainer.getLayoutParams();
        portraitContainerLayoutParams.width = portraitWidth;
        portraitContainerLayoutParams.height = height + portraitBarHeight * 2;
        mPlayerContainer.setLayoutParams(portraitContainerLayoutParams);

        RelativeLayout.LayoutParams portraitPlayerLayoutParams =
                (RelativeLayout.LayoutParams)mPlayerRelativeLayout.getLayoutParams();
        portraitPlayerLayoutParams.width = portraitWidth;
        portraitPlayerLayoutParams.height = height;
        mPlayerRelativeLayout.setLayoutParams(portraitPlayerLayoutParams);

        mPlayerRelativeLayout.setShrinkRatio(1);
        mPlayerRelativeLayout.clearAnimation();

        if (playerListener != null) {
            if (isPlaying && playerType == WEB_FULLSCREEN_PLAYER)
                playerListener.onExpand();
            else
                playerListener.onCollapse();
        }
        AppUtils.setIcon(mFullScreenImageView, GoogleMaterial.Icon.gmd_fullscreen);
        mTopPanel.getLayoutParams().height = portraitBarHeight;
        AppUtils.setSize(mPrevImageView, portraitBarHeight);
        AppUtils.setSize(mNextImageView, portraitBarHeight);
        AppUtils.setSize(mCloseImageView, portraitBarHeight);
        mChannelTextView.setTextSize(14);
        mBottomPanel.getLayoutParams().height = portraitBarHeight;
        AppUtils.setSize(mPauseImageView, portraitBarHeight);
        AppUtils.setSize(mCaptionImageView, portraitBarHeight);
        AppUtils.setSize(mRefreshImageView, portraitBarHeight);
        AppUtils.setSize(mFullScreenImageView, portraitBarHeight);
        mHDTextView.setTextSize(18);
        mTimeElapsedTextView.getLayoutParams().width = AppUtils.spToPx(context, 40);
        mTimeRemainTextView.getLayoutParams().width = AppUtils.spToPx(context, 45);
        mTimeElapsedTextView.setTextSize(12);
        mTimeRemainTextView.setTextSize(12);

        mAdTimeTextView.setTextSize(14);
        mAdNameTextView.setTextSize(14);
        mAdSkipTextView.setTextSize(14);
        mLoadingTextView.setTextSize(18);
        mLoadingTextView.setPadding(AppUtils.dpToPx(context, 10), 0, AppUtils.dpToPx(context, 10), 0);
        mControlInfoRelativeLayout.getLayoutParams().width = AppUtils.dpToPx(context, 120);
        mControlInfoRelativeLayout.getLayoutParams().height = AppUtils.dpToPx(context, 120);
        mControlInfoTextView.setTextSize(17);
        AppUtils.setSize(mControlInfoImageView, AppUtils.dpToPx(context, 42));
        mControlGuideBrightnessTextView.setTextSize(16);
        mControlGuideVolumeTextView.setTextSize(16);
        mControlGuideProgressTextView.setTextSize(16);

        lowCpmMidrollAd.setPortrait();
        highCpmMidrollAd.setPortrait();
        prerollAd.setPortrait();

        mChannelLinearLayout.setVisibility(View.VISIBLE);
        mFullScreenChannelInfo.setVisibility(View.GONE);
        mFullScreenChannelController.setVisibility(View.GONE);

        MainPage mainPage = ((MainPage)context);

        if (mainPage.isHintVisible())
            mainPage.hintView.performClick();

        if (mainPage.adPauseView != null)
            mainPage.adPauseView.setPortrait();

        mainPage.screenMode = Configuration.ORIENTATION_PORTRAIT;
        mainPage.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mainPage.updateSystemUiVisibility();
    }

    /**
     * Order matters. Players are recreated if missing. The old channel is paused (which saves its
     * history) before currentChannel changes, and ad state and pending dialogs or picker posts are
     * reset. Facebook channels open the external Facebook app and close the player. Every other
     * type picks a player and starts the async fetch that chooses the episode.
     */
    public final void playChannel(Channel channel, String episodeRef) {
        if (youTubePlayer == null)
            preparePlayer(YOUTUBE_PLAYER);
        if (vimeoPlayer == null)
            preparePlayer(VIMEO_PLAYER);
        if (facebookPlayer == null)
            preparePlayer(FACEBOOK_PLAYER);
        if (livestreamPlayer == null)
            preparePlayer(LIVESTREAM_PLAYER);
        if (webEmbeddedPlayer == null)
            preparePlayer(WEB_EMBEDDED_PLAYER);
        if (webFullscreenPlayer == null)
            preparePlayer(WEB_FULLSCREEN_PLAYER);

        pause();
        stopHeartbeat();

        episodesLoaded = false;
        mErrorConnectionFailTextView.setVisibility(GONE);

        hideAds();
        adType = -1;
        adState = -1;

        String type = channel.type;

        currentChannel = channel;
        setDetailImageView(false);
        episodeList.clear();

        if (episodeDialog != null && episodeDialog.isShowing())
            episodeDialog.cancel();

        episodePickerHandler.removeCallbacksAndMessages(null);

        // The episode pane opens for every type except Facebook channels and web channels whose
        // style is not "embedded".
        if (type.equals("webChannel")) {
            if (currentChannel.extras.optString("style").equals("embedded"))
                ((MainPage)context).showEpisodes((ArrayList<Episode>) episodeList);
        } else if (!type.equals("facebookChannel"))
            ((MainPage)context).showEpisodes((ArrayList<Episode>) episodeList);

        if (type.equals("facebookChannel")) {
            if (isPlaying)
                close();
            // The video id is the last '/'-separated segment of the channel ref. It is put into an
            // intent URI for the Facebook app's package and opened only if that app is installed;
            // otherwise a toast explains it is missing. Both outcomes are logged.
            String url = currentChannel.ref;
            try {
                if (AppUtils.getInstalledApps(context).has("com.facebook.katana")) {
                    String[] array = url.split("/");
                    String schemeUri = "intent://video/?id=%7B" + array[array.length - 1] +
                            "%7D&ref=msite%2F#Intent;scheme=fb;package=com.facebook.katana;end";

                    Intent intent = Intent.parseUri(schemeUri, Intent.URI_INTENT_SCHEME);
                    context.startActivity(intent);

                    Map<String, Object> params = new HashMap<>();
                    params.put("open", "success");
                    EventLogger.logEvent("statistic:facebook_app", params);
                } else {
                    AppUtils.showToast(context, context.getString(R.string.facebook_not_found), Toast.LENGTH_LONG);
                    Map<String, Object> params = new HashMap<>();
                    params.put("open", "fail");
                    EventLogger.logEvent("statistic:facebook_app", params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(context, context.getString(R.string.try_again_later), Toast.LENGTH_SHORT);
            }
        } else {
            // Only the first channel after a close shows the container, applies the current
            // orientation, binds the now-playing service and keeps the screen on; later channel
            // switches reuse all of that.
            if (!isPlaying) {
                isPlaying = true;
                mPlayerContainer.setVisibility(View.VISIBLE);

                mInfoRelativeLayout.setVisibility(View.VISIBLE);
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setPortrait();
                } else {
                    setLandscape();
                }

                context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            showLoading(currentChannel.name);

            // Non-live playlists show hint 0 and use the YouTube player with a playlist request;
            // the other types send a channel request.
            if (type.equals("playlist")) {
                if (!currentChannel.isLive()) {
                    ((MainPage) context).showHint(0, true);
                }
                switchPlayer(YOUTUBE_PLAYER);
                fetchChannelData("playlist", episodeRef);
            } else if (type.equals("playlist_vimeo")) {
                switchPlayer(VIMEO_PLAYER);
                fetchChannelData("channel", episodeRef);
            } else if (type.equals("webChannel")) {
                // Web channels set the history targets directly: heartbeatChannel is the channel,
                // and historyEpisode stays empty until loadEpisode picks a page.
                heartbeatChannel = currentChannel;
                historyEpisode = null;
                if (channel.extras.optString("style").equals("embedded"))
                    switchPlayer(WEB_EMBEDDED_PLAYER);
                else
                    switchPlayer(WEB_FULLSCREEN_PLAYER);
                fetchChannelData("channel", episodeRef);
            } else if (type.equals("liveChannel")) {
                String source = currentChannel.source;
                if (source.equals("youtube")) {
                    switchPlayer(YOUTUBE_PLAYER);
                } else if (source.equals("vimeo")) {
                    switchPlayer(VIMEO_PLAYER);
                } else if (source.equals("facebook")) {
                    switchPlayer(FACEBOOK_PLAYER);
                } else if (source.equals("livestream")) {
                    switchPlayer(LIVESTREAM_PLAYER);
                } else {
                    AppUtils.showToast(context, context.getString(R.string.error_cant_play_channel), Toast.LENGTH_SHORT);
                    playNextChannel();
                    return;
                }
                fetchChannelData("channel", episodeRef);
            } else if (type.equals("livestreamChannel")) {
                switchPlayer(LIVESTREAM_PLAYER);
                fetchChannelData("channel", episodeRef);
            }
        }

        // Only Vimeo and Livestream sources load preroll, instream and interstitial ads; other
        // sources release the native and interstitial ads and reset the instream retry count.
        if (currentChannel.source.equals("vimeo") || currentChannel.source.equals("livestream")) {
            prerollAd.load();
            instreamAd.loadAdIfNotLoaded();
            interstitialPortraitAd.load();
            interstitialLandscapeAd.load();
        } else {
            highCpmMidrollAd.release();
            lowCpmMidrollAd.release();
            prerollAd.release();
            instreamAd.resetRetry();
            interstitialPortraitAd.release();
            interstitialLandscapeAd.release();
        }

        if (playerListener != null) {
            playerListener.onChannelChanged(currentChannel);
        }

        ((MainPage)context).resetChannelFragments();
        ((MainPage)context).updateChannelFragments();

        // Records the channel in the play history and refreshes MainPage's channel lists before
        // logging the play with the current list name; the log post has no response handler.
        PlaybackStore.addChannelHistory(context, currentChannel);
        ((MainPage)context).yoursFragment.reload();

        Map<String, Object> params = new HashMap<>();
        params.put("fragment", getChannelListName());
        ApiClient.post("http://log.example/tvapp/channelPlay",
                Analytics.buildParams(context, currentChannel, params), null);
    }

    /**
     * Only "playlist" and "channel" requests are built; any other type returns without a request.
     * The reply is handled on the callback thread that JsonResponseHandler uses, and the checks
     * below drop it if it no longer belongs to currentChannel.
     */
    private void fetchChannelData(final String type, final String initEpisodeRef) {
        RequestParams params;
        if (type.equals("playlist")) {
            params = ApiClient.buildPlaylistParams(currentChannel.ref);
        } else if (type.equals("channel")) {
            params = ApiClient.buildChannelParams(currentChannel.category, currentChannel.ref);
        } else {
            return;
        }

        ApiClient.post(ApiClient.getVectorUrl(context), params, new JsonResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                super.onSuccess(statusCode, headers, bytes);
                // An empty body counts as a connection failure and stops here.
                if (bytes == null) {
                    mErrorConnectionFailTextView.setVisibility(View.VISIBLE);
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(new String(bytes))
                                .getJSONObject("getVector");
                        // The playlist reply carries its id in "_id" and the channel reply in
                        // "ref". A reply whose value differs from currentChannel.ref belongs to a
                        // channel the user has already left, so it is ignored.
                        if (type.equals("playlist")) {
                            if (!jsonObject.optString("_id").equals(currentChannel.ref))
                                return;
                        } else if (type.equals("channel")) {
                            if (!jsonObject.optString("ref").equals(currentChannel.ref))
                                return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mErrorConnectionFailTextView.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Copies every field of the reply into the channel's extras, overwriting older
                    // values; later steps read playFirstIfNotViewed and userAgent from there.
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String keyStr = iterator.next();
                        try {
                            currentChannel.extras.put(keyStr, jsonObject.opt(keyStr));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    episodeList = AppUtils.parseEpisodes(jsonObject, type);
                    // A channel with no episodes cannot play, so the toast is shown and the next
                    // channel starts.
                    if (episodeList.size() == 0) {
                        AppUtils.showToast(context, context.getString(R.string.error_cant_play_channel), Toast.LENGTH_SHORT);
                        playNextChannel();
                    } else {
                        // Order 0 lists the newest episode first and is reversed after parsing;
                        // order 1 is treated as oldest on top below.
                        if (currentChannel.order == 0)
                            Collections.reverse(episodeList);
                        episodesLoaded = true;

                        // build the episode picker dialog
                        View dialogView = DialogFactory.createDialogView(context, null,
                                context.getString(R.string.dialog_close));
                        // The picker is rebuilt for every reply: a transparent dialog whose list
                        // has two non-selectable headers (the channel thumbnail and titles, then
                        // the channel header) above the episode adapter, and a close button that
                        // dismisses it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(dialogView);
                        final AlertDialog dialog = builder.create();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ListView listView = (ListView) dialogView.findViewById(R.id.dialog_lv);
                        View headerView = LayoutInflater.from(context).inflate(R.layout.dialog_episode_header, null);
                        ImageView thumbnailBackgroundImageView = (ImageView) headerView.findViewById(R.id.dialog_episode_thumbnail_background_iv);
                        ImageView thumbnailImageView = (ImageView) headerView.findViewById(R.id.dialog_episode_thumbnail_iv);
                        TextView mainTitleTextView = (TextView) headerView.findViewById(R.id.dialog_episode_main_title_tv);
                        TextView subTitleTextView = (TextView) headerView.findViewById(R.id.dialog_episode_sub_title_tv);
                        mainTitleTextView.setText(currentChannel.name);
                        // An empty description hides the subtitle line instead of leaving a blank
                        // row.
                        if (currentChannel.description.equals("")) {
                            subTitleTextView.setVisibility(View.GONE);
                        } else {
                            subTitleTextView.setText(currentChannel.description);
                        }
                        List<Transformation> transformations = new ArrayList<>();
                        transformations.add(new ColorFilterTransformation(
                                context.getResources().getColor(R.color.transparent80_black)));
                        String thumbnailUrl = currentChannel.thumbnail;
                        // The background thumbnail is darkened by a color filter; with no
                        // thumbnail URL the background is cleared so an earlier channel's image
                        // does not remain.
                        if (thumbnailUrl != null && !thumbnailUrl.equals("")) {
                            Picasso.with(context).load(thumbnailUrl).transform(transformations)
                                    .into(thumbnailBackgroundImageView, null);
                        } else {
                            thumbnailBackgroundImageView.setImageDrawable(null);
                        }
                        AppUtils.loadImage(context, currentChannel.thumbnail, thumbnailImageView);
                        listView.addHeaderView(headerView, null, false);
                        View episodeHeaderView = LayoutInflater.from(context).inflate(R.layout.listview_episode_header, null);
                        AppUtils.bindChannelHeader(context, currentChannel, episodeHeaderView, 0);
                        listView.addHeaderView(episodeHeaderView, null, false);
                        listView.setDivider(context.getResources().getDrawable(R.drawable.listview_divider_light));
                        listView.setDividerHeight(AppUtils.dpToPx(context, 1));
                        listView.setAdapter(new EpisodeAdapter(context, currentChannel, episodeList, dialog));
                        ((TextView) dialogView.findViewById(R.id.dialog_negative_tv)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        episodeDialog = dialog;

                        // refresh the episode fragment list
                        EpisodeFragment episodeFragment = ((MainPage)context).episodeFragment;
                        // The episode fragment gets a copy of the list, so its adapter clear does
                        // not empty episodeList; the refresh spinner is stopped only if the
                        // fragment's views exist.
                        if (episodeFragment.adapter != null) {
                            EpisodeAdapter adapter = episodeFragment.adapter;
                            adapter.clear();
                            adapter.addAll(new ArrayList<>(episodeList));
                            adapter.notifyDataSetChanged();
                            episodeFragment.headerView.setVisibility(View.VISIBLE);
                        }
                        if (episodeFragment.mSwipeRefreshLayout != null) {
                            episodeFragment.mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    // The steps below prune the watched history, then choose the starting episode
                    // from the last-played record, the playFirstIfNotViewed rule and the episode
                    // that was asked for.
                    if (episodeList.size() != 0) {
                        String channelRef = currentChannel.ref;
                        JSONObject jsonLastPlayedInfo = PlaybackStore.getLastPlayed(context, channelRef);
                        int lastPlayedEpisodeIdx, lastPlayedEpisodeTime;
                        Context context = PlayerContainer.this.context;

                        // drop watched entries whose episodes are no longer in the list
                        try {
                            // Removes watched ids that are no longer in the list. The outer loop
                            // advances i only on a match, because a removal shifts names() down by
                            // one. With watched {a, b, x} and episodes [a, b]: a and b match (i
                            // becomes 2), and x reaches the last episode without a match and is
                            // removed, leaving length 2 and ending the loop.
                            JSONObject jsonHistory = new JSONObject(PreferenceStore.getEpisodeHistory(context));
                            if (jsonHistory.has(channelRef)) {
                                JSONObject jsonChannelHistory = jsonHistory.getJSONObject(channelRef);
                                JSONObject jsonChannelPlayed = jsonChannelHistory.getJSONObject("watched");
                                int i = 0;
                                while (jsonChannelPlayed.names() != null && i < jsonChannelPlayed.names().length()) {
                                    String playedEpisodeId = jsonChannelPlayed.names().getString(i);
                                    for (int j = 0; j < episodeList.size(); j++) {
                                        if (playedEpisodeId.equals(episodeList.get(j).id)) {
                                            i++;
                                            break;
                                        } else {
                                            if (j == episodeList.size() - 1) {
                                                jsonChannelPlayed.remove(playedEpisodeId);
                                            }
                                        }
                                    }
                                }
                                PreferenceStore.setEpisodeHistory(context, jsonHistory.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Without a record, the first episode starts at 0 s. A recorded id that is
                        // no longer in the list gives a negative index and also falls back to the
                        // first episode at 0 s.
                        if (jsonLastPlayedInfo == null) {
                            lastPlayedEpisodeIdx = 0;
                            lastPlayedEpisodeTime = 0;
                        } else {
                            lastPlayedEpisodeIdx = indexOfEpisode(episodeList, jsonLastPlayedInfo.optString("lastPlayedId"));
                            lastPlayedEpisodeTime = jsonLastPlayedInfo.optInt("lastPlayedTime", 0);
                            if (lastPlayedEpisodeIdx < 0) { // default play first episode
                                lastPlayedEpisodeIdx = 0;
                                lastPlayedEpisodeTime = 0;
                            }

                            // playFirstIfNotViewed comes from extras when present, else from
                            // oldest-on-top order. Example: an oldest-on-top channel last played
                            // at index 3 whose first episode is unwatched restarts at index 0 from
                            // 0 s.
                            boolean playFirstIfNotViewed;
                            boolean isOldestOnTop = currentChannel.order == 1;
                            if (currentChannel.extras.has("playFirstIfNotViewed"))
                                playFirstIfNotViewed = currentChannel.extras.optBoolean("playFirstIfNotViewed");
                            else
                                playFirstIfNotViewed = isOldestOnTop;
                            if (lastPlayedEpisodeIdx != 0 && playFirstIfNotViewed &&
                                    !PlaybackStore.isWatched(context, channelRef, episodeList.get(0).id)) {
                                lastPlayedEpisodeIdx = 0;
                                lastPlayedEpisodeTime = 0;
                            }
                        }
                        // A requested episode overrides the resume choice and starts from 0 s; a
                        // null ref gives −1 and an unknown one −2, and both fall back to the
                        // resume choice. Web channels load a page and start the heartbeat here,
                        // because their pages go through loadEpisode rather than onResume.
                        int initEpisodeIndex = indexOfEpisode(episodeList, initEpisodeRef);
                        if (currentChannel.type.equals("webChannel")) {
                            if (initEpisodeIndex < 0)
                                loadEpisode(episodeList.get(lastPlayedEpisodeIdx), true);
                            else
                                loadEpisode(episodeList.get(initEpisodeIndex), true);
                            heartbeatHandler.removeCallbacksAndMessages(null);
                            heartbeatHandler.post(heartbeatRunnable);
                        } else {
                            if (initEpisodeIndex < 0)
                                playEpisode(episodeList.get(lastPlayedEpisodeIdx), lastPlayedEpisodeTime);
                            else
                                playEpisode(episodeList.get(initEpisodeIndex), 0);
                        }
                    }
                }
            }

            // Any failed request shows the connection-failed message; the loading cover stays.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                super.onFailure(statusCode, headers, bytes, throwable);
                mErrorConnectionFailTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Does nothing unless active and playing. pause runs before currentEpisode changes, so the old
     * episode's position is saved first. If the chosen player's page has not loaded, only a
     * pending flag is set and onPlayerConnected replays the request later.
     */
    public final void playEpisode(Episode episode, int startTime) {
        if (isActive && isPlaying) {
            pause();

            currentEpisode = episode;
            episodeStartTime = startTime;
            ((MainPage) context).episodeFragment.refresh();

            if (playerType == YOUTUBE_PLAYER && !youTubePlayer.loaded) {
                youtubePending = true;
            } else if (playerType == VIMEO_PLAYER && !vimeoPlayer.loaded) {
                vimeoPending = true;
            } else if (playerType == FACEBOOK_PLAYER && !facebookPlayer.loaded) {
                facebookPending = true;
            } else if (playerType == LIVESTREAM_PLAYER && !livestreamPlayer.loaded) {
                livestreamPending = true;
            } else {
                // A real start resets the mid-roll tick count, enables ad refresh, clears any ad
                // and sets adState back to −1, so checkPrerollAd can decide again for this
                // episode.
                nativeAdTimer.tickCount = 0;
                lowCpmMidrollAd.setRefreshEnable(true);
                highCpmMidrollAd.setRefreshEnable(true);
                prerollAd.setRefreshEnable(true);
                hideAds();
                adState = -1;

                if (!loadingShown)
                    showLoading("");

                mFullScreenEpisodeNameTextView.setText(currentEpisode.title);

                Map<String, Object> params = new HashMap<>();
                params.put("id", currentEpisode.refId);
                params.put("source", currentChannel.source);
                params.put("fragment", getChannelListName());
                EventLogger.logEvent("action:videos_played", params);

                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("id", currentEpisode.refId);
                    jsonParam.put("startTime", startTime);
                    sendCommand("playVideo", jsonParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Used for web channels, which load a page URL instead of sending playVideo. The episode is
     * marked watched and saved as last played at 0 s right away, and historyEpisode is set so that
     * later pauses save against it. The loading cover and the controls hide after 3 s.
     */
    public final void loadEpisode(Episode episode, boolean isScheduled) {
        if (isActive) {
            if (!loadingShown)
                showLoading("");
            scheduleHideLoading();
            scheduleHideControls();

            pause();

            currentTimeSeconds = 0;
            currentEpisode = episode;
            historyEpisode = episode;
            PlaybackStore.markWatched(context, currentChannel.ref, currentEpisode.id);
            PlaybackStore.saveLastPlayed(context, currentChannel, currentEpisode, 0);

            ((MainPage) context).episodeFragment.refresh();

            mFullScreenEpisodeNameTextView.setText(episode.title);
            if (currentChannel.extras.optString("style").equals("embedded")) {
                webEmbeddedPlayer.loadUrl(episode.refId);
            } else {
                webFullscreenPlayer.loadUrl(episode.refId);
                // With more than one episode, a scheduled load opens the episode picker after 2.7
                // s. It is posted on episodePickerHandler, so playChannel and close cancel it.
                if (isScheduled && episodeList.size() > 1) {
                    episodePickerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!((Activity)context).isFinishing()) {
                                if (episodeDialog != null && !episodeDialog.isShowing())
                                    episodeDialog.show();
                            }
                        }
                    }, 2700);
                }
            }
        }
    }

    /**
     * Wraps around the list: with 5 channels, index 0 goes to (0 + 5 − 1) % 5 = 4. A channel that
     * reports a negative list index starts from the first channel.
     */
    public final void playPreviousChannel() {
        if (currentChannel != null && channelList != null && channelList.size() != 0) {
            int prevIndex = currentChannel.getListIndex();
            if (prevIndex < 0) { // channel not in the list: start from the first one
                prevIndex = 0;
            } else {
                prevIndex = (prevIndex + channelList.size() - 1) % channelList.size();
            }
            playChannel(channelList.get(prevIndex), null);
        }
    }

    /**
     * Wraps around the list: with 5 channels, index 4 goes to (4 + 1) % 5 = 0; a negative index
     * starts from the first channel.
     */
    public final void playNextChannel() {
        if (currentChannel != null && channelList != null && channelList.size() != 0) {
            int nextIndex = currentChannel.getListIndex();
            if (nextIndex < 0) {
                nextIndex = 0;
            } else {
                nextIndex = (nextIndex + 1) % channelList.size();
            }
            playChannel(channelList.get(nextIndex), null);
        }
    }

    /**
     * With no episodes, or nothing playing, the next channel starts. If the current episode is not
     * in the list, nothing happens. Oldest-on-top channels return to episode 0 while it is
     * unwatched; otherwise the index wraps, so with 3 episodes index 2 goes to 0.
     */
    public final void playNextEpisode() {
        if (episodeList.size() == 0 || currentChannel == null || currentEpisode == null) {
            AppUtils.showToast(context, context.getString(R.string.error_cant_play_channel), Toast.LENGTH_SHORT);
            playNextChannel();
        } else {
            int currentEpisodeIndex = indexOfEpisode(episodeList, currentEpisode.id);
            if (currentEpisodeIndex >= 0) {
                boolean isOldestOnTop = currentChannel.order == 1;
                int nextIndex;
                String channelRef = currentChannel.ref;
                if (isOldestOnTop && !PlaybackStore.isWatched(context, channelRef, episodeList.get(0).id)) {
                    nextIndex = 0;
                } else {
                    nextIndex = (currentEpisodeIndex + 1) % episodeList.size();
                }

                // The next episode is saved at 0 s once, then history writes are turned off.
                // Without that, the pause inside playEpisode would overwrite this entry with the
                // old episode's position. onResume turns the writes back on.
                if (shouldRecordHistory)
                    PlaybackStore.saveLastPlayed(context, currentChannel, episodeList.get(nextIndex), 0);
                shouldRecordHistory = false;

                playEpisode(episodeList.get(nextIndex), 0);
            }
        }
    }

    /**
     * Changes only the icon and the command; playbackActive follows when the player reports
     * through onResume.
     */
    public final void play() {
        AppUtils.setIcon(mPauseImageView, GoogleMaterial.Icon.gmd_pause);
        sendCommand("play", null);
    }

    /**
     * Saves the position against heartbeatChannel and historyEpisode (the last pair that really
     * started), not against the requested channel and episode. It also stops the mid-roll timer
     * and detaches the overlay and the touch blocker.
     */
    public final void pause() {
        if (shouldRecordHistory)
            PlaybackStore.saveLastPlayed(context, heartbeatChannel, historyEpisode, currentTimeSeconds);

        AppUtils.setIcon(mPauseImageView, GoogleMaterial.Icon.gmd_play_arrow);
        sendCommand("pause", null);

        nativeAdTimer.running = false;
        nativeAdTimer.handler.removeCallbacks(nativeAdTimer.tickRunnable);

        mPlayerRelativeLayout.removeView(overlayView);
        mPlayerRelativeLayout.removeView(touchBlocker);
    }

    /**
     * Acts only on a real change. Hiding also resets the pause state and the caption index, so the
     * next applyCaptions picks a caption again when captions are on. Showing fades the pause
     * button and time row back in.
     */
    public void setVideoShowing(boolean isShowing) {
        if (isShowing && !videoShowing) {
            videoShowing = true;
            AppUtils.fade(mPauseImageView, 300, 0f, 1f);
            AppUtils.fade(mTimeRelativeLayout, 300, 0f, 1f);
        } else if (!isShowing && videoShowing) {
            videoShowing = false;
            mPauseImageView.setVisibility(GONE);
            mTimeRelativeLayout.setVisibility(GONE);
            playbackActive = false;
            AppUtils.setIcon(mPauseImageView, GoogleMaterial.Icon.gmd_play_arrow);
            captionIndex = -1;
            mCaptionImageView.setVisibility(GONE);
        }
    }

    /**
     * Returns −1 for a null ref and −2 for a ref not in the list; callers test only for a negative
     * value.
     */
    private static int indexOfEpisode(List<Episode> list, String ref) {
        if (ref != null) {
            for (int i = 0; i < list.size(); i++) {
                if (ref.equals(list.get(i).id))
                    return i;
            }
            return -2;
        }
        return -1;
    }

    /**
     * Puts the YouTube page in cast mode (it stops playing and reporting) and hands the episode
     * to the cast receiver at the current time; sendCommand sends there while a session is
     * connected.
     */
    public final void startCasting() {
        // Requires the YouTube player, an episode and an open channel. The black screen covers the
        // local page, and sendCommand delivers the playVideo to the cast receiver at the current
        // second because the session is connected.
        if (youTubePlayer != null && playerType == YOUTUBE_PLAYER && currentEpisode != null && isPlaying) {
            youTubePlayer.loadUrl("javascript:enterCastingMode();");
            mBlackScreenRelativeLayout.setVisibility(View.VISIBLE);
            try {
                sendCommand("playVideo", new JSONObject().put("id", currentEpisode.refId)
                        .put("startTime", currentTimeSeconds));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves casting mode on the local page and restores its touch handling. If a channel is still
     * open, it shows loading and restarts the episode at the last known second; sendCommand routes
     * to the cast session only while one is connected, otherwise to the local page.
     */
    public final void stopCasting() {
        if (youTubePlayer != null && currentEpisode != null) {
            EventLogger.log("action:stopCasting");
            youTubePlayer.loadUrl("javascript:leaveCastingMode();");

            youTubePlayer.setDefaultOnTouchListener();
            mBlackScreenRelativeLayout.setVisibility(View.GONE);

            if (isPlaying) {
                showLoading("");
                playbackActive = true;
                AppUtils.setIcon(mPauseImageView, GoogleMaterial.Icon.gmd_pause);

                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("id", currentEpisode.refId);
                    jsonParam.put("startTime", currentTimeSeconds);
                    sendCommand("playVideo", jsonParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the player matching the channel's source is checked, and only when it had a pending
     * request and now reports loaded. It is then made active and the pending episode is replayed
     * at episodeStartTime; the pending flag itself is cleared later, by onResume.
     */
    public final void onPlayerConnected() {
        if (isActive && isPlaying) {
            if (currentChannel.source.equals("youtube")) {
                if (youtubePending && youTubePlayer.loaded) {
                    switchPlayer(YOUTUBE_PLAYER);
                    if (currentEpisode != null)
                        playEpisode(currentEpisode, episodeStartTime);
                }
            } else if (currentChannel.source.equals("vimeo")) {
                if (vimeoPending && vimeoPlayer.loaded) {
                    switchPlayer(VIMEO_PLAYER);
                    if (currentEpisode != null)
                        playEpisode(currentEpisode, episodeStartTime);
                }
            } else if (currentChannel.source.equals("facebook")) {
                if (facebookPending && facebookPlayer.loaded) {
                    switchPlayer(FACEBOOK_PLAYER);
                    if (currentEpisode != null)
                        playEpisode(currentEpisode, episodeStartTime);
                }
            } else if (currentChannel.source.equals("livestream")) {
                if (livestreamPending && livestreamPlayer.loaded) {
                    switchPlayer(LIVESTREAM_PLAYER);
                    if (currentEpisode != null)
                        playEpisode(currentEpisode, episodeStartTime);
                }
            }
        }
    }

    /**
     * The YouTube player gets no preroll here, only the 3 s loading hide. Vimeo and Livestream
     * decide once per episode (adState −1). An ad shows only if more than 2 × 60 × 1000 ms have
     * passed since the last one, preferring instream over native; otherwise adState becomes 3.
     * Example: a last ad 90 s ago is 90 000 < 120 000, so no preroll.
     */
    public final void checkPrerollAd() {
        if (playerType == YOUTUBE_PLAYER) {
            scheduleHideLoading();
        } else if (playerType == VIMEO_PLAYER || playerType == LIVESTREAM_PLAYER) {
            if (adState == -1) {
                long timeNow = System.currentTimeMillis();
                long lastAdTime = PreferenceStore.getLastAdTime(context);
                if (timeNow - lastAdTime > 2 * 60 * 1000) {
                    Map<String, Object> params = new HashMap<>();
                    if (currentChannel != null && currentChannel.source.equals("vimeo"))
                        params.put("source", "vimeo");
                    else if (currentChannel != null && currentChannel.source.equals("livestream"))
                        params.put("source", "livestream");
                    else
                        params.put("source", "undefined");

                    if (instreamAd.adLoaded) {
                        showAd(1);
                        params.put("format", "instream");
                        EventLogger.logEvent("ad:pre-roll", params);
                    } else if (prerollAd.isLoaded) {
                        showAd(6);
                        params.put("format", "native");
                        EventLogger.logEvent("ad:pre-roll", params);
                    } else {
                        adState = 3;
                    }
                } else {
                    adState = 3;
                }
            }
        }
    }

    public final void onResume() {
        // A start report during an ad (adState 2), or while inactive or closed, is answered with
        // pause, so the video cannot play under an ad or after close.
        if (isActive && isPlaying && adState != 2) {
            if (playerListener != null) {
                playerListener.onResume();
            }

            // The gesture guide appears once per install for every player except Livestream, and a
            // tap dismisses it.
            if (playerType != LIVESTREAM_PLAYER &&
                    !GuideSettings.isControlGuideShown(context)) {
                GuideSettings.setControlGuideShown(context, true);
                mControlGuideRelativeLayout.setVisibility(View.VISIBLE);
                mControlGuideRelativeLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mControlGuideRelativeLayout.setVisibility(View.GONE);
                    }
                });
            }

            // The native ad timer runs only for the Vimeo and Livestream players. pause stops it
            // again.
            if (playerType == VIMEO_PLAYER || playerType == LIVESTREAM_PLAYER) {
                nativeAdTimer.running = true;
                nativeAdTimer.handler.removeCallbacks(nativeAdTimer.tickRunnable);
                nativeAdTimer.handler.post(nativeAdTimer.tickRunnable);
            }

            // Playback has really started, so the pending flags and the failure count are cleared.
            // onPlaybackError counts retries from here.
            youtubePending = false;
            vimeoPending = false;
            facebookPending = false;
            livestreamPending = false;
            retryCount = 0;

            // From here on, pause and onPause save history against what actually started, not
            // what was only requested.
            heartbeatChannel = currentChannel;
            historyEpisode = currentEpisode;
            allowTimeUpdate = true;
            shouldRecordHistory = true;
            playbackActive = true;
            AppUtils.setIcon(mPauseImageView, GoogleMaterial.Icon.gmd_pause);
            setVideoShowing(true);

            if (controlsVisible) {
                hideControls();
            }
            if (loadingShown) {
                hideLoading();
            }

            // History, the notification and the heartbeat need both a channel and an episode. A
            // channel with no started episode skips all three.
            if (heartbeatChannel != null && historyEpisode != null) {
                String channelRef = heartbeatChannel.ref;
                PlaybackStore.markWatched(context, channelRef, historyEpisode.id);

                if (serviceBound) {
                    // show or update the now-playing notification
                    String title = historyEpisode.title;
                    // The same id, 415, is the request code of the open-app intent and the
                    // notification id. The first start promotes the service to foreground; later
                    // starts replace the notification so that it shows the new title.
                    PendingIntent contentIntent = PendingIntent.getActivity(nowPlayingService, 415,
                            new Intent(nowPlayingService, MainPage.class), PendingIntent.FLAG_CANCEL_CURRENT);
                    Notification notification = new NotificationCompat.Builder(nowPlayingService)
                            .setSmallIcon(AppUtils.getNotificationIcon())
                            .setColor(nowPlayingService.getResources().getColor(R.color.freetv_blue))
                            .setContentTitle(nowPlayingService.getString(R.string.app_name) + " - "
                                    + nowPlayingService.getString(R.string.now_playing_msg))
                            .setContentText(title)
                            .setContentIntent(contentIntent)
                            .build();
                    if (!nowPlayingService.isForeground) {
                        nowPlayingService.isForeground = true;
                        nowPlayingService.startForeground(415, notification);
                    } else {
                        ((NotificationManager) nowPlayingService.getSystemService(Context.NOTIFICATION_SERVICE))
                                .notify(415, notification);
                    }
                }

                if (!heartbeatStarted) {
                    heartbeatStarted = true;
                    Analytics.logChannelEvent(context, "channelStart", heartbeatChannel);
                    if (heartbeatHandler != null) {
                        heartbeatHandler.removeCallbacks(heartbeatRunnable);
                        heartbeatHandler.post(heartbeatRunnable);
                    }
                }
            }
        } else {
            pause();
        }
    }

    public final void onPause() {
        // The listener and playbackActive update only while active. The icon, the controls, the HD
        // hint and the history and heartbeat updates below run on every pause report.
        if (isActive) {
            playbackActive = false;
            if (playerListener != null) {
                playerListener.onPause();
            }
        }

        AppUtils.setIcon(mPauseImageView, GoogleMaterial.Icon.gmd_play_arrow);
        showControls();

        if (mHDTextView.getVisibility() == VISIBLE)
            ((MainPage) context).showHint(2, true);

        if (heartbeatChannel != null && historyEpisode != null) {
            if (shouldRecordHistory)
                PlaybackStore.saveLastPlayed(context, heartbeatChannel, historyEpisode, currentTimeSeconds);
            // Ends the heartbeat started in onResume, so each channelStart is followed by one
            // channelEnd before the next start.
            if (heartbeatStarted) {
                heartbeatStarted = false;
                Analytics.logChannelEvent(context, "channelEnd", heartbeatChannel);

                if (heartbeatHandler != null)
                    heartbeatHandler.removeCallbacks(heartbeatRunnable);
            }
        }
    }

    public final void onPlaybackError(boolean allowError) {
        // The failed episode is marked watched, so the oldest-first and playFirstIfNotViewed rules
        // do not keep returning to it.
        if (currentChannel != null && currentEpisode != null)
            PlaybackStore.markWatched(context, currentChannel.ref, currentEpisode.id);

        retryCount++;
        // Switches channel when there is only one episode, when allowError is false, or on the
        // fifth failure in a row without an onResume between them (retryCount > 4). Otherwise it
        // tries the next episode. The count is reset whenever it switches channel.
        if (episodeList == null ||
                episodeList.size() == 1 ||
                retryCount > 4 ||
                !allowError) {
            retryCount = 0;
            AppUtils.showToast(context, context.getString(R.string.error_cant_play_channel), Toast.LENGTH_SHORT);
            playNextChannel();
        } else {
            AppUtils.showToast(context, context.getString(R.string.error_cant_play_video), Toast.LENGTH_SHORT);
            playNextEpisode();
        }
    }

    /**
     * Entries missing displayName or languageCode are dropped. With captions off, "off" is sent
     * explicitly. With captions on and nothing chosen, a language is picked below, if any entry
     * is left. With a choice already made, nothing is resent.
     */
    public final void applyCaptions(JSONArray jsonCaptions) {
        // The list is rebuilt from scratch each time. An empty array hides the caption button and
        // sends nothing; a JSON error also hides it.
        try {
            captionList.clear();
            if (jsonCaptions.length() == 0) {
                mCaptionImageView.setVisibility(GONE);
            } else {
                AppUtils.fade(mCaptionImageView, 300, 0f, 1f);
                for (int i = 0; i < jsonCaptions.length(); i++) {
                    JSONObject jsonCaption = jsonCaptions.getJSONObject(i);
                    String displayName = jsonCaption.optString("displayName", "");
                    String languageCode = jsonCaption.optString("languageCode", "");
                    if (!displayName.equals("") && !languageCode.equals("")) {
                        captionList.add(new Caption(displayName, languageCode));
                    }
                }
                // The language is matched in this order: the device's language, then English, then
                // the first caption in the list.
                if (!captionEnabled) {
                    setCaption(-1);
                } else if (captionEnabled && captionIndex == -1 && !captionList.isEmpty()) {
                    // prefer the system language, then English, then the first caption
                    String systemLanguageCode = Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault());
                    for (int i = 0; i < captionList.size(); i++) {
                        if (captionList.get(i).matchesLanguage(systemLanguageCode)) {
                            setCaption(i);
                            return;
                        }
                    }
                    for (int i = 0; i < captionList.size(); i++) {
                        if (captionList.get(i).matchesLanguage("en")) {
                            setCaption(i);
                            return;
                        }
                    }
                    setCaption(0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mCaptionImageView.setVisibility(GONE);
        }
    }

    /**
     * index must be −1 or a valid position in captionList. −1 turns captions off with a white icon
     * and an empty language code, which sendCommand turns into a disable call. Any other index
     * turns them on with a blue icon. captionEnabled is stored, so the choice carries over to the
     * next video.
     */
    public void setCaption(int index) {
        try {
            captionIndex = index;
            JSONObject jsonParam = new JSONObject();
            if (index == -1) {
                captionEnabled = false;
                AppUtils.setTint(mCaptionImageView, getResources().getColor(R.color.white));
                jsonParam.put("languageCode", "");
            } else {
                captionEnabled = true;
                AppUtils.setTint(mCaptionImageView, getResources().getColor(R.color.freetv_blue));
                jsonParam.put("languageCode", captionList.get(index).languageCode);
            }
            sendCommand("setCaption", jsonParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports that arrive during a drag or a swipe seek are dropped, so the thumb does not jump
     * back under the finger.
     */
    public final void setTimeElapsed(int timeSeconds) {
        if (allowTimeUpdate)
            currentTimeSeconds = timeSeconds;
    }

    /**
     * The seek bar works in whole seconds. A zero duration makes the controls ticker show "LIVE"
     * with a disabled bar.
     */
    public final void setDuration(int durationSeconds) {
        this.durationSeconds = durationSeconds;
        mTimeSeekBar.setMax(durationSeconds);
    }

    /**
     * Recreates any missing player first, so no branch below meets a null. Commands are routed by
     * playerType, and each player handles its own subset; a command that player does not know is
     * ignored. play and pause may pass a null jsonParam, but the commands that read parameters
     * need one.
     */
    public final void sendCommand(String command, JSONObject jsonParam) {
        if (youTubePlayer == null)
            preparePlayer(YOUTUBE_PLAYER);
        if (vimeoPlayer == null)
            preparePlayer(VIMEO_PLAYER);
        if (facebookPlayer == null)
            preparePlayer(FACEBOOK_PLAYER);
        if (livestreamPlayer == null)
            preparePlayer(LIVESTREAM_PLAYER);
        if (webEmbeddedPlayer == null)
            preparePlayer(WEB_EMBEDDED_PLAYER);
        if (webFullscreenPlayer == null)
            preparePlayer(WEB_FULLSCREEN_PLAYER);

        String function = "";
        if (playerType == YOUTUBE_PLAYER) {
            // While a cast session is connected, YouTube commands become function strings sent on
            // the message channel's namespace. Without a message channel they are dropped.
            // getCaptionOption exists only on this path; send failures are only printed.
            if (castController != null && castController.isConnected()) {
                if (castController.messageChannel == null) {
                    return;
                }

                if (command.equals("playVideo")) {
                    function = "javascript:loadVideoById(" +
                            toJsString(jsonParam.optString("id", "")) + "," + String.valueOf(jsonParam.optInt("startTime", 0)) + ")";
                } else if (command.equals("setQuality")) {
                    if (jsonParam.optBoolean("isHD", false)) {
                        function = "javascript:setQuality(" +
                                jsonParam.optInt("resolution", 0) + ", true)";
                    } else {
                        function = "javascript:setQuality(" +
                                jsonParam.optInt("resolution", 0) + ", false)";
                    }
                } else if (command.equals("seekTo")) {
                    function = "javascript:seekTo(" +
                            jsonParam.optInt("time", 0) + ")";
                } else if (command.equals("play")) {
                    function = "javascript:playVideo()";
                } else if (command.equals("pause")) {
                    function = "javascript:pauseVideo()";
                } else if (command.equals("getCaptionOption")) {
                    function = "javascript:getCaptionOption()";
                } else if (command.equals("setCaption")) {
                    String languageCode = jsonParam.optString("languageCode", "");
                    if (languageCode.equals("")) {
                        function = "javascript: setCaption(false, null)";
                    } else {
                        function = "javascript: setCaption(true, " + toJsString(languageCode) + ")";
                    }
                }

                if (!function.equals("")) {
                    try {
                        castController.castSession.sendMessage(castController.messageChannel.namespace, function);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Local YouTube commands call the page's remotePage object; checkConnection exists
                // only on this path.
                if (command.equals("playVideo")) {
                    youTubePlayer.loadUrl("javascript:remotePage.loadVideoById(" +
                            toJsString(jsonParam.optString("id", "")) + "," + String.valueOf(jsonParam.optInt("startTime", 0)) + ")");
                } else if (command.equals("setQuality")) {
                    if (jsonParam.optBoolean("isHD", false)) {
                        youTubePlayer.loadUrl("javascript:remotePage.setQuality(" +
                                jsonParam.optInt("resolution", 0) + ", true)");
                    } else {
                        youTubePlayer.loadUrl("javascript:remotePage.setQuality(" +
                                jsonParam.optInt("resolution", 0) + ", false)");
                    }
                } else if (command.equals("seekTo")) {
                    youTubePlayer.loadUrl("javascript:remotePage.seekTo(" +
                            jsonParam.optInt("time", 0) + ")");
                } else if (command.equals("play")) {
                    youTubePlayer.loadUrl("javascript:remotePage.playVideo()");
                } else if (command.equals("pause")) {
                    youTubePlayer.loadUrl("javascript:remotePage.pauseVideo()");
                } else if (command.equals("setCaption")) {
                    String languageCode = jsonParam.optString("languageCode", "");
                    if (languageCode.equals("")) {
                        youTubePlayer.loadUrl("javascript:remotePage.setCaption(false, null)");
                    } else {
                        youTubePlayer.loadUrl("javascript:remotePage.setCaption(true, " + toJsString(languageCode) + ")");
                    }
                } else if (command.equals("checkConnection")) {
                    youTubePlayer.loadUrl("javascript:remotePage.checkPlayerConnection()");
                }
            }
        } else if (playerType == VIMEO_PLAYER) {
            // The Vimeo and Facebook players take play, pause, seek and connection checks but
            // ignore quality and caption commands.
            if (command.equals("playVideo")) {
                vimeoPlayer.loadUrl("javascript:loadVideo(" +
                        toJsString(jsonParam.optString("id", "")) + "," + String.valueOf(jsonParam.optInt("startTime", 0)) + ")");
            } else if (command.equals("seekTo")) {
                vimeoPlayer.loadUrl("javascript:setCurrentTime(" +
                        jsonParam.optInt("time", 0) + ")");
            } else if (command.equals("play")) {
                vimeoPlayer.loadUrl("javascript:play()");
            } else if (command.equals("pause")) {
                vimeoPlayer.loadUrl("javascript:pause()");
            } else if (command.equals("checkConnection")) {
                vimeoPlayer.loadUrl("javascript:checkConnection()");
            }
        } else if (playerType == FACEBOOK_PLAYER) {
            if (command.equals("playVideo")) {
                facebookPlayer.loadUrl("javascript:remotePage.loadVideo(" +
                        toJsString(jsonParam.optString("id", "")) + "," + String.valueOf(jsonParam.optInt("startTime", 0)) + ")");
            } else if (command.equals("seekTo")) {
                facebookPlayer.loadUrl("javascript:remotePage.setCurrentTime(" +
                        jsonParam.optInt("time", 0) + ")");
            } else if (command.equals("play")) {
                facebookPlayer.loadUrl("javascript:remotePage.play()");
            } else if (command.equals("pause")) {
                facebookPlayer.loadUrl("javascript:remotePage.pause()");
            } else if (command.equals("checkConnection")) {
                facebookPlayer.loadUrl("javascript:remotePage.checkConnection()");
            }
        } else if (playerType == LIVESTREAM_PLAYER) {
            // The Livestream player loads by id alone, ignoring startTime, and takes only play and
            // pause besides.
            if (command.equals("playVideo")) {
                livestreamPlayer.loadUrl("javascript:loadVideo(" +
                        toJsString(jsonParam.optString("id", "")) + ")");
            } else if (command.equals("play")) {
                livestreamPlayer.loadUrl("javascript:play()");
            } else if (command.equals("pause")) {
                livestreamPlayer.loadUrl("javascript:pause()");
            }
        } else if (playerType == WEB_EMBEDDED_PLAYER) {
            webEmbeddedPlayer.handleCommand(command);
        } else if (playerType == WEB_FULLSCREEN_PLAYER) {
            webFullscreenPlayer.handleCommand(command);
        }
    }

    private static String toJsString(String value) {
        // JavaScript string literal; '%' is escaped so javascript: URL decoding keeps the value intact
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * Exactly one player communicates at a time. The chosen one gets startCommunicate, or a user
     * agent for the web players. All others get stopCommunicate or reset. Casting is enabled only
     * for YouTube, and every other player ends any cast session. In portrait the container is
     * resized, since the fullscreen web player uses the taller webFullscreenPortraitHeight.
     */
    private void switchPlayer(int type) {
        // playerType is set first; the rest of this method and every later sendCommand rely on it.
        playerType = type;
        if (playerType == YOUTUBE_PLAYER) {
            if (castController != null)
                castController.setEnabled(true);
            youTubePlayer.loadUrl("javascript:remotePage.startCommunicate()");
            youTubePlayer.bringToFront();
            mHDTextView.setVisibility(View.VISIBLE);
            mRefreshImageView.setVisibility(GONE);
        } else {
            youTubePlayer.loadUrl("javascript:remotePage.stopCommunicate()");
        }
        if (playerType == VIMEO_PLAYER) {
            if (castController != null) {
                castController.endSession();
                castController.setEnabled(false);
            }
            vimeoPlayer.loadUrl("javascript:startCommunicate()");
            vimeoPlayer.bringToFront();
            mHDTextView.setVisibility(View.GONE);
            mRefreshImageView.setVisibility(GONE);
            mCaptionImageView.setVisibility(GONE);
        } else {
            vimeoPlayer.loadUrl("javascript:stopCommunicate()");
        }
        if (playerType == FACEBOOK_PLAYER) {
            if (castController != null) {
                castController.endSession();
                castController.setEnabled(false);
            }
            facebookPlayer.loadUrl("javascript:remotePage.startCommunicate()");
            facebookPlayer.bringToFront();
            mHDTextView.setVisibility(View.GONE);
            mRefreshImageView.setVisibility(GONE);
            mCaptionImageView.setVisibility(GONE);
        } else {
            facebookPlayer.loadUrl("javascript:remotePage.stopCommunicate()");
        }
        if (playerType == LIVESTREAM_PLAYER) {
            if (castController != null) {
                castController.endSession();
                castController.setEnabled(false);
            }
            livestreamPlayer.loadUrl("javascript:startCommunicate()");
            livestreamPlayer.bringToFront();
            mHDTextView.setVisibility(View.GONE);
            mRefreshImageView.setVisibility(GONE);
            mCaptionImageView.setVisibility(GONE);
        } else {
            livestreamPlayer.loadUrl("javascript:stopCommunicate()");
        }
        if (playerType == WEB_EMBEDDED_PLAYER) {
            if (castController != null) {
                castController.endSession();
                castController.setEnabled(false);
            }
            webEmbeddedPlayer.bringToFront();
            mHDTextView.setVisibility(View.GONE);
            mRefreshImageView.setVisibility(VISIBLE);
            mCaptionImageView.setVisibility(GONE);
            // The web players use the "android" value of the channel's userAgent extra when it is
            // present and non-empty; otherwise they load their own default.
            JSONObject jsonUserAgent = currentChannel.extras.optJSONObject("userAgent");
            if (jsonUserAgent != null) {
                String androidUserAgent = jsonUserAgent.optString("android");
                if (!androidUserAgent.equals("")) {
                    webEmbeddedPlayer.setUserAgent(androidUserAgent);
                } else {
                    webEmbeddedPlayer.loadUserAgent();
                }
            } else {
                webEmbeddedPlayer.loadUserAgent();
            }
        } else {
            webEmbeddedPlayer.reset();
        }
        if (playerType == WEB_FULLSCREEN_PLAYER) {
            if (castController != null) {
                castController.endSession();
                castController.setEnabled(false);
            }
            webFullscreenPlayer.bringToFront();
            mHDTextView.setVisibility(View.GONE);
            mRefreshImageView.setVisibility(VISIBLE);
            mCaptionImageView.setVisibility(GONE);
            JSONObject jsonUserAgent = currentChannel.extras.optJSONObject("userAgent");
            if (jsonUserAgent != null) {
                String androidUserAgent = jsonUserAgent.optString("android");
                if (!androidUserAgent.equals("")) {
                    webFullscreenPlayer.setUserAgent(androidUserAgent);
                } else {
                    webFullscreenPlayer.loadUserAgent();
                }
            } else {
                webFullscreenPlayer.loadUserAgent();
            }
        } else {
            webFullscreenPlayer.reset();
        }
        // Only portrait needs resizing here, because the two portrait heights differ between the
        // fullscreen web player and the rest, while landscape sizes are the same for every player.
        // The listener is told to expand only for a playing fullscreen web player.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int height = playerType == WEB_FULLSCREEN_PLAYER ? webFullscreenPortraitHeight : portraitVideoHeight;
            RelativeLayout.LayoutParams portraitContainerLayoutParams =
                    (RelativeLayout.LayoutParams)mPlayerContainer.getLayoutParams();
            portraitContainerLayoutParams.width = portraitWidth;
            portraitContainerLayoutParams.height = height + portraitBarHeight * 2;
            mPlayerContainer.setLayoutParams(portraitContainerLayoutParams);

            RelativeLayout.LayoutParams portraitPlayerLayoutParams =
                    (RelativeLayout.LayoutParams)mPlayerRelativeLayout.getLayoutParams();
            portraitPlayerLayoutParams.width = portraitWidth;
            portraitPlayerLayoutParams.height = height;
            mPlayerRelativeLayout.setLayoutParams(portraitPlayerLayoutParams);

            mPlayerRelativeLayout.setShrinkRatio(1);
            mPlayerRelativeLayout.clearAnimation();

            if (playerListener != null) {
                if (isPlaying && playerType == WEB_FULLSCREEN_PLAYER)
                    playerListener.onExpand();
                else
                    playerListener.onCollapse();
            }
        }
    }

    /**
     * Clears every pending heartbeat post, including the one already queued for the next minute.
     */
    private void stopHeartbeat() {
        heartbeatHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Restarts the 3 s countdown on each call, so repeated interaction keeps pushing the hide
     * back.
     */
    final void scheduleHideControls() {
        hideControlsHandler.removeCallbacks(hideControlsRunnable);
        hideControlsHandler.postDelayed(hideControlsRunnable, 3000);
    }

    private void cancelHideControls() {
        hideControlsHandler.removeCallbacks(hideControlsRunnable);
    }

    /**
     * Controls stay visible while a cast session is connected and while an ad is on screen. In
     * landscape the video returns from shrinkRatio to full size. The time ticker stops along with
     * the fade-out.
     */
    private void hideControls() {
        if (castController == null || !castController.isConnected()) {
            if (adState != 2) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mPlayerRelativeLayout.getShrinkRatio() < 1f) {
                        mPlayerRelativeLayout.setShrinkRatio(1);
                        AppUtils.animateScale(mPlayerRelativeLayout, shrinkRatio, 1f, shrinkRatio, 1f);
                    }
                    AppUtils.fade(mFullScreenChannelController, 300, 1f, 0f);
                }
                AppUtils.fade(mTopPanel, 300, 1f, 0f);
                AppUtils.fade(mBottomPanel, 300, 1f, 0f);
                controlsHandler.removeCallbacks(controlsRunnable);
                controlsVisible = false;
            }
        }
    }

    /**
     * Cancels any pending auto-hide but does not schedule a new one; callers that want the
     * controls to hide again call scheduleHideControls. Does nothing if the controls are already
     * shown.
     */
    final public void showControls() {
        cancelHideControls();
        if (!controlsVisible) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (playerType == WEB_FULLSCREEN_PLAYER && !isOverlayShown()) {
                    mPlayerRelativeLayout.setShrinkRatio(1);
                    mPlayerRelativeLayout.clearAnimation();
                } else {
                    mPlayerRelativeLayout.setShrinkRatio(shrinkRatio);
                    AppUtils.animateScale(mPlayerRelativeLayout, 1f, shrinkRatio, 1f, shrinkRatio);
                }
                AppUtils.fade(mFullScreenChannelController, 300, 0f, 1f);
            }
            AppUtils.fade(mTopPanel, 300, 0f, 1f);
            AppUtils.fade(mBottomPanel, 300, 0f, 1f);
            controlsHandler.removeCallbacks(controlsRunnable);
            controlsHandler.post(controlsRunnable);

            controlsVisible = true;
        }
    }

    /**
     * Unlike showControls, it runs even if the controls are already marked visible. It cancels
     * fades in flight, so a fade-out cannot finish after this and leave the panels hidden, and it
     * hides the ad timer row, which showAd fades in again for ad types that have one.
     */
    final public void showControlsNow() {
        cancelHideControls();

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (playerType == WEB_FULLSCREEN_PLAYER && !isOverlayShown()) {
                mPlayerRelativeLayout.setShrinkRatio(1);
                mPlayerRelativeLayout.clearAnimation();
            } else {
                mPlayerRelativeLayout.setShrinkRatio(shrinkRatio);
                AppUtils.animateScale(mPlayerRelativeLayout, 1f, shrinkRatio, 1f, shrinkRatio);
            }
            mFullScreenChannelController.setVisibility(View.VISIBLE);
            mFullScreenChannelController.setAlpha(1f);
        }

        mAdProgressBar.setVisibility(View.GONE);
        mAdTimeRelativeLayout.setVisibility(View.GONE);

        mTopPanel.animate().cancel();
        mTopPanel.setVisibility(View.VISIBLE);
        mTopPanel.setAlpha(1f);
        mBottomPanel.animate().cancel();
        mBottomPanel.setVisibility(View.VISIBLE);
        mBottomPanel.setAlpha(1f);

        controlsHandler.removeCallbacks(controlsRunnable);
        controlsHandler.post(controlsRunnable);

        controlsVisible = true;
    }

    /**
     * Restarts a 3 s timer that fades out the loading cover.
     */
    private void scheduleHideLoading() {
        loadingHandler.removeCallbacks(hideLoadingRunnable);
        loadingHandler.postDelayed(hideLoadingRunnable, 3000);
    }

    private void cancelHideLoading() {
        loadingHandler.removeCallbacks(hideLoadingRunnable);
    }

    /**
     * Cancels the pending timer so that a scheduled hide does not fire again after this one.
     */
    private void hideLoading() {
        cancelHideLoading();

        AppUtils.fade(mLoadingRelativeLayout, 500, 1f, 0f);
        loadingShown = false;
    }

    /**
     * Showing the loading cover also hides the video and forces the controls on, so the user can
     * act while the player loads. An empty name clears the text while the channel title stays in
     * the info row.
     */
    public final void showLoading(String channelName) {
        cancelHideLoading();

        mLoadingTextView.setText(channelName);
        mLoadingRelativeLayout.setVisibility(View.VISIBLE);
        mLoadingRelativeLayout.setAlpha(1f);
        loadingShown = true;
        setVideoShowing(false);
        showControlsNow();

        if (currentChannel != null) {
            mChannelNameTextView.setText(currentChannel.name);

            mFullScreenEpisodeNameTextView.setText("...");
            mFullScreenChannelNameTextView.setText(currentChannel.name);
        }
    }

    /**
     * adState 3 marks ads as finished, so the countdown and checkPrerollAd leave it alone. All ad
     * views are hidden, the instream ad counts as viewed only after more than 10 000 ms on screen,
     * and both interstitials are dismissed.
     */
    final void hideAds() {
        adState = 3;

        adHandler.removeCallbacks(adRunnable);
        AppUtils.fade(mAdTimeRelativeLayout, 300, 1f, 0f);
        mAdProgressBar.setVisibility(View.GONE);

        lowCpmMidrollAd.setVisibility(View.GONE);
        highCpmMidrollAd.setVisibility(View.GONE);
        prerollAd.setVisibility(View.GONE);
        instreamAd.setVisibility(View.GONE);
        InstreamAdView instreamAdView = instreamAd;
        if (instreamAdView.isShowing) {
            // count it as a view only after ten seconds on screen
            if (System.currentTimeMillis() - instreamAdView.lastAdTime > 10000L) {
                Analytics.logAdEvent(instreamAdView.context, "video_view",
                        ((MainPage) instreamAdView.context).playerContainer.getPlayingChannel(), instreamAdView.requestParams);
            }
            instreamAdView.finish();
        }
        interstitialPortraitAd.dismiss();
        interstitialLandscapeAd.dismiss();

        // showLoading sets the fullscreen title to "...", so the episode title is written back
        // after it.
        if (!loadingShown) {
            showLoading("");
        }
        if (currentEpisode != null) {
            mFullScreenEpisodeNameTextView.setText(currentEpisode.title);
        }

        // A playing channel keeps the screen on until close.
        if (!isPlaying)
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Types are 1 instream, 2 portrait interstitial, 3 landscape interstitial, 4 low-CPM midroll,
     * 5 high-CPM midroll and 6 preroll. The video is paused, and the time is stored for the
     * 2-minute minimum between ads in checkPrerollAd.
     */
    final void showAd(int type) {
        // adState 2 is set before pause and the other steps, so onResume and hideControls already
        // see an ad on screen. Native types start a countdown of getAdTime × 10 ticks (20 s gives
        // 200) with skip after 5 s. The instream ad has no timer or skip and ends through its own
        // listener. Interstitials only show.
        adState = 2;
        adType = type;
        pause();
        setVideoShowing(false);
        showControlsNow();

        if (type == 4) {
            lowCpmMidrollAd.bringToFront();
            lowCpmMidrollAd.show();
            adActive = true;
            adSecondsLeft = lowCpmMidrollAd.getAdTime();
            mAdProgressBar.setMax(adSecondsLeft * adTicksPerSecond);
            mAdProgressBar.setProgress(0);
            mAdProgressBar.setVisibility(View.VISIBLE);
            adSkipCountdown = 5 * adTicksPerSecond;
            mAdSkipTextView.setVisibility(View.GONE);
            adHandler.removeCallbacks(adRunnable);
            adHandler.post(adRunnable);
            AppUtils.fade(mAdTimeRelativeLayout, 300, 0f, 1f);
            if (loadingShown)
                hideLoading();
        } else if (type == 5) {
            highCpmMidrollAd.bringToFront();
            highCpmMidrollAd.show();
            adActive = true;
            adSecondsLeft = highCpmMidrollAd.getAdTime();
            mAdProgressBar.setMax(adSecondsLeft * adTicksPerSecond);
            mAdProgressBar.setProgress(0);
            mAdProgressBar.setVisibility(View.VISIBLE);
            adSkipCountdown = 5 * adTicksPerSecond;
            mAdSkipTextView.setVisibility(View.GONE);
            adHandler.removeCallbacks(adRunnable);
            adHandler.post(adRunnable);
            AppUtils.fade(mAdTimeRelativeLayout, 300, 0f, 1f);
            if (loadingShown)
                hideLoading();
        } else if (type == 6) {
            prerollAd.bringToFront();
            prerollAd.show();
            adActive = true;
            adSecondsLeft = prerollAd.getAdTime();
            mAdProgressBar.setMax(adSecondsLeft * adTicksPerSecond);
            mAdProgressBar.setProgress(0);
            mAdProgressBar.setVisibility(View.VISIBLE);
            adSkipCountdown = 5 * adTicksPerSecond;
            mAdSkipTextView.setVisibility(View.GONE);
            adHandler.removeCallbacks(adRunnable);
            adHandler.post(adRunnable);
            AppUtils.fade(mAdTimeRelativeLayout, 300, 0f, 1f);
            if (loadingShown)
                hideLoading();
        } else if (type == 1) {
            instreamAd.setVisibility(View.VISIBLE);
            instreamAd.bringToFront();
            InstreamAdView instreamAdView = instreamAd;
            if (instreamAdView.adLoaded) {
                instreamAdView.isShowing = true;
                instreamAdView.adView.show();
                Analytics.logAdEvent(instreamAdView.context, "impression",
                        ((MainPage) instreamAdView.context).playerContainer.getPlayingChannel(), instreamAdView.requestParams);
                instreamAdView.lastAdTime = System.currentTimeMillis();
            }
            mAdTimeTextView.setText("");
            mAdSkipTextView.setVisibility(View.GONE);
            AppUtils.fade(mAdTimeRelativeLayout, 300, 0f, 1f);
            if (loadingShown)
                hideLoading();
        } else if (type == 2) {
            interstitialPortraitAd.show();
        } else if (type == 3) {
            interstitialLandscapeAd.show();
        }

        // Every ad type, the interstitials included, stamps the time that checkPrerollAd uses for
        // its two-minute gap.
        PreferenceStore.setLastAdTime(context, System.currentTimeMillis());

        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Shows the swipe feedback in the middle of the player until onTouchUp fades it out.
     */
    private void showControlInfo(GoogleMaterial.Icon icon, String text) {
        // A fade-out still running from a previous swipe is cancelled first; otherwise it would
        // hide the new value.
        AppUtils.setIcon(mControlInfoImageView, icon);
        mControlInfoTextView.setText(text);
        mControlInfoRelativeLayout.animate().cancel();
        mControlInfoRelativeLayout.setAlpha(1f);
        mControlInfoRelativeLayout.setVisibility(VISIBLE);
    }

    /**
     * isShown is true only when the overlay and all its ancestors are visible.
     */
    private boolean isOverlayShown() {
        return overlayView != null && overlayView.isShown();
    }

    /**
     * Only the fullscreen web player has a history to go back through; for every other player this
     * is false.
     */
    public final boolean canGoBack() {
        return playerType == WEB_FULLSCREEN_PLAYER &&
                webFullscreenPlayer.canGoBack();
    }

    public void setPlayerGoBack() {
        if (canGoBack())
            webFullscreenPlayer.goBack();
    }

    /**
     * A null list hides all four previous and next buttons and keeps the old list. The label is
     * set either way, and getChannelListName reads it back for logging.
     */
    public void setChannelList(List<Channel> channelList, String listName) {
        if (channelList == null) {
            mNextImageView.setVisibility(GONE);
            mPrevImageView.setVisibility(GONE);
            mFullScreenNextImageView.setVisibility(GONE);
            mFullScreenPrevImageView.setVisibility(GONE);
        } else {
            mNextImageView.setVisibility(VISIBLE);
            mPrevImageView.setVisibility(VISIBLE);
            mFullScreenNextImageView.setVisibility(VISIBLE);
            mFullScreenPrevImageView.setVisibility(VISIBLE);
            this.channelList = channelList;
        }

        mChannelTextView.setText(listName);
    }

    /**
     * Any value other than portrait is treated as landscape.
     */
    public void setOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortrait();
        } else {
            setLandscape();
        }
    }

    /**
     * Replaces the mid-roll start delay and interval set from preferences in initView.
     */
    public void setNativeAdTimer(int delay, int interval) {
        nativeAdTimer.setTimer(delay, interval);
    }

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    /**
     * Only the arrow icon and the flag change: an up arrow means the details are shown.
     */
    public void setDetailImageView(boolean visible) {
        detailShown = visible;
        if (visible) {
            AppUtils.setIcon(mDetailImageView, GoogleMaterial.Icon.gmd_arrow_drop_up);
        } else {
            AppUtils.setIcon(mDetailImageView, GoogleMaterial.Icon.gmd_arrow_drop_down);
        }
    }

    public Episode getPlayingEpisode() {
        return currentEpisode;
    }

    public Channel getPlayingChannel() {
        return currentChannel;
    }

    /**
     * The list name is read back from the channel label that setChannelList wrote, not stored
     * separately.
     */
    public String getChannelListName() {
        return mChannelTextView.getText().toString();
    }

    /**
     * Called from close (onDismiss), playChannel (onChannelChanged), onResume and onPause, and
     * from setLandscape, setPortrait and switchPlayer (onExpand and onCollapse).
     */
    public interface PlayerListener {
        void onDismiss();
        void onChannelChanged(Channel channel);
        void onResume();
        void onPause();
        void onExpand();
        void onCollapse();
    }

    /**
     * Values of playerType; 0 is also the field's initial value, so the YouTube player is assumed
     * until switchPlayer runs.
     */
    public static final int YOUTUBE_PLAYER = 0;
    public static final int VIMEO_PLAYER = 1;
    public static final int FACEBOOK_PLAYER = 2;
    public static final int LIVESTREAM_PLAYER = 3;
    public static final int WEB_EMBEDDED_PLAYER = 4;
    public static final int WEB_FULLSCREEN_PLAYER = 5;
}
