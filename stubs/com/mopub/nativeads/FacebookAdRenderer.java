// Stand-in for MoPub native ads (not the real SDK): every request is answered, with no network,
// by one plain placeholder ad, so that the app's own ad flows run.
// Renders the same placeholder as MoPubStaticNativeAdRenderer; no video plays.
package com.mopub.nativeads;

import com.facebook.ads.MediaViewListener;

public class FacebookAdRenderer extends MoPubStaticNativeAdRenderer {
    public FacebookAdRenderer(ViewBinder viewBinder, MediaViewListener mediaViewListener) {
        super(viewBinder);
    }
}
