// Stand-in for the Google Cast framework (not the real SDK): no cast device is ever found here.
// A session is never started, so these members are only reached if a caller makes one.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;

import java.io.IOException;

public class CastSession extends Session {
    public void sendMessage(String namespace, String message) {
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
    }

    public void removeMessageReceivedCallbacks(String namespace) throws IOException {
    }
}
