// Stand-in for MoPub native ads (not the real SDK): every request is answered, with no network,
// by one plain placeholder ad, so that the app's own ad flows run.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MoPubAdRenderer {
    View createAdView(Context context, ViewGroup parent);

    void renderAdView(View view, NativeAd ad);
}
