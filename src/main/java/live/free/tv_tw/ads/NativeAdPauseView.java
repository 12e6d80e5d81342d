package live.free.tv_tw.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.nativeads.NativeAd;

import live.free.tv_tw.R;
import live.free.tv_tw.utils.AppUtils;

/**
 * The pause ad: MainPage shows it over the video when playback pauses. While enabled it keeps an
 * ad loaded; each loaded ad is drawn into contentView and readyToShow is set, and MainPage puts
 * contentView in this view when it shows it. The view covers only the video, between the
 * player's top and bottom bars, so the controls stay usable.
 */
public class NativeAdPauseView extends RelativeLayout {
    public boolean readyToShow = false;
    public View contentView;
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    private Context context;
    private NativeAdPrimaryView primaryView;

    public NativeAdPauseView(Context context, String adUnitId) {
        super(context);
        this.context = context;
        setBackgroundColor(context.getResources().getColor(R.color.transparent80_black));

        primaryView = new NativeAdPrimaryView(context, adUnitId);
        primaryView.setViewBinder(NativeAdView.buildViewBinder());
        primaryView.setNativeAdListener(new NativeAdPrimaryView.NativeAdListener() {
            @Override
            public void onAdLoaded() {
                NativeAd nativeAd = primaryView.getNativeAd();
                View adView = nativeAd.createAdView(NativeAdPauseView.this.context, NativeAdPauseView.this);
                nativeAd.renderAdView(adView);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(CENTER_IN_PARENT);
                adView.setLayoutParams(layoutParams);
                contentView = adView;
                readyToShow = true;
            }
        });
    }

    public void enable() {
        primaryView.startCaching();
    }

    public void disable() {
        primaryView.stopCaching();
        setVisibility(View.GONE);
    }

    public void reset() {
        removeAllViews();
    }

    /**
     * Counts the impression of the ad on screen and asks for the next one.
     */
    public void onShown() {
        primaryView.getNativeAd().prepare(contentView);
        primaryView.loadAd();
    }

    public void setPortrait() {
        orientation = Configuration.ORIENTATION_PORTRAIT;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        place(width, width * 9 / 16, AppUtils.dpToPx(context, 30), width / 5);
    }

    public void setLandscape() {
        orientation = Configuration.ORIENTATION_LANDSCAPE;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = Math.max(metrics.widthPixels, metrics.heightPixels);
        int barHeight = AppUtils.dpToPx(context, 35);
        place(width, Math.min(metrics.widthPixels, metrics.heightPixels) - barHeight * 2, barHeight, width / 4);
    }

    private void place(int width, int height, int top, int sidePadding) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.topMargin = top;
        setLayoutParams(layoutParams);
        setPadding(sidePadding, 0, sidePadding, 0);
    }
}
