// Stand-in for Facebook Audience Network (not the real SDK): no network; placeholder ads only.
// loadAd answers on the main thread with a loaded placeholder; show() puts a plain
// "Placeholder video ad" panel in the view, logs the impression and reports the video complete
// after PLACEHOLDER_SECONDS, so that the app's own in-stream ad flow runs.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InstreamVideoAdView extends RelativeLayout implements Ad {
    public static final int PLACEHOLDER_SECONDS = 15;

    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InstreamVideoAdListener listener;
    private boolean loaded;

    public InstreamVideoAdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(InstreamVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InstreamVideoAdView.this);
                }
            }
        });
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        TextView panel = new TextView(getContext());
        panel.setText("Placeholder video ad");
        panel.setGravity(Gravity.CENTER);
        panel.setTextColor(Color.WHITE);
        panel.setBackgroundColor(Color.DKGRAY);
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(InstreamVideoAdView.this);
                }
            }
        });
        removeAllViews();
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdVideoComplete(InstreamVideoAdView.this);
                }
            }
        }, PLACEHOLDER_SECONDS * 1000L);
        return true;
    }

    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        loaded = false;
        listener = null;
    }
}
