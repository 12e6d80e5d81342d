// Stand-in for Facebook Audience Network (not the real SDK): no network; placeholder ads only.
package com.facebook.ads;

public interface InstreamVideoAdListener extends AdListener {
    void onAdVideoComplete(Ad ad);
}
