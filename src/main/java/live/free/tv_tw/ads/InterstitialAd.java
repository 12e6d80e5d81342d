package live.free.tv_tw.ads;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * A MoPub interstitial for one ad unit. The listener hears when a shown interstitial closes;
 * dismiss() closes one that is still showing without telling the listener.
 */
public class InterstitialAd {
    public interface InterstitialAdListener {
        void onCompletionOrExit(boolean isInterrupted);
    }

    public InterstitialAdListener listener;
    public MoPubInterstitial interstitial;

    private Activity activity;
    private String adUnitId;
    private boolean showing = false;

    public InterstitialAd(Context context, String adUnitId) {
        this.activity = (Activity) context;
        this.adUnitId = adUnitId;
        interstitial = create();
    }

    private MoPubInterstitial create() {
        MoPubInterstitial moPubInterstitial = new MoPubInterstitial(activity, adUnitId);
        moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                showing = true;
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                showing = false;
                if (listener != null)
                    listener.onCompletionOrExit(false);
            }
        });
        return moPubInterstitial;
    }

    /**
     * A ready interstitial is kept; otherwise a new one is requested.
     */
    public void load() {
        if (!interstitial.isReady())
            interstitial.load();
    }

    public void show() {
        if (interstitial.isReady())
            interstitial.show();
    }

    /**
     * Drops the interstitial, loaded or not; the next load() starts a new one.
     */
    public void release() {
        showing = false;
        interstitial.destroy();
        interstitial = create();
    }

    public void dismiss() {
        if (showing)
            release();
    }

    public void resume() {
        load();
    }

    /**
     * A loaded interstitial stays ready across the activity's pause; nothing needs stopping.
     */
    public void pause() {
    }
}
