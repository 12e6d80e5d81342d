// Stand-in for MoPub native ads (not the real SDK): every request is answered, with no network,
// by one plain placeholder ad, so that the app's own ad flows run.
// Renders the same placeholder as MoPubStaticNativeAdRenderer.
package com.mopub.nativeads;

public class AdMobAdRenderer extends MoPubStaticNativeAdRenderer {
    public AdMobAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
