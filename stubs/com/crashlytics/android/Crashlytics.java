// Stand-in for Crashlytics 2.x (not the real SDK): crash reporting is not rebuilt here.
// The keys and the user id are kept in memory only; nothing is sent.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {
    static final Map<String, Object> keys = new HashMap<>();
    static String userIdentifier;

    public static void setInt(String key, int value) {
        keys.put(key, value);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
