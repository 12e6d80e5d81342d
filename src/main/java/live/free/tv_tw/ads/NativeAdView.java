package live.free.tv_tw.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.ViewBinder;

import live.free.tv_tw.R;
import live.free.tv_tw.utils.AppUtils;

/**
 * A native ad shown over the player (preroll and mid-rolls) for getAdTime() seconds, which
 * PlayerContainer counts down. The ad is kept loaded by a NativeAdPrimaryView underneath;
 * show() draws the loaded ad here and asks for the next one.
 */
public class NativeAdView extends RelativeLayout {
    public interface MediaViewListener {
        void onFinish();

        void onError();
    }

    /**
     * Native ads have no length of their own, so each one is shown for this many seconds.
     */
    private static final int AD_TIME_SECONDS = 15;

    public boolean isLoaded = false;

    private Context context;
    private NativeAdPrimaryView primaryView;
    private MediaViewListener mediaViewListener;

    public NativeAdView(Context context, String adUnitId) {
        super(context);
        this.context = context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(context.getResources().getColor(R.color.black));

        primaryView = new NativeAdPrimaryView(context, adUnitId);
        primaryView.setViewBinder(buildViewBinder());
        primaryView.setNativeAdListener(new NativeAdPrimaryView.NativeAdListener() {
            @Override
            public void onAdLoaded() {
                isLoaded = true;
            }
        });
    }

    static ViewBinder buildViewBinder() {
        return new ViewBinder.Builder(R.layout.layout_native_ad_player)
                .titleId(R.id.native_ad_title_tv)
                .textId(R.id.native_ad_text_tv)
                .mainImageId(R.id.native_ad_main_iv)
                .iconImageId(R.id.native_ad_icon_iv)
                .callToActionId(R.id.native_ad_cta_tv)
                .build();
    }

    public void setMediaViewListener(MediaViewListener listener) {
        this.mediaViewListener = listener;
    }

    /**
     * Starts keeping an ad loaded; an ad already loaded is kept.
     */
    public void load() {
        primaryView.startCaching();
    }

    public void resume() {
        primaryView.startCaching();
    }

    public void pause() {
        primaryView.stopCaching();
    }

    /**
     * Drops the loaded ad and stops loading, so the next load() starts from a fresh ad.
     */
    public void release() {
        primaryView.stopCaching();
        primaryView.release();
        primaryView.adLoaded = false;
        isLoaded = false;
        removeAllViews();
    }

    public void setRefreshEnable(boolean enable) {
        primaryView.setRefreshEnable(enable);
    }

    /**
     * Without a loaded ad the listener hears onError and nothing shows.
     */
    public void show() {
        NativeAd nativeAd = primaryView.getNativeAd();
        if (!isLoaded || nativeAd == null) {
            if (mediaViewListener != null)
                mediaViewListener.onError();
            return;
        }
        removeAllViews();
        View adView = nativeAd.createAdView(context, this);
        nativeAd.renderAdView(adView);
        nativeAd.prepare(adView);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        addView(adView, layoutParams);
        setVisibility(VISIBLE);

        isLoaded = false;
        primaryView.loadAd();
    }

    public int getAdTime() {
        return AD_TIME_SECONDS;
    }

    /**
     * In landscape the ad keeps to the middle of the wider screen.
     */
    public void setLandscape() {
        int padding = AppUtils.dpToPx(context, 120);
        setPadding(padding, 0, padding, 0);
    }

    public void setPortrait() {
        setPadding(0, 0, 0, 0);
    }
}
