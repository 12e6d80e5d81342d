// Stand-in for the Google Cast framework (not the real SDK): no cast device is ever found here.
package com.google.android.gms.cast;

public class Cast {
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
