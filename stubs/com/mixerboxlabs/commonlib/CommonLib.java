// Stand-in for the maker's com.mixerboxlabs.commonlib.CommonLib (not the real library):
// the event log goes to EventLogger; the popup and announcement service answers that there is
// none (load never reports a popup, isShowing and hasAnnouncement are false).
package com.mixerboxlabs.commonlib;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;

public class CommonLib {
    /** Told when a popup has loaded, and asked about links opened inside a popup. */
    public static class Callback {
        public void onLoaded() {
        }

        public boolean shouldOverrideUrlLoading(Activity activity, WebView view, String url) {
            return false;
        }
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void logEvent(String event) {
        EventLogger.logEvent(event);
    }

    public static void logEvent(String event, Map<String, ?> params) {
        EventLogger.logEvent(event, params);
    }

    public static void logEventWithParams(String event, Map<String, ?> params) {
        EventLogger.logEvent(event, params);
    }

    /** There is no popup service: nothing loads, so callback.onLoaded is never called. */
    public static void load(Context context, int iaaId, Callback callback) {
    }

    public static void load(Context context, JSONObject params, Callback callback) {
    }

    public static void show(Context context, Callback callback) {
    }

    public static boolean isShowing() {
        return false;
    }

    public static void dismiss() {
    }

    public static boolean hasAnnouncement(Context context) {
        return false;
    }

    public static String getAnnouncementText(Context context) {
        return "";
    }

    public static void showAnnouncement(Context context, Callback callback) {
    }
}
