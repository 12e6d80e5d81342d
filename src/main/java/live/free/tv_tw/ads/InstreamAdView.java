/*
 * Hosts a Facebook Audience Network instream video ad inside a full-size black layout, sized from
 * the measured container it was given. loadAd builds a fresh InstreamVideoAdView, and its listener
 * forwards load, error and completion events to the VideoAdListener. An error schedules loadAd
 * again through retryRunnable with a doubling delay. finish, pause and resetRetry tear down the ad
 * or the pending retry, and resume reloads only when no ad is loaded.
 */
package live.free.tv_tw.ads;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InstreamVideoAdListener;
import com.facebook.ads.InstreamVideoAdView;
import com.loopj.android.http.RequestParams;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.utils.Analytics;
import live.free.tv_tw.utils.PreferenceStore;

public class InstreamAdView extends RelativeLayout {
    public Context context;
    private ViewGroup adContainer;
    public InstreamVideoAdView adView;
    private VideoAdListener videoListener;
    /**
     * Seconds until the next retry after an error; it starts at 5, doubles before each retry and
     * is capped at 3600.
     */
    private int retryDelaySeconds = 5;
    public boolean adLoaded = false;
    public boolean adVideoComplete = false;
    public boolean isShowing = false;
    public long lastAdTime = 0;
    public RequestParams requestParams = new RequestParams();
    private Handler handler = new Handler();
    /**
     * Retries wait 5, 10, 20 and more seconds: the first error waits 5 s, and this runnable
     * doubles the delay to 10 before reloading, so the next error waits 10 s. It reaches 3600
     * after ten doublings.
     */
    private Runnable retryRunnable = new Runnable() {
        public final void run() {
            InstreamAdView.this.retryDelaySeconds *= 2;
            if (InstreamAdView.this.retryDelaySeconds > 3600) {
                InstreamAdView.this.retryDelaySeconds = 3600;
            }
            InstreamAdView.this.loadAd();
        }
    };

    public interface VideoAdListener {
        void onAdFailed();

        void onAdReady();

        void onAdFinished();
    }

    public InstreamAdView(Context context, ViewGroup viewGroup) {
        super(context);
        this.context = context;
        this.adContainer = viewGroup;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(this.context.getResources().getColor(R.color.black));
        // These params are sent with click events to Analytics.logAdEvent.
        this.requestParams.put("ad_provider", "audience_network");
        this.requestParams.put("ad_application_id", "YOUR_FACEBOOK_APP_ID");
        this.requestParams.put("ad_unit_id", this.context.getString(R.string.facebook_instream_placement_id));
    }

    /**
     * Converts pixels to density-independent units by dividing by the screen density, truncating;
     * for example, 1080 px at density 3.0 gives 360.
     */
    private int pxToDp(int i) {
        return (int) (((float) i) / this.context.getResources().getDisplayMetrics().density);
    }

    public final void loadAd() {
        // When Facebook ads are disabled, nothing is built and no retry is scheduled.
        if (PreferenceStore.isFacebookEnabled(this.context)) {
            if (this.adView != null) {
                this.adView.destroy();
            }
            // Both flags are cleared before the new view exists, so loadAdIfNotLoaded reloads
            // until onAdLoaded sets adLoaded again.
            this.adLoaded = false;
            this.adVideoComplete = false;
            // The ad size comes from the container's measured size, so the container must have
            // been laid out before this call.
            this.adView = new InstreamVideoAdView(this.context, this.context.getString(R.string.facebook_instream_placement_id), new AdSize(pxToDp(this.adContainer.getMeasuredWidth()), pxToDp(this.adContainer.getMeasuredHeight())));
            this.adView.setAdListener(new InstreamVideoAdListener() {
                public final void onAdLoaded(Ad ad) {
                    if (InstreamAdView.this.videoListener != null) {
                        InstreamAdView.this.videoListener.onAdReady();
                    }
                    // Removing the old children first keeps the fresh ad view as the only child.
                    InstreamAdView.this.removeAllViews();
                    InstreamAdView.this.addView(InstreamAdView.this.adView);
                    InstreamAdView.this.adLoaded = true;
                    // A success resets the backoff, so the next error waits 5 s again.
                    InstreamAdView.this.retryDelaySeconds = 5;
                }

                public final void onError(Ad ad, AdError adError) {
                    // An error is reported to the listener as a failure and then as finished.
                    if (InstreamAdView.this.videoListener != null) {
                        InstreamAdView.this.videoListener.onAdFailed();
                    }
                    if (InstreamAdView.this.videoListener != null) {
                        InstreamAdView.this.videoListener.onAdFinished();
                    }
                    // Clearing an earlier post first keeps at most one retry pending.
                    InstreamAdView.this.handler.removeCallbacks(InstreamAdView.this.retryRunnable);
                    InstreamAdView.this.handler.postDelayed(InstreamAdView.this.retryRunnable, (long) (InstreamAdView.this.retryDelaySeconds * 1000));
                }

                public final void onAdVideoComplete(Ad ad) {
                    if (InstreamAdView.this.videoListener != null) {
                        InstreamAdView.this.videoListener.onAdFinished();
                    }
                }

                public final void onAdClicked(Ad ad) {
                    // The cast requires the context to be a MainPage; its playing channel is
                    // logged with the click.
                    Analytics.logAdEvent(InstreamAdView.this.context, "click", ((MainPage) InstreamAdView.this.context).playerContainer.getPlayingChannel(), InstreamAdView.this.requestParams);
                }

                public final void onLoggingImpression(Ad ad) {
                }
            });
            this.adView.loadAd();
        }
    }

    public void setVideoListener(VideoAdListener videoAdListener) {
        this.videoListener = videoAdListener;
    }

    /**
     * Avoids rebuilding the view while a loaded ad is still in place.
     */
    public final void loadAdIfNotLoaded() {
        if (!this.adLoaded) {
            loadAd();
        }
    }

    /**
     * Ends the ad on screen; the next one is loaded by loadAdIfNotLoaded.
     */
    public final void finish() {
        this.isShowing = false;
        this.adLoaded = false;
        removeAllViews();
        if (this.adView != null) {
            this.adView.destroy();
            this.adView = null;
        }
    }

    public final void resume() {
        loadAdIfNotLoaded();
    }

    /**
     * Only the pending retry stops; a loaded ad is kept.
     */
    public final void pause() {
        this.handler.removeCallbacks(this.retryRunnable);
    }

    /**
     * Returns the backoff to 5 s and drops any pending retry, without loading.
     */
    public final void resetRetry() {
        this.retryDelaySeconds = 5;
        this.handler.removeCallbacks(this.retryRunnable);
    }
}
