// Stand-in for the Google Cast framework (not the real SDK): no cast device is ever found here.
package com.google.android.gms.cast.framework;

public abstract class Session {
    public boolean isConnected() {
        return false;
    }
}
