// Stand-in for Facebook Audience Network (not the real SDK): no network; placeholder ads only.
// The placeholder native ads play no video, so nothing is ever reported to this listener.
package com.facebook.ads;

public interface MediaViewListener {
}
