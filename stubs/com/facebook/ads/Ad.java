// Stand-in for Facebook Audience Network (not the real SDK): no network; placeholder ads only.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}
