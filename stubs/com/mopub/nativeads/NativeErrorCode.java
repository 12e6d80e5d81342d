// Stand-in for MoPub native ads (not the real SDK): every request is answered, with no network,
// by one plain placeholder ad, so that the app's own ad flows run.
package com.mopub.nativeads;

public enum NativeErrorCode {
}
