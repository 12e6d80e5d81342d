package live.free.tv_tw.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * State of the favorites migration and of the sync of favorites and recent plays to the server.
 */
public class SyncState {

    public static boolean isFavoritesMigrated(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("favorites_migrated", false);
    }

    public static void setFavoritesMigrated(Context context, boolean migrated) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("favorites_migrated", migrated).apply();
    }

    /** True when the server holds the current favorites and recent plays. */
    public static boolean isSynced(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("synced", false);
    }

    /** True after a local change that no sync has sent yet; false on a new install. */
    public static boolean hasUnsyncedChanges(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.contains("synced") && !prefs.getBoolean("synced", false);
    }

    public static void setSynced(Context context, boolean synced) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("synced", synced).apply();
    }
}
