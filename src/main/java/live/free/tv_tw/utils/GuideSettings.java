/*
 * Keeps the one-time guide flags in the default shared preferences: each getter reads a boolean
 * with its own default and each setter writes it back with apply(). The four hints share one key
 * pattern, "hint_shown_" plus the type number, so the named hint getters and setHintShown address
 * the same entries.
 */
package live.free.tv_tw.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One-time guides: the new-dramas badge, the onboarding dialog, the four hints and the player
 * control guide.
 */
public class GuideSettings {

    private static SharedPreferences prefs(Context context) {
        // This is the same preferences file PreferenceStore uses, so keys here must not clash with
        // its keys.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** True until the Dramas tab is first opened. */
    public static boolean hasNewDramas(Context context) {
        return prefs(context).getBoolean("new_dramas", true);
    }

    public static void setNewDramas(Context context, boolean newDramas) {
        // apply() writes in the background, but a read right after it already sees the new value.
        prefs(context).edit().putBoolean("new_dramas", newDramas).apply();
    }

    public static boolean isOnboardDone(Context context) {
        return prefs(context).getBoolean("onboard_done", false);
    }

    public static void setOnboardDone(Context context, boolean done) {
        prefs(context).edit().putBoolean("onboard_done", done).apply();
    }

    /** Hint type 0. */
    public static boolean isChannelHintShown(Context context) {
        return isHintShown(context, 0);
    }

    /** Hint type 1. */
    public static boolean isCountryHintShown(Context context) {
        return isHintShown(context, 1);
    }

    /** Hint type 2. */
    public static boolean isHdHintShown(Context context) {
        return isHintShown(context, 2);
    }

    /** Hint type 3. */
    public static boolean isSearchHintShown(Context context) {
        return isHintShown(context, 3);
    }

    private static boolean isHintShown(Context context, int type) {
        // For example, type 2 reads "hint_shown_2"; a key never written reads false.
        return prefs(context).getBoolean("hint_shown_" + type, false);
    }

    public static void setHintShown(Context context, int type) {
        // Only ever writes true, and the type is not range checked, so any int gets its own key.
        prefs(context).edit().putBoolean("hint_shown_" + type, true).apply();
    }

    public static boolean isControlGuideShown(Context context) {
        return prefs(context).getBoolean("control_guide_shown", false);
    }

    public static void setControlGuideShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("control_guide_shown", shown).apply();
    }
}
