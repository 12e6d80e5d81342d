/*
 * Hosts the app's main screen: a bottom bar of four tabs that swap fragments inside one frame, a
 * player container above them, and a pause ad and hint popups layered on top. onCreate wires the
 * player listener, launch bookkeeping, broadcast receivers and two server requests, and the
 * settings response (or its failure) is what first shows the channels tab. showFragment and
 * popFragment keep fragmentStack and tabIndexStack the same size, pairing each shown page with the
 * currentTab value it had when pushed. The show methods, popFragment and showHint do nothing while
 * resumed is false, so navigation waits on the lifecycle, and EventBus delivery runs only from
 * onStart to onStop.
 */
package live.free.tv_tw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.cast.framework.CastSession;
import com.mixerboxlabs.commonlib.CommonLib;
import com.onesignal.OneSignal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TimeZone;

import org.apache.http.Header;

import live.free.tv_tw.ads.NativeAdPauseView;
import live.free.tv_tw.cast.CastController;
import live.free.tv_tw.classes.Channel;
import live.free.tv_tw.classes.DeepLinkHandler;
import live.free.tv_tw.classes.Episode;
import live.free.tv_tw.classes.JsonResponseHandler;
import live.free.tv_tw.dialogs.CancelDialogListener;
import live.free.tv_tw.dialogs.DialogFactory;
import live.free.tv_tw.dialogs.LeaveDialogListener;
import live.free.tv_tw.dialogs.OkDialogListener;
import live.free.tv_tw.fragments.ChannelsFragment;
import live.free.tv_tw.fragments.EpisodeFragment;
import live.free.tv_tw.fragments.PushCenterFragment;
import live.free.tv_tw.fragments.ScrollToCountryRunnable;
import live.free.tv_tw.fragments.SearchFragment;
import live.free.tv_tw.fragments.SettingsFragment;
import live.free.tv_tw.fragments.SortFragment;
import live.free.tv_tw.fragments.YoursFragment;
import live.free.tv_tw.utils.ApiClient;
import live.free.tv_tw.utils.Analytics;
import live.free.tv_tw.utils.AppUtils;
import live.free.tv_tw.utils.FavoriteChannels;
import live.free.tv_tw.utils.GuideSettings;
import live.free.tv_tw.utils.HintPopup;
import live.free.tv_tw.utils.PlaybackStore;
import live.free.tv_tw.utils.PreferenceStore;
import live.free.tv_tw.utils.SyncState;
import live.free.tv_tw.utils.Syncer;
import live.free.tv_tw.players.PlayerContainer;
import live.free.tv_tw.services.ChannelRefreshEvent;
import live.free.tv_tw.services.ConnectionChangeReceiver;
import live.free.tv_tw.services.NotificationsChangedEvent;
import live.free.tv_tw.services.ScreenReceiver;
import live.free.tv_tw.services.SleepReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPage extends FragmentActivity {
    private String tag = this.getClass().getSimpleName();
    /**
     * Starts true, is set true in onResume and false in onPause. The show methods, popFragment and
     * showHint return without doing anything while it is false, so a settings response that
     * arrives while the activity is paused shows no tab.
     */
    public boolean resumed = true;

    @BindView(R.id.main_root_rl)
    RelativeLayout mRootRelativeLayout;

    @BindView(R.id.main_tab_shadow_fl)
    FrameLayout mTabShadowFrameLayout;
    @BindView(R.id.main_tab_ll)
    LinearLayout mTabLinearLayout;

    @BindView(R.id.main_channel_tab_rl)
    RelativeLayout mTabChannels;
    @BindView(R.id.main_drama_tab_rl)
    RelativeLayout mTabDramas;
    @BindView(R.id.main_your_tab_rl)
    RelativeLayout mTabYours;
    @BindView(R.id.main_setting_tab_rl)
    RelativeLayout mTabSettings;

    @BindView(R.id.main_drama_badge_tv)
    TextView mDramasBadgeTextView;
    @BindView(R.id.main_setting_badge_tv)
    TextView mSettingsBadgeTextView;

    @BindView(R.id.main_error_tv)
    TextView mErrorTextView;

    @BindView(R.id.main_fragment)
    FrameLayout mFragmentFrameLayout;
    /**
     * Set to this activity at the start of onCreate; the anonymous listeners and callbacks below
     * read it, so it is null only before onCreate runs.
     */
    public Context context;

    /**
     * Hook run after a channel-list sync; the one instance in this class is syncCallback.
     */
    public interface SyncCallback {
        void onSync();
    }

    private DeepLinkHandler deepLinkHandler;
    /**
     * Kept so onDestroy can disable the listener that onCreate enables.
     */
    private OrientationEventListener orientationListener;


    /**
     * Only read in this class: updateSystemUiVisibility hides the system bars when it is landscape
     * and the player is playing, and showHint requires portrait for hint types 0 and 2.
     */
    public int screenMode = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Orientation last pushed to the player. onCreate seeds it from the configuration; on tablets
     * the orientation listener flips it only after more than five consecutive readings point the
     * other way.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Estimate of the device's natural orientation, recomputed from the vote counters on each
     * orientation event until one side leads by 500; a tie gives portrait.
     */
    public int defaultOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Each vote is one orientation event while resumed; voting stops once the difference reaches
     * 500, so the estimate freezes after at least 500 events.
     */
    int landscapeVotes = 0;
    int portraitVotes = 0;

    /**
     * Consecutive readings that disagree with orientation; each resets to 0 when a reading falls
     * in the opposite band.
     */
    int landscapeCount = 0;
    int portraitCount = 0;
    /**
     * 0 means no pending orientation. Phones store the configuration orientation here in onCreate
     * and on any event where it is still 0; tablets set it back to 0 on every event.
     */
    public int pendingOrientation = 0;

    /**
     * -1 until a page is shown. Values set here: 0 channels, 1 yours, 2 settings, 6 dramas, 7
     * episodes. Its value is pushed onto tabIndexStack with each fragment and restored from that
     * stack by popFragment.
     */
    public int currentTab = -1;

    /**
     * Public lists this class only reads: syncCallback migrates favorites from channels, onResume
     * handles a deep link only when channels is non-empty, and selectChannelList and
     * saveChannelLists pass them on.
     */
    public List<Channel> channels = new ArrayList<>();
    public List<Channel> dramaChannels = new ArrayList<>();
    /**
     * Parsed from the stored channels JSON by loadFavoriteChannels in onCreate and again in
     * reloadChannelLists.
     */
    private List<Channel> favoriteChannels = new ArrayList<>();
    public String country;
    /**
     * Parallel to tabIndexStack: every push, pop and clear in showFragment and popFragment touches
     * both, so the two keep the same size and entry i of one pairs with entry i of the other.
     */
    private Stack<Fragment> fragmentStack;
    private Stack<Integer> tabIndexStack;

    /**
     * Created once with the activity and reused, so showFragment shows them again when already
     * added instead of adding them; only episodeFragment is replaced, by each showEpisodes call.
     */
    public ChannelsFragment channelsFragment = new ChannelsFragment();
    public ChannelsFragment dramasFragment = new ChannelsFragment();
    public SettingsFragment settingsFragment = new SettingsFragment();
    public YoursFragment yoursFragment = new YoursFragment();
    public EpisodeFragment episodeFragment = new EpisodeFragment();
    public SearchFragment searchFragment = new SearchFragment();
    public SortFragment sortFragment = new SortFragment();
    public PushCenterFragment pushCenterFragment = new PushCenterFragment();
    FragmentManager fragmentManager;

    /**
     * Built in onCreate and added to the player layout; the lifecycle methods below drive its
     * playback, ads and cast listener.
     */
    public PlayerContainer playerContainer;

    /**
     * Added last to the root layout so it draws over the other children; it stays GONE until the
     * player's onPause listener fades it in.
     */
    public NativeAdPauseView adPauseView;

    /**
     * Last popup returned by HintPopup.show; isHintVisible treats it as visible only while it is
     * shown on screen.
     */
    public View hintView = null;

    /**
     * Registered in onCreate and unregistered in onDestroy, each behind a null check.
     */
    private SleepReceiver sleepReceiver;
    private ScreenReceiver screenReceiver;
    private ConnectionChangeReceiver connectionChangeReceiver;

    /**
     * Runs after a sync of the channel lists (AppUtils.notifyChannelsChanged, once both lists
     * have loaded). It refreshes country, handles a deep link that was waiting for channels,
     * runs the one-time favorites migration, and starts another sync while not yet synced.
     */
    public SyncCallback syncCallback = new SyncCallback() {
        @Override
        public void onSync() {
            // Re-read so the countryChanged check in showChannelsTab sees no difference after this
            // sync and does not notify again.
            country = PreferenceStore.getCountry(context);

            // A deep link stored by onResume while channels was still empty waits here until the
            // lists exist.
            if (deepLinkHandler.hasPendingLink()) {
                deepLinkHandler.handlePendingLink();
            }

            // Convert stored favorites into the list of matching channels
            if (!SyncState.isFavoritesMigrated(context)) {
                // Runs once: the flag is set only after the loop and the write succeed, so a
                // JSONException (for example a stored value that is not a JSON object) leaves the
                // flag false and the next sync tries again.
                try {
                    JSONArray favoritesArray = new JSONArray();
                    Set<String> migratedIds = new HashSet<>();
                    // Before migration the stored favorites are an object keyed by channel id;
                    // afterwards the same preference holds an array of channel JSON, which is the
                    // form loadFavoriteChannels parses.
                    JSONObject storedFavorites = new JSONObject(PreferenceStore.getChannelsJson(context));
                    // Example: channels holds A (id a), B (id b, alternateId x) and A again;
                    // stored keys {x, a} give [A.json, B.json] in channel order, and the second A
                    // is skipped because migratedIds already holds a.
                    for (int i = 0; i < channels.size(); i++) {
                        Channel channel = channels.get(i);
                        String id = channel.id;
                        String alternateId = channel.alternateId;
                        // A channel in a banner and a row stands twice in channels, once here.
                        if ((storedFavorites.has(id) || storedFavorites.has(alternateId)) && migratedIds.add(id)) {
                            favoritesArray.put(channel.json);
                        }
                    }
                    // Overwrites the object form with the array form; an empty channels list
                    // stores [].
                    PreferenceStore.setChannelsJson(context, favoritesArray.toString());
                    SyncState.setFavoritesMigrated(context, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Another sync starts whenever the synced flag is still false after this pass.
            if (!SyncState.isSynced(context)) {
                Syncer.sync(context);
            }
        }
    };

    /**
     * Handles links clicked inside the common-library overlay. App-scheme links start a MainPage
     * intent carrying the URL as data, whose onResume handles it as a deep link, and close the
     * overlay. Store links only close the overlay and then fall through to the default handling.
     */
    public CommonLib.Callback urlOverrideHandler = new CommonLib.Callback() {
        @Override
        public boolean shouldOverrideUrlLoading(Activity activity, WebView view, String url) {
            if (url.startsWith("mbfreetv://")) {
                Intent intent = new Intent(context, MainPage.class);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                CommonLib.dismiss();
                return true;
            }
            if (url.contains("market://")) {
                CommonLib.dismiss();
            }
            return super.shouldOverrideUrlLoading(activity, view, url);
        }
    };

    /**
     * Sticky, so an event posted while the activity was stopped is delivered on registration in
     * onStart. Removing it first stops the same event from being delivered again at the next
     * registration; the country is stored before the notify.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveRefreshChannelsEvent(ChannelRefreshEvent event) {
        EventBus.getDefault().removeStickyEvent(ChannelRefreshEvent.class);

        PreferenceStore.setChannelCountry(context, event.country);

        AppUtils.notifyChannelsChanged(context);
    }

    /**
     * Refreshes everything that shows push state: the last-push rows in both channel fragments,
     * the settings badge count, and the push center list when its adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveRefreshPushCenterEvent(NotificationsChangedEvent event) {
        EventBus.getDefault().removeStickyEvent(NotificationsChangedEvent.class);
        refreshChannelFragments();
        updateSettingsBadge();
        if (pushCenterFragment.adapter != null) {
            pushCenterFragment.adapter.loadData();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means saved fragment state is not restored;
        // the fragment fields and both stacks start fresh on every creation.
        super.onCreate(null);

        CommonLib.onCreate(this);

        context = MainPage.this;

        // Both stacks start empty; the first shown page pushes the first entry.
        fragmentStack = new Stack<Fragment>();
        tabIndexStack = new Stack<Integer>();

        fragmentManager = getFragmentManager();

        // Channels fragment arguments
        Bundle channelsBundle = new Bundle();
        // The "tab" argument is the only difference set here between the two ChannelsFragment
        // instances: one gets channels, the other dramas.
        channelsBundle.putString("tab", "channels");
        channelsFragment.setArguments(channelsBundle);

        // Dramas fragment arguments
        Bundle dramasBundle = new Bundle();
        dramasBundle.putString("tab", "dramas");
        dramasFragment.setArguments(dramasBundle);


        setContentView(R.layout.layout_mainpage);
        // ButterKnife fills the @BindView fields from the layout just set, so every use of those
        // views must come after this line.
        ButterKnife.bind(this);

        TextView dramasTextView = (TextView) mTabDramas.findViewById(R.id.main_drama_tab_tv);
        dramasTextView.setText(getString(R.string.tab_dramas));

        playerContainer = new PlayerContainer(context);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.main_player_container_rl);
        // The player container is created in code and placed in the layout's player slot before
        // its listener is installed.
        container.addView(playerContainer);

        playerContainer.setPlayerListener(new PlayerContainer.PlayerListener() {

            @Override
            public void onDismiss() {
                // Closing the player while the episode page is current (tab 7) also leaves that
                // page.
                if (currentTab == 7) {
                    popFragment();
                }
            }

            @Override
            public void onResume() {
                // Resuming playback hides any pause ad that is showing.
                if (adPauseView != null) {
                    adPauseView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPause() {
                // Showing pause ad if video is shown.
                if (adPauseView != null && adPauseView.readyToShow) {
                    // The pause ad shows only for the Vimeo and Livestream players while video is
                    // visible. readyToShow is cleared, so each loaded ad is shown once.
                    boolean showPauseAd = (playerContainer.playerType == PlayerContainer.VIMEO_PLAYER || playerContainer.playerType == PlayerContainer.LIVESTREAM_PLAYER) &&
                            playerContainer.videoShowing;
                    if (showPauseAd) {
                        adPauseView.reset();
                        // The content view is added back after reset, and the portrait or
                        // landscape layout follows the ad view's own orientation field rather than
                        // the activity's.
                        adPauseView.addView(adPauseView.contentView);
                        if (adPauseView.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            adPauseView.setPortrait();
                        } else {
                            adPauseView.setLandscape();
                        }
                        // Fades alpha from 0 to 1 over 500 ms.
                        AppUtils.fade(adPauseView, 500L, 0.0f, 1.0f);
                        adPauseView.readyToShow = false;

                        adPauseView.onShown();
                        Channel currentChannel = MainPage.this.playerContainer.getPlayingChannel();

                        Map<String, Object> keyValues = new HashMap<>();
                        keyValues.put("format", "native");

                        // The logged source is vimeo, livestream or undefined, taken from the
                        // channel now playing; a null channel logs undefined.
                        if (currentChannel != null && currentChannel.source.equals("vimeo")) {
                            keyValues.put("source", "vimeo");
                        } else if (currentChannel != null && currentChannel.source.equals("livestream")) {
                            keyValues.put("source", "livestream");
                        } else {
                            keyValues.put("source", "undefined");
                        }

                        CommonLib.logEvent("ad:pause", keyValues);

                    }
                }
            }

            @Override
            public void onChannelChanged(Channel channel) {
                // Both channel fragments and the yours list are redrawn whenever the channel
                // changes; the yours adapter is skipped while it is null.
                channelsFragment.refreshPages();
                dramasFragment.refreshPages();

                if (yoursFragment.vectorAdapter != null) {
                    yoursFragment.vectorAdapter.notifyDataSetChanged();
                }

                // The pause ad is enabled only for vimeo and livestream channels and disabled for
                // every other source, matching the player-type check in onPause.
                if (adPauseView != null) {
                    if (!channel.source.equals("vimeo") && !channel.source.equals("livestream")) {
                        adPauseView.disable();
                    } else {
                        adPauseView.enable();
                    }
                }
            }

            @Override
            public void onExpand() {
                // Expanding the player hides the fragment frame, the tab bar and its shadow;
                // onCollapse shows the same three again.
                mFragmentFrameLayout.setVisibility(View.GONE);
                mTabLinearLayout.setVisibility(View.GONE);
                mTabShadowFrameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onCollapse() {
                mFragmentFrameLayout.setVisibility(View.VISIBLE);
                mTabLinearLayout.setVisibility(View.VISIBLE);
                mTabShadowFrameLayout.setVisibility(View.VISIBLE);
            }
        });

        // A count of -1 is treated as the very first launch: it stores 1, initial defaults, a
        // device id and a channel country, and may send launch requests. Any other count is
        // incremented.
        int launchCount = PreferenceStore.getLaunchCount(this);
        if (launchCount == -1) {
            PreferenceStore.setLaunchCount(context, 1);
            PreferenceStore.initDefaults(context);
            PreferenceStore.setDeviceId(context, AppUtils.getDeviceId());

            String languageCode = Locale.getDefault().getLanguage();
            String countryCode = Locale.getDefault().getCountry().toLowerCase(Locale.getDefault());

            // The first branch tests the package-name literal; otherwise a Spanish-language US
            // device gets es_us and any other device uses its lowercased locale country, for
            // example en-GB gives gb.
            if ("live.free.tv_tw".contains("_tw")) { // Taiwan
                PreferenceStore.setChannelCountry(context, "tw");
            } else if (languageCode.equals("es") && countryCode.equals("us")) { // Spanish Country
                PreferenceStore.setChannelCountry(context, "es_us");
            } else {
                PreferenceStore.setChannelCountry(context, countryCode);
            }

            // Launch requests go out only if the connection receiver's static flag reports a
            // network at this moment; if not, they are skipped for good, because the launch count
            // is already stored and this branch will not run again.
            if (ConnectionChangeReceiver.networkAvailable) {
                // These WebViews are never attached to a window or kept in a field; they exist
                // only to load their URL.
                WebView countryLaunchWebView = new WebView(context);
                countryLaunchWebView.setWebViewClient(new WebViewClient());

                if ("live.free.tv_tw".contains("_tw")) { // Taiwan
                    ApiClient.get("http://bit.ly/TVAndroidV1LaunchTW", null, null);
                    countryLaunchWebView.loadUrl("http://goo.gl/aHkGQo");
                } else if ("live.free.tv_tw".contains("_jp")) { // Japan
                    ApiClient.get("http://bit.ly/TVAndroidV1LaunchJP", null, null);
                    countryLaunchWebView.loadUrl("http://goo.gl/qEcrW2");
                } else if ("live.free.tv_tw".contains("_us")) { // US
                    ApiClient.get("http://bit.ly/TVAndroidV1LaunchUS", null, null);
                    countryLaunchWebView.loadUrl("http://goo.gl/Y3UEpl");
                }

                ApiClient.get("http://bit.ly/TVAndroidV1Launch", null, null);

                WebView launchWebView = new WebView(context);
                launchWebView.setWebViewClient(new WebViewClient());
                launchWebView.loadUrl("http://goo.gl/TH83vG");
            }
        } else {
            PreferenceStore.setLaunchCount(context, launchCount + 1);
            // A device id is stored again whenever the saved uuid is empty.
            if ("".equals(PreferenceStore.getUuid(context))) {
                PreferenceStore.setDeviceId(context, AppUtils.getDeviceId());
            }
        }

        // Set app locale
        String deviceLanguage = Locale.getDefault().getLanguage();
        String deviceCountry = Locale.getDefault().getCountry();
        // Example: language en with country US gives en-us.
        String deviceLocale = deviceLanguage + "-" + deviceCountry.toLowerCase(Locale.getDefault());
        PreferenceStore.setLocale(context, deviceLocale);
        country = PreferenceStore.getCountry(context);

        // Track device heap sizes
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass and getLargeMemoryClass give the per-app heap limits in megabytes; they
        // are attached to crash reports.
        Crashlytics.setInt("heapSize", activityManager.getMemoryClass());
        Crashlytics.setInt("largeHeapSize", activityManager.getLargeMemoryClass());

        // Report uuid to Crashlytics
        Crashlytics.setUserIdentifier(PreferenceStore.getUuid(context));

        // The tags are built when the push service reports its ids, so they carry the preference
        // values at that moment, which may already include changes made by the settings response
        // below.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                try {
                    JSONObject tags = new JSONObject();
                    tags.put("appId", "live.free.tv_tw");
                    tags.put("locale", PreferenceStore.getLocale(context));
                    tags.put("timeZone", TimeZone.getDefault().getID());
                    tags.put("uuid", PreferenceStore.getUuid(context));
                    tags.put("unlock", PreferenceStore.isUnlocked(context));
                    tags.put("channelCountry", PreferenceStore.getCountry(context));
                    tags.put("notificationEnable", PreferenceStore.isNotificationEnabled(context));
                    tags.put("androidSdkVersion", Build.VERSION.SDK_INT);

                    OneSignal.sendTags(tags);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Seeds the player with the current configuration orientation; on tablets the listener
        // below takes over from here.
        orientation = getResources().getConfiguration().orientation;
        playerContainer.setOrientation(orientation);

        // Phones keep the starting orientation as pending; tablets leave it at 0.
        if (!AppUtils.isTablet(context)) {
            pendingOrientation = orientation;
        }

        // Each event while resumed does two jobs. Until one side leads by 500 votes, it votes on
        // the natural orientation and defaultOrientation follows the majority. On tablets it then
        // sorts the degree reading into bands relative to that natural orientation and changes
        // orientation only after more than five consecutive disagreeing readings.
        orientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int rotation) {
                if (resumed) {
                    // Example: display rotation 90 with a portrait configuration means the device
                    // is naturally landscape, so that event adds a landscape vote; rotation 0 with
                    // portrait adds a portrait vote.
                    if (Math.abs(landscapeVotes - portraitVotes) < 500) {
                        // Estimate the device's natural orientation from the display rotation
                        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        Configuration configuration = context.getResources().getConfiguration();
                        int displayRotation = windowManager.getDefaultDisplay().getRotation();
                        boolean naturalLandscape =
                                ((displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180)
                                        && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                                || ((displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270)
                                        && configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
                        if (naturalLandscape) {
                            landscapeVotes++;
                        } else {
                            portraitVotes++;
                        }

                        if (landscapeVotes > portraitVotes) {
                            defaultOrientation = Configuration.ORIENTATION_LANDSCAPE;
                        } else {
                            defaultOrientation = Configuration.ORIENTATION_PORTRAIT;
                        }
                    }

                    if (!AppUtils.isTablet(context)) {
                        // On phones, keep the current orientation as pending orientation.
                        if (pendingOrientation == 0) {
                            pendingOrientation = getResources().getConfiguration().orientation;
                        }
                    } else {
                        pendingOrientation = 0;

                        // Readings within 30 degrees of 0 or 180 mean the device is held in its
                        // natural orientation; readings within 30 of 90 or 270 mean it is turned
                        // sideways. Readings in the gaps between bands, and -1 when the device
                        // lies flat, change no counter.
                        if ((rotation >= 0 && rotation <= 30) ||
                                (rotation >= 330 && rotation <= 360) ||
                                (rotation >= 150 && rotation <= 210)) {

                            // Example: natural portrait, current landscape, device held upright:
                            // portraitCount climbs 1 to 6 and the sixth reading switches to
                            // portrait. A sideways reading in between resets portraitCount to 0.
                            if (defaultOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                landscapeCount = 0;

                                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    portraitCount += 1;
                                    if (portraitCount > 5) {
                                        orientation = Configuration.ORIENTATION_PORTRAIT;
                                        playerContainer.setOrientation(orientation);
                                    }
                                }
                            } else if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                // A naturally landscape device counts the same way with the
                                // meaning swapped: upright readings point to landscape.
                                portraitCount = 0;

                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    landscapeCount += 1;
                                    if (landscapeCount > 5) {
                                        orientation = Configuration.ORIENTATION_LANDSCAPE;
                                        playerContainer.setOrientation(orientation);
                                    }
                                }
                            }
                        } else if ((rotation >= 60 && rotation <= 120) ||
                                (rotation >= 240 && rotation <= 300)) {

                            // Sideways on a naturally portrait device points to landscape; the
                            // sixth consecutive reading switches orientation.
                            if (defaultOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                portraitCount = 0;

                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    landscapeCount += 1;
                                    if (landscapeCount > 5) {
                                        orientation = Configuration.ORIENTATION_LANDSCAPE;
                                        playerContainer.setOrientation(orientation);
                                    }
                                }
                            } else if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                landscapeCount = 0;

                                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    portraitCount += 1;
                                    if (portraitCount > 5) {
                                        orientation = Configuration.ORIENTATION_PORTRAIT;
                                        playerContainer.setOrientation(orientation);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };

        // Enabled here and disabled only in onDestroy; events that arrive while paused are dropped
        // by the resumed check.
        orientationListener.enable();

        JSONObject installedApps = AppUtils.getInstalledApps(context);
        // The enabled preference is true when any of the three listed packages is installed; the
        // logged install value is true only when the first of them is.
        boolean facebookInstalled = installedApps.has("com.facebook.katana") ||
                installedApps.has("com.instagram.android") ||
                installedApps.has("com.facebook.orca");
        if (!facebookInstalled) {
            PreferenceStore.setFacebookEnabled(context, false);
            Map<String, Object> keyValues = new HashMap<>();
            keyValues.put("install", "false");
            keyValues.put("ad-enable", "false");
            CommonLib.logEvent("statistic:facebook_app", keyValues);
        } else {
            PreferenceStore.setFacebookEnabled(context, true);
            if (installedApps.has("com.facebook.katana")) {
                Map<String, Object> keyValues = new HashMap<>();
                keyValues.put("install", "true");
                keyValues.put("ad-enable", "true");
                CommonLib.logEvent("statistic:facebook_app", keyValues);
            } else {
                Map<String, Object> keyValues = new HashMap<>();
                keyValues.put("install", "false");
                keyValues.put("ad-enable", "true");
                CommonLib.logEvent("statistic:facebook_app", keyValues);
            }
        }

        // Created before onResume, which reads it for each deep link; syncCallback reads it as
        // well.
        deepLinkHandler = new DeepLinkHandler(context);

        // Launch sync: the response's launchSync object restores server favorites and recent
        // plays. A missing launchSync throws, is printed and restores nothing; a missing list is
        // passed on as null by optJSONArray.
        ApiClient.post(ApiClient.getBaseUrl(context), ApiClient.getApiKey(context), new JsonResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (responseBody != null) {
                    try {
                        JSONObject data = new JSONObject(new String(responseBody));
                        JSONObject launchSync = data.getJSONObject("launchSync");
                        JSONArray serverFavorites = launchSync.optJSONArray("favorites");
                        FavoriteChannels.restoreFavorites(context, serverFavorites);

                        JSONArray recentPlays = launchSync.optJSONArray("recentPlays");
                        PlaybackStore.restoreRecentPlays(context, recentPlays);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });

        // Turned on at every launch; resetChannelFragments turns it off as soon as a non-channel
        // page is shown.
        PreferenceStore.setContinueWatchingEnabled(context, true);

        // The drama badge stays until showDramasTab clears the new-dramas flag.
        if (GuideSettings.hasNewDramas(context)) {
            mDramasBadgeTextView.setVisibility(View.VISIBLE);
        }

        // Client settings: each known key is stored, with a default when missing. Success and
        // failure both end by showing the channels tab, so that tab first appears after this
        // request finishes. A null body becomes an empty string, which fails to parse; the catch
        // skips every setting but the tab is still shown.
        ApiClient.get(ApiClient.getSettingsUrl(context), null, new JsonResponseHandler(context) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                try {
                    String responseString = "";
                    if (responseBody != null) {
                        responseString = new String(responseBody);
                    }
                    // A JSONException at any later line keeps the settings stored before it and
                    // skips the rest.
                    JSONObject settings = new JSONObject(responseString).getJSONObject("getClientSettings");

                    String faqUrl = settings.optString("faqUrl", "http://static.tvapp.example/FAQ/android_tv_app/android.FAQ.en.html");
                    PreferenceStore.setFaqUrl(context, faqUrl);

                    String problemReportUrl = settings.optString("problemReportUrl", "https://docs.google.com/forms/d/e/1FAIpQLSdfPfV_ZMpgLhrVClhX8gHrSdp5UDNwR2MxO4--X2LpVz5ovw/viewform");
                    PreferenceStore.setProblemReportUrl(context, problemReportUrl);

                    String copyrightUrl = settings.optString("copyrightUrl", "http://static.tvapp.example/inAppWeb/tv.copyright.info.android.en.html");
                    PreferenceStore.setCopyrightUrl(context, copyrightUrl);

                    if (settings.has("playerUrl")) {
                        JSONArray playerUrls = settings.getJSONArray("playerUrl");
                        PreferenceStore.setPlayerUrls(context, playerUrls.toString());
                    } else {
                        PreferenceStore.setPlayerUrls(context, "");
                    }

                    // The sentinel value counts as no stored timestamp, so only the first response
                    // carrying one is kept; a response without it writes the sentinel back and a
                    // later launch tries again.
                    long prevTimestamp = PreferenceStore.getTimestamp(context);
                    if (prevTimestamp == 32503651200000L) { // No timestamp stored yet
                        long timestamp = settings.optLong("timestamp", 32503651200000L);
                        PreferenceStore.setTimestamp(context, timestamp);
                    }

                    boolean unlockByTime = settings.optBoolean("unlockByTime", false);

                    PreferenceStore.setUnlockByTime(context, unlockByTime);

                    if (settings.has("mixerboxApps")) {
                        JSONArray mixerboxApps = settings.getJSONArray("mixerboxApps");
                        PreferenceStore.setMixerboxApps(context, mixerboxApps.toString());
                    } else {
                        PreferenceStore.setMixerboxApps(context, "");
                    }

                    // When shouldUnlock agrees, the unlocked flag is stored and also sent as a
                    // push tag.
                    if (AppUtils.shouldUnlock(context)) {
                        PreferenceStore.setUnlocked(context);
                        OneSignal.sendTag("unlock", "true");
                    }

                    // onCreate already stored the count before this asynchronous response, so 1
                    // here means this run is the first launch.
                    int launchCount = PreferenceStore.getLaunchCount(context);
                    if (launchCount == 1 && PreferenceStore.isUnlocked(context)) {
                        CommonLib.logEvent("flag:vip_at_start");
                    }

                    // Cast stays enabled when the key is missing.
                    boolean chromecastEnable = settings.optBoolean("chromeCastEnable", true);
                    PreferenceStore.setChromecastEnabled(context, chromecastEnable);

                    // A missing object becomes an empty one, so this write stores {} rather than
                    // null.
                    JSONObject playerUserAgents = settings.optJSONObject("playerUserAgents");
                    if (playerUserAgents == null) {
                        playerUserAgents = new JSONObject();
                    }

                    PreferenceStore.setUserAgentSettings(context, playerUserAgents.toString());

                    // Players created before this response take the new user agents (the web
                    // players are reset and load theirs when switched in). Players not created yet
                    // are null and skipped.
                    if (playerContainer.youTubePlayer != null) {
                        playerContainer.youTubePlayer.loadUserAgent();
                    }

                    if (playerContainer.vimeoPlayer != null) {
                        playerContainer.vimeoPlayer.loadUserAgent();
                    }

                    if (playerContainer.facebookPlayer != null) {
                        playerContainer.facebookPlayer.setUserAgentFromConfig();
                    }

                    if (playerContainer.livestreamPlayer != null) {
                        playerContainer.livestreamPlayer.setUserAgentFromConfig();
                    }

                    if (playerContainer.webEmbeddedPlayer != null) {
                        playerContainer.webEmbeddedPlayer.reset();
                    }

                    if (playerContainer.webFullscreenPlayer != null) {
                        playerContainer.webFullscreenPlayer.reset();
                    }

                    // Both values default to 600 when missing; they are stored and also applied to
                    // the running player at once.
                    int midRollStartTime = settings.optInt("midRollStartTime", 600);
                    int midRollIntervalTime = settings.optInt("midRollIntervalTime", 600);
                    PreferenceStore.setMidRollStartTime(context, midRollStartTime);
                    PreferenceStore.setMidRollInterval(context, midRollIntervalTime);
                    playerContainer.setNativeAdTimer(midRollStartTime, midRollIntervalTime);

                    if (settings.has("ABTestShareMsg")) {
                        JSONObject abTestShareMsg = settings.getJSONObject("ABTestShareMsg");
                        PreferenceStore.setAbTestShareMsg(context, abTestShareMsg.toString());
                    } else {
                        PreferenceStore.setAbTestShareMsg(context, "");
                    }

                    // The group is stored and tagged on each response but counted as an event only
                    // on the first launch.
                    if (settings.has("experiment_two_groups")) {
                        String experimentGroup = settings.optString("experiment_two_groups");
                        PreferenceStore.setExperimentGroup(context, experimentGroup);
                        OneSignal.sendTag("experimentGroup", experimentGroup);
                        if (PreferenceStore.getLaunchCount(context) == 1) {
                            CommonLib.logEvent("experiment:" + experimentGroup + "_count");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a parse failure, since the catch does not return.
                showChannelsTab();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                showChannelsTab();
            }
        });

        // Tapping the channels tab while it is current goes to the first page if the current page
        // is already at the top, else scrolls it to the top; showChannelsTab then runs in every
        // case.
        mTabChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> keyValues = new HashMap<>();
                keyValues.put("tab", "channels");
                CommonLib.logEvent("action:tab_pressed", keyValues);
                if (currentTab == 0) {
                    // check if current page is empty
                    if (channelsFragment.isCurrentPageAtTop()) {
                        channelsFragment.selectTab(0);
                    } else {
                        channelsFragment.scrollCurrentToTop();
                    }
                }
                showChannelsTab();
            }
        });

        // Same as the channels tab, keyed on currentTab 6.
        mTabDramas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> keyValues = new HashMap<>();
                keyValues.put("tab", "dramas");
                CommonLib.logEvent("action:tab_pressed", keyValues);
                if (currentTab == 6) {
                    // check if current page is empty
                    if (dramasFragment.isCurrentPageAtTop()) {
                        dramasFragment.selectTab(0);
                    } else {
                        dramasFragment.scrollCurrentToTop();
                    }
                }
                showDramasTab();
            }
        });

        // showYoursTab itself scrolls the list to the top when this tab is tapped while current.
        mTabYours.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, Object> keyValues = new HashMap<>();
                keyValues.put("tab", "yours");
                CommonLib.logEvent("action:tab_pressed", keyValues);
                showYoursTab();
            }
        });

        mTabSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, Object> keyValues = new HashMap<>();
                keyValues.put("tab", "settings");
                CommonLib.logEvent("action:tab_pressed", keyValues);
                showSettingsTab();
            }
        });

        // When the fullscreen flag is cleared, for example when the user swipes the bars in,
        // updateSystemUiVisibility runs again after 2 s; it hides the bars only in landscape while
        // playing and otherwise keeps them shown.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            // Hide system ui again after 2 seconds.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    updateSystemUiVisibility();
                                }
                            }, 2000);
                        }
                    }

                });

        // Clear the cache when the system build changes.
        if (!Build.FINGERPRINT.equals(PreferenceStore.getFingerprint(this))) {
            PreferenceStore.clearCache(this);
            PreferenceStore.setFingerprint(this, Build.FINGERPRINT);
        }

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Logs one of wifi, mobile, unknown or notConnected for the active network at launch.
        Map<String, Object> keyValues = new HashMap<>();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                keyValues.put("status", "wifi");
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                keyValues.put("status", "mobile");
            } else {
                keyValues.put("status", "unknown");
            }
        } else {
            keyValues.put("status", "notConnected");
        }
        CommonLib.logEvent("status:network_status", keyValues);

        // Receivers for the sleep broadcast, screen on, off and unlock, and connectivity changes;
        // all three are released in onDestroy.
        IntentFilter sleepServiceFilter = new IntentFilter("SleepService");
        sleepReceiver = new SleepReceiver();
        registerReceiver(sleepReceiver, sleepServiceFilter);

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, screenFilter);

        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionChangeReceiver = new ConnectionChangeReceiver();
        registerReceiver(connectionChangeReceiver, networkFilter);

        // Uses the pause ad-unit id from resources and starts hidden.
        adPauseView = new NativeAdPauseView(context, getString(R.string.mopub_native_ad_pause_id));
        adPauseView.setVisibility(View.GONE);

        mRootRelativeLayout.addView(adPauseView);

        favoriteChannels = loadFavoriteChannels();

        // The first refresh comes 30 minutes after creation, and the runnable then reschedules
        // itself until onDestroy.
        mHandler.postDelayed(mChannelRefreshRunnable, 30*60*1000);
    }

    /**
     * Created during construction on the main thread, so its posted runnables run on the main
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Every 30 minutes, replaces any pending sticky refresh event with one for the stored country.
     * A registered activity receives it at once in receiveRefreshChannelsEvent; a stopped one
     * receives it at the next onStart.
     */
    private Runnable mChannelRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            String country = PreferenceStore.getCountry(context);
            EventBus.getDefault().removeStickyEvent(ChannelRefreshEvent.class);
            EventBus.getDefault().postSticky(new ChannelRefreshEvent(country));

            mHandler.postDelayed(this, 30*60*1000);
        }
    };


    /**
     * Shows the channels page and notifies a channel reload when that page has no sections yet or
     * the stored country differs from the country field. Example: settings changed to jp while
     * country is still tw, so a notify is sent and syncCallback later sets country to jp.
     */
    public void showChannelsTab() {
        if (resumed) {
            currentTab = 0;
            showFragment(channelsFragment, false);
            setTabHighlight(0);

            boolean countryChanged = !country.equals(PreferenceStore.getCountry(context));

            if (!channelsFragment.hasSections() || countryChanged) {
                AppUtils.notifyChannelsChanged(context);
            }

        }
    }

    /**
     * Dramas use currentTab 6 but highlight index 4. Opening the tab hides the badge and clears
     * the new-dramas flag, so the badge stays off on later launches until the flag is set again.
     */
    public void showDramasTab() {
        if (resumed) {
            currentTab = 6;
            showFragment(dramasFragment, false);
            setTabHighlight(4);

            if (!dramasFragment.hasSections()) {
                AppUtils.notifyChannelsChanged(context);
            }

            mDramasBadgeTextView.setVisibility(View.GONE);
            GuideSettings.setNewDramas(context, false);
        }
    }

    /**
     * A tap while already on yours (1) scrolls its list to the top before re-showing it.
     */
    public void showYoursTab() {
        if (resumed) {
            if (currentTab == 1) {
                yoursFragment.mListView.setSelectionFromTop(0, 0);
            }
            currentTab = 1;
            showFragment(yoursFragment, false);
            setTabHighlight(1);
        }
    }

    public void showSettingsTab() {
        if (resumed) {
            if (currentTab == 2)
                settingsFragment.mScrollView.scrollTo(0, 0);

            // Show the selected country on the settings page
            if (settingsFragment.mSelectCountryButton != null) {
                // The button reads the select-country string, a colon, two spaces, then the label
                // at the stored country's position in countryCodes; a null button skips the
                // update.
                int countryIndex = settingsFragment.countryCodes.indexOf(PreferenceStore.getCountry(settingsFragment.hostContext));
                settingsFragment.mSelectCountryButton.setText(settingsFragment.getString(R.string.settings_btn_select_country) + ":  "
                        + settingsFragment.countryLabels.get(countryIndex));
            }
            currentTab = 2;
            showFragment(settingsFragment, false);
            setTabHighlight(2);

        }
    }

    /**
     * Pushes a new episode page on top of the current tab (keepTab true), so back returns to the
     * page below; the player shows its detail image until the page is removed.
     */
    public void showEpisodes(ArrayList<Episode> episodes) {
        if (resumed) {
            currentTab = 7;
            episodeFragment = EpisodeFragment.newInstance(episodes);
            showFragment(episodeFragment, true);
            playerContainer.setDetailImageView(true);
        }
    }


    /**
     * A transient page on top (episodes, push center, sort, or search when switching tabs) is
     * removed and popped; any other top page is only hidden. With keepTab false both stacks are
     * then cleared, so a tab switch leaves a single entry. Only the top entry is removed from the
     * fragment manager; entries below drop off the stack but stay added and hidden.
     */
    public void showFragment(Fragment fragment, boolean keepTab) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Example: [channels, search] plus showEpisodes gives [channels, search, episodes] with
        // search hidden; showYoursTab then removes episodes and leaves [yours].
        if (!fragmentStack.empty()) {
            if (fragmentStack.lastElement() instanceof EpisodeFragment) {
                playerContainer.setDetailImageView(false);
                fragmentTransaction.remove(fragmentStack.pop());
                tabIndexStack.pop();
            } else if (fragmentStack.lastElement() instanceof PushCenterFragment) {
                AppUtils.clearPushBadge(context);
                updateSettingsBadge();
                fragmentTransaction.remove(fragmentStack.pop());
                tabIndexStack.pop();
            } else if ((fragmentStack.lastElement() instanceof SortFragment) ||
                    (fragmentStack.lastElement() instanceof SearchFragment && !keepTab)) {
                fragmentTransaction.remove(fragmentStack.pop());
                tabIndexStack.pop();
            } else {
                fragmentTransaction.hide(fragmentStack.lastElement());
            }

            if (!keepTab) {
                fragmentStack.clear();
                tabIndexStack.clear();
            }
        }

        // An already added fragment is shown again and keeps its state; any other is added into
        // the main frame.
        if (fragment.isAdded()) {
            fragmentTransaction.show(fragment);
        } else {
            fragmentTransaction.add(R.id.main_fragment, fragment);
        }

        // executePendingTransactions applies the commit now, so the fragment is in place before
        // the hint and reset calls below.
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
        fragmentStack.add(fragment);
        tabIndexStack.add(currentTab);

        // trigger hints
        if (isHintVisible()) {
            // A visible hint receives a click instead of a new hint being stacked on it; otherwise
            // settings gets the country hint (type 1) and channels the search hint (type 3).
            hintView.performClick();
        } else if (currentTab == 2) {
            showHint(1, false);
        } else if (currentTab == 0) {
            showHint(3, false);
        }

        // Any page other than a channel list turns the continue-watching banner off, hides the
        // continue-watching and last-push rows, and clears the last push.
        if (!(fragmentStack.lastElement() instanceof ChannelsFragment)) {
            resetChannelFragments();
            updateChannelFragments();
        }
    }

    /**
     * Needs at least two entries, so the last page of a tab is never popped. Example:
     * [channels(0), episodes(7)] removes episodes, shows channels and restores currentTab 0; a
     * non-transient top page is hidden rather than removed.
     */
    public void popFragment() {
        if (!resumed) {
            return;
        }

        if (fragmentStack.size() < 2) {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (fragmentStack.lastElement() instanceof EpisodeFragment) {
            playerContainer.setDetailImageView(false);
            fragmentTransaction.remove(fragmentStack.pop());
        } else if (fragmentStack.lastElement() instanceof PushCenterFragment) {
            AppUtils.clearPushBadge(context);
            updateSettingsBadge();
            fragmentTransaction.remove(fragmentStack.pop());
        } else if ((fragmentStack.lastElement() instanceof SortFragment) ||
                (fragmentStack.lastElement() instanceof SearchFragment)) {
            fragmentTransaction.remove(fragmentStack.pop());
        } else{
            fragmentTransaction.hide(fragmentStack.pop());
        }

        // The index stack pops once whichever branch ran, matching the single fragment pop.
        tabIndexStack.pop();
        fragmentTransaction.show(fragmentStack.lastElement());
        fragmentTransaction.commit();

        fragmentManager.executePendingTransactions();

        currentTab = tabIndexStack.lastElement();
        // The system bars are recomputed for the page now shown.
        updateSystemUiVisibility();
    }

    /**
     * Back is handled in priority order: a visible hint, the player's own back, leaving the sort,
     * search, episode or push center pages, closing the player, returning the channel or drama tab
     * to its first page and top, and only then a dialog. Until onboarding is done a one-time hint
     * shows; after that each press asks before leaving.
     */
    @Override
    public void onBackPressed() {
        // Close Hint Popup.
        if (isHintVisible()) {
            hintView.performClick();
            return;
        }

        // Player: go back to the previous page.
        if (playerContainer.canGoBack()) {
            playerContainer.setPlayerGoBack();
        // Sort page: reload channel lists and leave the page.
        } else if (!fragmentStack.isEmpty() && fragmentStack.lastElement() instanceof SortFragment) {
            reloadChannelLists();
            popFragment();
        // Search page: leave search mode, or leave the page.
        } else if (!fragmentStack.isEmpty() && fragmentStack.lastElement() instanceof SearchFragment) {

            if (searchFragment.inSearchMode) {
               searchFragment.showSuggestions();
            } else {
                popFragment();
            }

        // Episode page: leave the page.
        } else if (!fragmentStack.isEmpty() && fragmentStack.lastElement() instanceof EpisodeFragment) {
            popFragment();
        // Push center page: leave the page.
        } else if (!fragmentStack.isEmpty() && fragmentStack.lastElement() instanceof PushCenterFragment) {
            popFragment();
        // Player: close it.
        } else if (playerContainer.isPlaying) {
            playerContainer.close();
        // Channel tab: switch back to the first page.
        } else if (currentTab == 0 && channelsFragment.getCurrentTab() != 0) {
            channelsFragment.selectTab(0);
        } else if (currentTab == 0 && !channelsFragment.isCurrentPageAtTop()) {
            // Scroll to top before exiting app.
            channelsFragment.scrollCurrentToTop();
        // Drama tab: switch back to the first page.
        } else if (currentTab == 6 && dramasFragment.getCurrentTab() != 0) {
            dramasFragment.selectTab(0);
        } else if (currentTab == 6 && !dramasFragment.isCurrentPageAtTop()) {
            // Scroll to top before exiting app.
            dramasFragment.scrollCurrentToTop();
        } else if (GuideSettings.isOnboardDone(context) == false) {
            // The onboarding flag is set only when the dialog is actually shown, so a press while
            // finishing does not use it up.
            final View dialogView = DialogFactory.createDialogView(context,
                    null,
                    context.getString(R.string.onboard_dont_delete_hint),
                    context.getString(R.string.dialog_ok),
                    null);

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setView(dialogView);

            android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            TextView positiveTextView = (TextView) dialogView.findViewById(R.id.dialog_positive_tv);
            positiveTextView.setOnClickListener(new OkDialogListener(dialog));

            if (!isFinishing()) {
                dialog.show();
                GuideSettings.setOnboardDone(context, true);
            }
        } else {
            // Yes goes to LeaveDialogListener with the dialog and context; cancel goes to
            // CancelDialogListener.
            final View dialogView = DialogFactory.createDialogView(context,
                    null,
                    context.getString(R.string.dialog_check_leaving_message),
                    context.getString(R.string.dialog_yes),
                    context.getString(R.string.dialog_cancel));

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setView(dialogView);

            android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            TextView positiveTextView = (TextView) dialogView.findViewById(R.id.dialog_positive_tv);
            positiveTextView.setOnClickListener(new LeaveDialogListener(dialog, context));

            TextView negativeTextView = (TextView) dialogView.findViewById(R.id.dialog_negative_tv);
            negativeTextView.setOnClickListener(new CancelDialogListener(dialog));

            if (!isFinishing()) {
                dialog.show();
            }

        }

    }

    /**
     * Restores cast listening, playback and ads, marks the activity resumed, handles a new deep
     * link, shows the last-push dialog, loads the common-library overlay and cancels the reminder
     * alarm set in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        playerContainer.isActive = true;

        if (playerContainer.castController != null) {
            CastController castController = playerContainer.castController;
            // The listener is removed before being added, so it stays registered once across
            // repeated resumes.
            castController.castSession = castController.sessionManager.getCurrentCastSession();
            castController.sessionManager.removeSessionManagerListener(castController, CastSession.class);
            castController.sessionManager.addSessionManagerListener(castController, CastSession.class);
        }

        // Three resume cases while a channel is open: playback was active, so play continues;
        // video not showing on the facebook or livestream player, so play continues; video not
        // showing on another player and adState is not 2, so the channel starts again.
        if (playerContainer.isPlaying && playerContainer.playbackActive) {
            playerContainer.play();
        } else if (playerContainer.isPlaying && !playerContainer.videoShowing &&
                (playerContainer.playerType == PlayerContainer.FACEBOOK_PLAYER || playerContainer.playerType == PlayerContainer.LIVESTREAM_PLAYER)) {
            playerContainer.play();
        } else if (playerContainer.isPlaying && !playerContainer.videoShowing
                && playerContainer.adState != 2) {
            playerContainer.playChannel(playerContainer.currentChannel, null);
        }

        if (playerContainer.currentChannel != null &&
                (playerContainer.currentChannel.source.equals("vimeo") || playerContainer.currentChannel.source.equals("livestream"))) {

            // Mid-roll ads resume only when no instream ad is loaded and neither interstitial is
            // ready; pre-roll resumes only when no instream ad is loaded. The instream and
            // interstitial objects resume in every case.
            if (!playerContainer.instreamAd.adLoaded && !playerContainer.interstitialPortraitAd.interstitial.isReady() &&!playerContainer.interstitialLandscapeAd.interstitial.isReady()) {
                playerContainer.highCpmMidrollAd.resume();
                playerContainer.lowCpmMidrollAd.resume();
            }

            if (!playerContainer.instreamAd.adLoaded) {
                playerContainer.prerollAd.resume();
            }

            playerContainer.instreamAd.resume();
            playerContainer.interstitialPortraitAd.resume();
            playerContainer.interstitialLandscapeAd.resume();
        }

        // Set only after playback resumes; from here the deep-link handling and listeners can
        // navigate.
        resumed = true;

        Analytics.logEvent(context, "appOpen", null);

        Intent intent = getIntent();
        // Deep link handling
        Uri deepLinkUri = intent.getData();
        // The HANDLED extra marks the held intent as processed, so the same link is not handled
        // again on a later resume; onNewIntent swaps in an intent without the mark.
        if (deepLinkUri != null && !intent.hasExtra("HANDLED")) {
            getIntent().putExtra("HANDLED", 0);

            // Handle deep link tokens
            if ("mbfreetv".equals(deepLinkUri.getScheme())) {
                DeepLinkHandler handler = deepLinkHandler;
                if ("play".equals(deepLinkUri.getHost())) {
                    // getQueryParameter already decodes once, so the calls below decode a second
                    // time: a%2520b arrives as a%20b and becomes a b.
                    String channelParam = deepLinkUri.getQueryParameter("channel");
                    String countryParam = deepLinkUri.getQueryParameter("country");
                    String vectorParam = deepLinkUri.getQueryParameter("vector");
                    String facebookChannelParam = deepLinkUri.getQueryParameter("facebookChannel");
                    try {
                        if (channelParam != null) {
                            channelParam = URLDecoder.decode(channelParam, "utf-8");
                        }
                        if (countryParam != null) {
                            countryParam = URLDecoder.decode(countryParam, "utf-8");
                        }
                        if (vectorParam != null) {
                            vectorParam = URLDecoder.decode(vectorParam, "utf-8");
                        }
                        if (facebookChannelParam != null) {
                            facebookChannelParam = URLDecoder.decode(facebookChannelParam, "utf-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // A play link stays pending when it names a channel and either targets
                    // favorites or gives a country; a non-favorites link without a country is
                    // dropped. Links with any other host are always kept.
                    if (channelParam != null || facebookChannelParam != null) {
                        if (!"favorites".equals(vectorParam)) {
                            if (countryParam != null) {
                                // Switch to the linked country first
                                if (!countryParam.equals(PreferenceStore.getCountry(handler.context))) {
                                    PreferenceStore.setChannelCountry(handler.context, countryParam);
                                    AppUtils.notifyChannelsChanged(handler.context);
                                }
                                // The link waits in pendingUri; if the country changed, the reload
                                // runs first and syncCallback handles the link with the new lists.
                                handler.pendingUri = deepLinkUri;
                            }
                        } else {
                            handler.pendingUri = deepLinkUri;
                        }
                    }
                } else {
                    handler.pendingUri = deepLinkUri;
                }
            }

            // Handled now only if channels are loaded; otherwise syncCallback handles it after the
            // next sync.
            if (deepLinkHandler.hasPendingLink()) {
                if (channels.size() != 0) {
                    deepLinkHandler.handlePendingLink();
                }
            }
        }

        // Display LastPush popup
        Dialog lastPushDialog = DialogFactory.createLastPushDialog(context);
        // A null dialog means there is no last push to show.
        if (!isFinishing() && lastPushDialog != null) {
            lastPushDialog.show();
            CommonLib.logEvent("analytics:last_push_dialog:showed");
        }

        updateSettingsBadge();
        refreshChannelFragments();

        // Clears shown push notifications and resets the pending payload to an empty JSON object,
        // {}.
        OneSignal.clearOneSignalNotifications();
        PreferenceStore.setPendingPayload(context, new JSONObject().toString());

        // A stored iaaId requests a specific overlay once: it is loaded and the preference reset
        // to -1. Otherwise the default overlay loads with the unlock flag as a parameter. Either
        // way it is shown through urlOverrideHandler once loaded.
        if (!CommonLib.isShowing()) {
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            final int iaaId = sharedPref.getInt("iaaId", -1);
            if (iaaId != -1) {
                CommonLib.load(this, iaaId, new CommonLib.Callback() {
                    @Override
                    public void onLoaded() {
                        CommonLib.show(MainPage.this.context, urlOverrideHandler);
                    }
                });
                sharedPref.edit().putInt("iaaId", -1).apply();
            } else {
                JSONObject params = new JSONObject();
                try {
                    params.put("isUnlock", PreferenceStore.isUnlocked(context));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonLib.load(this, params, new CommonLib.Callback() {
                    @Override
                    public void onLoaded() {
                        CommonLib.show(MainPage.this.context, urlOverrideHandler);
                    }
                });
            }
        }

        Intent leaveAppAlarmIntent = new Intent("tv.local.notification.REMINDER");
        // Same action, request code 100 and flags as in onPause, so this PendingIntent matches and
        // cancels the alarm set there.
        PendingIntent leaveAppAlarmPendingIntent = PendingIntent.getBroadcast(context, 100, leaveAppAlarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(leaveAppAlarmPendingIntent);

        // Re-enables the pause ad for vimeo or livestream channels, since onPause disabled it.
        Channel currentChannel = playerContainer.getPlayingChannel();
        if (adPauseView != null && currentChannel != null &&
                (currentChannel.source.equals("vimeo") || currentChannel.source.equals("livestream"))) {
            adPauseView.enable();
        }
    }

    /**
     * Sets the reminder alarm, disables the pause ad, marks the activity not resumed, and pauses
     * the player, cast listening and ads before calling the superclass.
     */
    @Override
    public void onPause() {
        Analytics.logEvent(context, "appClose", null);

        if (isHintVisible()) {
            hintView.performClick();
        }

        // Set leave app alarm for 48 hours
        Intent leaveAppAlarmIntent = new Intent("tv.local.notification.REMINDER");
        PendingIntent leaveAppAlarmPendingIntent = PendingIntent.getBroadcast(context, 100, leaveAppAlarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // 172800000 ms is 48 × 60 × 60 × 1000. Elapsed-realtime time keeps counting during sleep
        // and the wakeup type wakes the device; onResume cancels the alarm, so it fires only after
        // 48 hours away.
        long triggerAtMillis = SystemClock.elapsedRealtime() + 172800000L;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, leaveAppAlarmPendingIntent);

        if (adPauseView != null) {
            adPauseView.disable();
        }

        // Set before the player pauses, so the show methods and hints are blocked from here on.
        resumed = false;
        playerContainer.isActive = false;

        if (playerContainer.castController != null) {
            CastController castController = playerContainer.castController;
            castController.sessionManager.removeSessionManagerListener(castController, CastSession.class);
            // castSession is cleared here and looked up again in onResume.
            castController.castSession = null;
        }

        playerContainer.pause();

        if (playerContainer.currentChannel != null &&
                (playerContainer.currentChannel.source.equals("vimeo") || playerContainer.currentChannel.source.equals("livestream"))) {
            playerContainer.highCpmMidrollAd.pause();
            playerContainer.lowCpmMidrollAd.pause();
            playerContainer.prerollAd.pause();

            playerContainer.instreamAd.pause();
            playerContainer.interstitialPortraitAd.pause();
            playerContainer.interstitialLandscapeAd.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels any alarm for the sleep action with request code 0 and no flags.
        Intent intent = new Intent("SleepService");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        if(sleepReceiver != null) {
            unregisterReceiver(sleepReceiver);
        }

        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }

        if (connectionChangeReceiver != null) {
            unregisterReceiver(connectionChangeReceiver);
        }

        // Stops orientation events and the 30-minute refresh loop, so no further sticky refresh
        // events are posted from this activity.
        orientationListener.disable();
        mHandler.removeCallbacks(mChannelRefreshRunnable);

        if (playerContainer.castController != null) {
            playerContainer.castController.release();
        }

        // The four named players are pointed at about:blank to stop their content; the two generic
        // web players are destroyed instead.
        if (playerContainer.youTubePlayer != null) {
            playerContainer.youTubePlayer.loadUrl("about:blank");
        }

        if (playerContainer.vimeoPlayer != null) {
            playerContainer.vimeoPlayer.loadUrl("about:blank");
        }

        if (playerContainer.facebookPlayer != null) {
            playerContainer.facebookPlayer.loadUrl("about:blank");
        }

        if (playerContainer.livestreamPlayer != null) {
            playerContainer.livestreamPlayer.loadUrl("about:blank");
        }

        if (playerContainer.webEmbeddedPlayer!= null) {
            playerContainer.webEmbeddedPlayer.destroy();
        }

        if (playerContainer.webFullscreenPlayer != null) {
            playerContainer.webFullscreenPlayer.destroy();
        }


        // Interstitial ad objects are destroyed last, before the superclass call.
        if (playerContainer.interstitialPortraitAd != null) {
            playerContainer.interstitialPortraitAd.interstitial.destroy();
        }

        if (playerContainer.interstitialLandscapeAd != null) {
            playerContainer.interstitialLandscapeAd.interstitial.destroy();
        }

        super.onDestroy();
    }

    /**
     * Pairs with the registration in onStart; sticky events posted while stopped wait for the next
     * onStart.
     */
    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);

        CommonLib.onStop(this);

        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Register all subscribers to EventBus.
        EventBus.getDefault().register(this);

        CommonLib.onStart(this);
    }

    /**
     * Only intents with data replace getIntent; onResume, which runs next, reads it as a deep
     * link, and since it carries no HANDLED extra it is processed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            setIntent(intent);
        }
    }

    /**
     * Hides the bars only in landscape while playing: below API 16 through the window fullscreen
     * flag, on 16 to 18 with the hide-navigation and fullscreen flags, and from 19 adding
     * immersive. Otherwise the bars return and only the stable layout flag remains.
     */
    public  void updateSystemUiVisibility() {
        View decorView = getWindow().getDecorView();
        if (screenMode == Configuration.ORIENTATION_LANDSCAPE && playerContainer.isPlaying) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    /**
     * Matches the localized list name: search results and history pass a null list with their
     * name, while favorites, channels and dramas pass their lists. An unknown name changes
     * nothing.
     */
    public void selectChannelList(String listName) {
        if (listName.equals(getString(R.string.channel_list_name_search_result))) {
            playerContainer.setChannelList(null, getString(R.string.channel_list_name_search_result));
        } else if (listName.equals(getString(R.string.channel_list_name_history))) {
            playerContainer.setChannelList(null, getString(R.string.channel_list_name_history));
        } else if (listName.equals(getString(R.string.channel_list_name_favorite))) {
            playerContainer.setChannelList(favoriteChannels, getString(R.string.channel_list_name_favorite));
        } else if (listName.equals(getString(R.string.channel_list_name_channel))) {
            playerContainer.setChannelList(channels, getString(R.string.channel_list_name_channel));
        } else if (listName.equals(getString(R.string.channel_list_name_drama))) {
            playerContainer.setChannelList(dramaChannels, getString(R.string.channel_list_name_drama));
        }
    }

    /**
     * Shows at most one hint at a time and only while resumed. Below API 23 overlays are always
     * allowed; from 23 the overlay permission is needed. Each type needs its shown flag false: 0
     * needs portrait, 2 portrait and playing, 1 the settings tab, 3 the channels tab.
     */
    public void showHint(int type, boolean justRefresh) {
        if (!resumed) return;

        boolean isShowOverlay = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isShowOverlay = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
            isShowOverlay = true;
        }

        if (isShowOverlay && !isHintVisible()) {
            if (type == 0 &&
                    !GuideSettings.isChannelHintShown(context) &&
                    screenMode == Configuration.ORIENTATION_PORTRAIT) {
                hintView = HintPopup.show(context, null, type);
            } else if (type == 2 &&
                    !GuideSettings.isHdHintShown(context) &&
                    screenMode == Configuration.ORIENTATION_PORTRAIT &&
                    playerContainer.isPlaying) {
                hintView = HintPopup.show(context, playerContainer.mHDTextView, type);
            } else if (type == 1 &&
                    !GuideSettings.isCountryHintShown(context) &&
                    currentTab == 2) {

                if (justRefresh) {
                    View target = settingsFragment.mSelectCountryButton;
                    hintView = HintPopup.show(context, target, type);
                } else {
                    // The first call scrolls to the country button and retries after 300 ms with
                    // justRefresh true, so the popup anchors to the button after scrolling.
                    settingsFragment.mScrollView.post(new ScrollToCountryRunnable(settingsFragment));

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showHint(1, true);
                        }
                    }, 300L);
                }
            } else if (type == 3 &&
                    !GuideSettings.isSearchHintShown(context) &&
                    currentTab == 0) {

                if (justRefresh) {
                    View target = channelsFragment.mSearchButton;
                    hintView = HintPopup.show(context, target, type);
                } else {

                    // The search hint waits 300 ms and calls again with justRefresh true; the
                    // retry rechecks every condition, so a tab change in between means no hint.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showHint(3, true);
                        }
                    }, 300L);
                }
            }
        }
    }

    /**
     * Maps highlight indexes: 0 channels, 4 dramas, 1 yours, 2 settings; 3 clears all four, and
     * any other index changes nothing.
     */
    private void setTabHighlight(int index) {
        if (index == 0) {
            setChannelTabSelected(true);
            setDramaTabSelected(false);
            setYoursTabSelected(false);
            setSettingsTabSelected(false);
        } else if (index == 4) {
            setChannelTabSelected(false);
            setDramaTabSelected(true);
            setYoursTabSelected(false);
            setSettingsTabSelected(false);
        } else if (index == 1) {
            setChannelTabSelected(false);
            setDramaTabSelected(false);
            setYoursTabSelected(true);
            setSettingsTabSelected(false);
        } else if (index == 3) {
            setChannelTabSelected(false);
            setDramaTabSelected(false);
            setYoursTabSelected(false);
            setSettingsTabSelected(false);
        } else if (index == 2) {
            setChannelTabSelected(false);
            setDramaTabSelected(false);
            setYoursTabSelected(false);
            setSettingsTabSelected(true);
        }
    }

    /**
     * Each of the four helpers here tints its tab icon and text with the pressed color when
     * selected, else with the default color.
     */
    private void setChannelTabSelected(boolean selected) {
        ImageView homeImageView = (ImageView) mTabChannels.findViewById(R.id.main_channel_tab_iv);
        TextView homeTextView = (TextView) mTabChannels.findViewById(R.id.main_channel_tab_tv);
        if (selected) {
            AppUtils.setTint(homeImageView, getResources().getColor(R.color.freetv_tab_press));
            homeTextView.setTextColor(getResources().getColor(R.color.freetv_tab_press));
        } else {
            AppUtils.setTint(homeImageView, getResources().getColor(R.color.freetv_tab_default));
            homeTextView.setTextColor(getResources().getColor(R.color.freetv_tab_default));
        }
    }

    private void setDramaTabSelected(boolean selected) {
        ImageView dramaImageView = (ImageView) mTabDramas.findViewById(R.id.main_drama_tab_iv);
        TextView dramaTextView = (TextView) mTabDramas.findViewById(R.id.main_drama_tab_tv);
        if (selected) {
            AppUtils.setTint(dramaImageView, getResources().getColor(R.color.freetv_tab_press));
            dramaTextView.setTextColor(getResources().getColor(R.color.freetv_tab_press));
        } else {
            AppUtils.setTint(dramaImageView, getResources().getColor(R.color.freetv_tab_default));
            dramaTextView.setTextColor(getResources().getColor(R.color.freetv_tab_default));
        }
    }

    private void setYoursTabSelected(boolean selected) {
        ImageView yoursImageView = (ImageView) mTabYours.findViewById(R.id.main_your_tab_iv);
        TextView yoursTextView = (TextView) mTabYours.findViewById(R.id.main_your_tab_tv);
        if (selected) {
            AppUtils.setTint(yoursImageView, getResources().getColor(R.color.freetv_tab_press));
            yoursTextView.setTextColor(getResources().getColor(R.color.freetv_tab_press));
        } else {
            AppUtils.setTint(yoursImageView, getResources().getColor(R.color.freetv_tab_default));
            yoursTextView.setTextColor(getResources().getColor(R.color.freetv_tab_default));
        }
    }

    private void setSettingsTabSelected(boolean selected) {
        ImageView settingsImageView = (ImageView) mTabSettings.findViewById(R.id.main_setting_tab_iv);
        TextView settingsTextView = (TextView) mTabSettings.findViewById(R.id.main_setting_tab_tv);
        if (selected) {
            AppUtils.setTint(settingsImageView, getResources().getColor(R.color.freetv_tab_press));
            settingsTextView.setTextColor(getResources().getColor(R.color.freetv_tab_press));
        } else {
            AppUtils.setTint(settingsImageView, getResources().getColor(R.color.freetv_tab_default));
            settingsTextView.setTextColor(getResources().getColor(R.color.freetv_tab_default));
        }
    }

    // Loads the stored favorite channels, skipping invalid entries and re-indexing the rest.
    private List<Channel> loadFavoriteChannels() {
        List<Channel> list = new ArrayList<>();
        int index = 0;
        try {
            JSONArray favoritesJsonArray = new JSONArray(PreferenceStore.getChannelsJson(context));
            for (int i = 0; i < favoritesJsonArray.length(); i++) {
                JSONObject result = favoritesJsonArray.getJSONObject(i);
                // Example: stored [A, B with invalid true, C] yields A at index 0 and C at index
                // 1. The invalid entry stays in the array, which is written back with the new
                // index fields.
                boolean invalid = result.optBoolean("invalid", false);

                if (!invalid) {
                    result.put("index", index++);
                    Channel channel = new Channel(result);
                    list.add(channel);
                }
            }
            PreferenceStore.setChannelsJson(context, favoritesJsonArray.toString());
        } catch (JSONException e) {
            // A stored value that is not an array, such as the object form before migration, gives
            // an empty list and writes nothing back.
            e.printStackTrace();
        }
        return list;
    }


    /**
     * isShown also needs the view attached and every ancestor visible, so a detached popup counts
     * as hidden even while hintView still holds it.
     */
    public boolean isHintVisible() {
        return (hintView != null && hintView.isShown());
    }

    /**
     * Channels come first, then dramas; a channel in both lists is passed twice. Favorites and
     * recent plays are saved from the combined list.
     */
    public void saveChannelLists() {
        List<Channel> cachedChannels = new ArrayList<>();
        cachedChannels.addAll(channels);
        cachedChannels.addAll(dramaChannels);

        FavoriteChannels.saveFavorites(context, cachedChannels);
        PlaybackStore.saveRecentPlays(context, cachedChannels);
    }

    /**
     * Reloads favorites from storage and swaps them into the player only when its current list is
     * favorites; both channel fragments and the yours list then refresh.
     */
    public void reloadChannelLists() {
        favoriteChannels = loadFavoriteChannels();
        if (playerContainer.getChannelListName().equals(getString(R.string.channel_list_name_favorite))) {
            playerContainer.setChannelList(favoriteChannels, getString(R.string.channel_list_name_favorite));
        }
        channelsFragment.refreshPages();
        dramasFragment.refreshPages();

        yoursFragment.reload();
    }

    /**
     * Called by showFragment for any non-channel page; the flag stays off until the next onCreate
     * turns it back on.
     */
    public void resetChannelFragments() {
        PreferenceStore.setContinueWatchingEnabled(context, false);
        channelsFragment.hideContinueWatching();
        dramasFragment.hideContinueWatching();
    }


    /**
     * Shows the last-push row in both fragments; called on resume and when notifications change.
     */
    private void refreshChannelFragments() {
        channelsFragment.showLastPush();
        dramasFragment.showLastPush();
    }


    /**
     * Clears the stored last push, then hides its row in both fragments.
     */
    public void updateChannelFragments() {
        PlaybackStore.clearLastPush(context);
        channelsFragment.hideLastPush();
        dramasFragment.hideLastPush();
    }

    /**
     * A count of 0 hides the tab badge; any other count is shown as text, and the settings page
     * gets the same count.
     */
    private void updateSettingsBadge() {
        int count = AppUtils.getPushCount(context);
        if (count == 0) {
            mSettingsBadgeTextView.setVisibility(View.GONE);
        } else {
            mSettingsBadgeTextView.setText(String.valueOf(count));
            mSettingsBadgeTextView.setVisibility(View.VISIBLE);
        }

        settingsFragment.updateBadge(count);
    }

    /**
     * An empty message is replaced with the connection-failure string.
     */
    public void showError(String message) {
        if (message.equals("")) {
            message = context.getString(R.string.error_connection_fail);
        }
        mErrorTextView.setText(message);
        mErrorTextView.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        mErrorTextView.setVisibility(View.GONE);
    }

}
