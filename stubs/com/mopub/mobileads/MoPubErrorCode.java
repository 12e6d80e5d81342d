// Stand-in for MoPub interstitials (not the real SDK): placeholder ads only, no network.
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
