/*
 * Keeps a MoPub native ad cached for a caller that reads it through getNativeAd, rendered by
 * static, Facebook and AdMob renderers built from the supplied ViewBinder. startCaching begins a
 * one-second polling loop on refreshHandler that reloads once refreshPeriod seconds have passed
 * since the last load, while failed loads are retried on retryHandler with a doubling delay capped
 * at maxRetryPeriod. refreshEnabled links both paths: it is cleared while a request is pending and
 * after a failure, so polling does not start a load then, and success sets it again. stopCaching
 * ends both loops.
 */
package live.free.tv_tw.ads;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.facebook.ads.MediaViewListener;
import com.mopub.nativeads.AdMobAdRenderer;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;

public class NativeAdPrimaryView extends RelativeLayout {
    private ViewBinder viewBinder;
    private MediaViewListener mediaViewListener;
    private MoPubNative moPubNative;
    NativeAdListener nativeAdListener;
    boolean adLoaded;
    private boolean caching = false;
    /**
     * Wall-clock time of the last successful load, in milliseconds; the polling loop measures
     * refreshPeriod from it.
     */
    long lastAdLoadTime = 0;
    /**
     * Periods here are in seconds: retries start at 30 and stop growing at 300, and refresh
     * happens after 900.
     */
    int initialRetryPeriod = 30;
    private int maxRetryPeriod = 300;
    private int refreshPeriod = 900;
    /**
     * Current retry delay in seconds, reset to initialRetryPeriod after each successful load.
     */
    int retryRefreshTime = 30;
    private Context context;
    NativeAd currentAd;
    String adUnitId;
    private Handler refreshHandler;
    private Runnable refreshRunnable;
    Handler retryHandler;
    Runnable retryRunnable;
    NativeAd previousAd;
    /**
     * Lets the polling loop reload; loadAd and failures clear it, and a successful load sets it.
     */
    boolean refreshEnabled;

    public static interface NativeAdListener {
        void onAdLoaded();
    }

    public void setViewBinder(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public void setMediaViewListener(MediaViewListener mediaViewListener) {
        this.mediaViewListener = mediaViewListener;
    }

    public void setNativeAdListener(NativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    /**
     * The current delay is reset too, so the new initial period applies to the next failure.
     */
    public void setRetryRefreshPeriod(int initial, int max) {
        this.initialRetryPeriod = initial;
        this.maxRetryPeriod = max;
        this.retryRefreshTime = this.initialRetryPeriod;
    }

    public void setRefreshPeriod(int period) {
        this.refreshPeriod = period;
    }

    public void setRefreshEnable(boolean enable) {
        this.refreshEnabled = enable;
    }

    public NativeAd getNativeAd() {
        return currentAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public NativeAdPrimaryView(Context context, String adUnitId) {
        super(context);
        this.context = context;
        this.viewBinder = null;
        this.mediaViewListener = null;
        this.nativeAdListener = null;
        this.adLoaded = false;
        this.refreshHandler = new Handler();
        this.refreshEnabled = true;
        this.retryHandler = new Handler();
        this.retryRunnable = new Runnable() {
            public void run() {
                // With the defaults, failures wait 30, 60, 120, 240 and then 300 seconds, because
                // the delay doubles here before the reload.
                NativeAdPrimaryView.this.retryRefreshTime = NativeAdPrimaryView.this.retryRefreshTime * 2;
                if (NativeAdPrimaryView.this.retryRefreshTime > NativeAdPrimaryView.this.maxRetryPeriod) {
                    NativeAdPrimaryView.this.retryRefreshTime = NativeAdPrimaryView.this.maxRetryPeriod;
                }
                NativeAdPrimaryView.this.loadAd();
            }
        };
        this.adUnitId = adUnitId;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Polls every second; for example, with refreshPeriod 900 a load at t=0 is replaced on the
        // first poll at or after 900 s, if refreshEnabled is set then.
        this.refreshRunnable = new Runnable() {
            public void run() {
                // Integer division truncates to whole seconds.
                long timeElapsedSinceLastAd = (System.currentTimeMillis() - NativeAdPrimaryView.this.lastAdLoadTime) / 1000;
                if (timeElapsedSinceLastAd >= ((long) NativeAdPrimaryView.this.refreshPeriod)) {
                    if (NativeAdPrimaryView.this.refreshEnabled) {
                        NativeAdPrimaryView.this.loadAd();
                    }
                }
                // Removing before posting keeps a single copy of the loop queued.
                NativeAdPrimaryView.this.refreshHandler.removeCallbacks(NativeAdPrimaryView.this.refreshRunnable);
                NativeAdPrimaryView.this.refreshHandler.postDelayed(NativeAdPrimaryView.this.refreshRunnable, 1000);
            }
        };
    }

    public final void loadAd() {
        // Clearing refreshEnabled stops the polling loop from starting another load while this
        // request is pending.
        this.adLoaded = false;
        this.refreshEnabled = false;
        // The old loader is destroyed before a new one replaces it, so only one request source
        // stays alive.
        if (this.moPubNative != null) {
            this.moPubNative.destroy();
        }
        this.moPubNative = new MoPubNative(this.context, this.adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            public void onNativeLoad(NativeAd nativeAd) {
                // The replaced ad is kept so release() can destroy it while currentAd stays; the one
                // kept before it is destroyed now.
                if (NativeAdPrimaryView.this.previousAd != null) {
                    NativeAdPrimaryView.this.previousAd.destroy();
                }
                NativeAdPrimaryView.this.previousAd = NativeAdPrimaryView.this.currentAd;
                NativeAdPrimaryView.this.currentAd = nativeAd;
                NativeAdPrimaryView.this.adLoaded = true;
                NativeAdPrimaryView.this.lastAdLoadTime = System.currentTimeMillis();
                // nativeAdListener must be set before any load succeeds, since it is called here
                // without a null check.
                NativeAdPrimaryView.this.nativeAdListener.onAdLoaded();
                NativeAdPrimaryView.this.refreshEnabled = true;
                NativeAdPrimaryView.this.retryRefreshTime = NativeAdPrimaryView.this.initialRetryPeriod;
            }

            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                NativeAdPrimaryView.this.refreshEnabled = false;
                // Any earlier scheduled retry is removed, so at most one retry is pending.
                NativeAdPrimaryView.this.retryHandler.removeCallbacks(NativeAdPrimaryView.this.retryRunnable);
                NativeAdPrimaryView.this.retryHandler.postDelayed(NativeAdPrimaryView.this.retryRunnable, (long) (NativeAdPrimaryView.this.retryRefreshTime * 1000));
            }
        });
        // The renderers are built from viewBinder and mediaViewListener, so these must be set
        // before loadAd.
        this.moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(this.viewBinder));
        this.moPubNative.registerAdRenderer(new FacebookAdRenderer(this.viewBinder, this.mediaViewListener));
        this.moPubNative.registerAdRenderer(new AdMobAdRenderer(this.viewBinder));
        // Asks for title, body text, call-to-action text, main image, icon and star rating.
        this.moPubNative.makeRequest(new RequestParameters.Builder().desiredAssets(EnumSet.of(RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT, RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.STAR_RATING)).build());
    }

    /**
     * Only the replaced ad is destroyed; currentAd stays usable through getNativeAd.
     */
    public final void release() {
        if (this.previousAd != null) {
            this.previousAd.destroy();
        }
        removeAllViews();
    }

    /**
     * The caching flag makes repeat calls do nothing until stopCaching clears it.
     */
    public final void startCaching() {
        if (!this.caching) {
            this.caching = true;
            // A load is started only when no ad is loaded; otherwise the polling loop decides when
            // to refresh.
            if (!this.adLoaded) {
                loadAd();
            }
            this.refreshHandler.removeCallbacks(this.refreshRunnable);
            this.refreshHandler.post(this.refreshRunnable);
        }
    }

    public final void stopCaching() {
        this.caching = false;
        if (this.moPubNative != null) {
            this.moPubNative.destroy();
        }
        // Clearing every message on both handlers ends the polling loop and any pending retry;
        // adLoaded and currentAd are left as they are.
        this.refreshHandler.removeCallbacksAndMessages(null);
        this.retryHandler.removeCallbacksAndMessages(null);
    }
}
