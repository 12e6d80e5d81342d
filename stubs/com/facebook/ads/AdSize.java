// Stand-in for Facebook Audience Network (not the real SDK): no network; placeholder ads only.
package com.facebook.ads;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
