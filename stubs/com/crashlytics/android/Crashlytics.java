// Stand-in for Crashlytics 2.x (not the real SDK): crash reporting is not rebuilt here.
// The keys and the user id are dropped; nothing is kept or sent.
package com.crashlytics.android;

public class Crashlytics {
    public static void setInt(String key, int value) {
    }

    public static void setUserIdentifier(String identifier) {
    }
}
