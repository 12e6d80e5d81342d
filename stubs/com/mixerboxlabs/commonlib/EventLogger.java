// Stand-in for the maker's com.mixerboxlabs.commonlib.EventLogger (not the real library):
// events are written to the log (tag "EventLogger"); nothing is sent.
package com.mixerboxlabs.commonlib;

import android.util.Log;

import java.util.Map;

public class EventLogger {
    public static void logEvent(String event) {
        Log.d("EventLogger", event);
    }

    public static void logEvent(String event, Map<String, ?> params) {
        Log.d("EventLogger", event + " " + params);
    }

    public static void log(String event) {
        logEvent(event);
    }
}
