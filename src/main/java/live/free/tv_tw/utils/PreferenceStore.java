package live.free.tv_tw.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The app's stored settings (guides: GuideSettings; sync flags: SyncState), kept in the default
 * shared preferences.
 */
public class PreferenceStore {
    /** Unset timestamp: year 3000 in epoch milliseconds. */
    public static final long NO_TIMESTAMP = 32503651200000L;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Values a new install starts with: notifications on, no favorites, and nothing left for the
     * favorites migration.
     */
    public static void initDefaults(Context context) {
        setNotificationEnabled(context, true);
        setChannelsJson(context, "[]");
        SyncState.setFavoritesMigrated(context, true);
    }

    /** The channel country, e.g. "tw" or "es_us"; "" until set. */
    public static String getCountry(Context context) {
        return getString(context, "channel_country", "");
    }

    public static void setChannelCountry(Context context, String country) {
        putString(context, "channel_country", country);
    }

    public static String getLocale(Context context) {
        return getString(context, "locale", "");
    }

    public static void setLocale(Context context, String locale) {
        putString(context, "locale", locale);
    }

    /** The device id; "" until set. It is also the troubleshooting id. */
    public static String getUuid(Context context) {
        return getString(context, "uuid", "");
    }

    public static void setDeviceId(Context context, String uuid) {
        putString(context, "uuid", uuid);
    }

    /** -1 before the first launch. */
    public static int getLaunchCount(Context context) {
        return prefs(context).getInt("launch_count", -1);
    }

    public static void setLaunchCount(Context context, int count) {
        prefs(context).edit().putInt("launch_count", count).apply();
    }

    /** The unlock (VIP) flag. */
    public static boolean isUnlocked(Context context) {
        return getBoolean(context, "unlocked", false);
    }

    public static void setUnlocked(Context context) {
        putBoolean(context, "unlocked", true);
    }

    public static boolean isNotificationEnabled(Context context) {
        return getBoolean(context, "notification_enabled", true);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        putBoolean(context, "notification_enabled", enabled);
    }

    /**
     * The favorites: a JSON array of channel JSON ("[]" when none). Older versions stored an
     * object keyed by channel id; MainPage's migration turns it into the array.
     */
    public static String getChannelsJson(Context context) {
        return getString(context, "favorite_channels", "[]");
    }

    /**
     * A changed favorites list has to be sent again by the next sync.
     */
    public static void setChannelsJson(Context context, String json) {
        if (!json.equals(getChannelsJson(context))) {
            SyncState.setSynced(context, false);
        }
        putString(context, "favorite_channels", json);
    }

    /** The play history: {"recentPlayedChannels":[channel JSON...]}, most recent last. */
    public static String getPlayHistory(Context context) {
        return getString(context, "play_history", "{\"recentPlayedChannels\":[]}");
    }

    /**
     * Changed recent plays have to be sent again by the next sync.
     */
    public static void setPlayHistory(Context context, String json) {
        if (!json.equals(getPlayHistory(context))) {
            SyncState.setSynced(context, false);
        }
        putString(context, "play_history", json);
    }

    /** Whether the Facebook app (or Messenger/Instagram) is installed: in-stream ads need it. */
    public static boolean isFacebookEnabled(Context context) {
        return getBoolean(context, "facebook_enabled", false);
    }

    public static void setFacebookEnabled(Context context, boolean enabled) {
        putBoolean(context, "facebook_enabled", enabled);
    }

    /**
     * The continue-watching banner shows from app start until another page is shown or a
     * channel is played.
     */
    public static boolean isContinueWatchingEnabled(Context context) {
        return getBoolean(context, "continue_watching", false);
    }

    public static void setContinueWatchingEnabled(Context context, boolean enabled) {
        putBoolean(context, "continue_watching", enabled);
    }

    /** The push data the app was opened from ("{}" when none). */
    public static String getPendingPayload(Context context) {
        return getString(context, "pending_payload", "{}");
    }

    public static void setPendingPayload(Context context, String payload) {
        putString(context, "pending_payload", payload);
    }

    public static String getFaqUrl(Context context) {
        return getString(context, "faq_url", "");
    }

    public static void setFaqUrl(Context context, String url) {
        putString(context, "faq_url", url);
    }

    public static void setProblemReportUrl(Context context, String url) {
        putString(context, "problem_report_url", url);
    }

    public static String getCopyrightUrl(Context context) {
        return getString(context, "copyright_url", "");
    }

    public static void setCopyrightUrl(Context context, String url) {
        putString(context, "copyright_url", url);
    }

    public static void setPlayerUrls(Context context, String json) {
        putString(context, "player_urls", json);
    }

    /** The unlock time from the first settings answer; NO_TIMESTAMP until one arrives. */
    public static long getTimestamp(Context context) {
        return prefs(context).getLong("timestamp", NO_TIMESTAMP);
    }

    public static void setTimestamp(Context context, long timestamp) {
        prefs(context).edit().putLong("timestamp", timestamp).apply();
    }

    public static boolean isUnlockByTime(Context context) {
        return getBoolean(context, "unlock_by_time", false);
    }

    public static void setUnlockByTime(Context context, boolean unlockByTime) {
        putBoolean(context, "unlock_by_time", unlockByTime);
    }

    /** JSON array of package names of the maker's other apps; "" when none. */
    public static String getMixerboxApps(Context context) {
        return getString(context, "mixerbox_apps", "");
    }

    public static void setMixerboxApps(Context context, String json) {
        putString(context, "mixerbox_apps", json);
    }

    public static boolean isChromecastEnabled(Context context) {
        return getBoolean(context, "chromecast_enabled", true);
    }

    public static void setChromecastEnabled(Context context, boolean enabled) {
        putBoolean(context, "chromecast_enabled", enabled);
    }

    /**
     * The players' user agents: JSON keyed youtube, vimeo, facebook, livestream, webEmbedded,
     * webFullscreen ("{}" until the settings arrive).
     */
    public static String getUserAgentSettings(Context context) {
        return getString(context, "user_agent_settings", "{}");
    }

    public static void setUserAgentSettings(Context context, String json) {
        putString(context, "user_agent_settings", json);
    }

    /** Seconds of playback before the first mid-roll ad. */
    public static int getMidRollStartTime(Context context) {
        return prefs(context).getInt("mid_roll_start_time", 600);
    }

    public static void setMidRollStartTime(Context context, int seconds) {
        prefs(context).edit().putInt("mid_roll_start_time", seconds).apply();
    }

    /** Seconds between mid-roll ads. */
    public static int getMidRollInterval(Context context) {
        return prefs(context).getInt("mid_roll_interval", 600);
    }

    public static void setMidRollInterval(Context context, int seconds) {
        prefs(context).edit().putInt("mid_roll_interval", seconds).apply();
    }

    /** The share promo JSON (msg, click, impression); "" when none. */
    public static String getAbTestShareMsg(Context context) {
        return getString(context, "ab_test_share_msg", "");
    }

    public static void setAbTestShareMsg(Context context, String json) {
        putString(context, "ab_test_share_msg", json);
    }

    public static void setExperimentGroup(Context context, String group) {
        putString(context, "experiment_group", group);
    }

    public static String getChannelVersion(Context context) {
        return getString(context, "channel_version", "(none)");
    }

    public static void setChannelVersion(Context context, String version) {
        putString(context, "channel_version", version);
    }

    public static String getFingerprint(Context context) {
        return getString(context, "fingerprint", "");
    }

    public static void setFingerprint(Context context, String fingerprint) {
        putString(context, "fingerprint", fingerprint);
    }

    /**
     * Deletes the files in the app's cache folder.
     */
    public static void clearCache(Context context) {
        deleteChildren(context.getCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            file.delete();
        }
    }

    /** "" when no reminder was sent yet. */
    public static String getLastReminderChannelId(Context context) {
        return getString(context, "last_reminder_channel_id", "");
    }

    public static void setLastReminderChannelId(Context context, String id) {
        putString(context, "last_reminder_channel_id", id);
    }

    /** JSON object from push tag to Android notification id. */
    public static String getNotificationIds(Context context) {
        return getString(context, "notification_ids", "{}");
    }

    public static void setNotificationIds(Context context, String json) {
        putString(context, "notification_ids", json);
    }

    /** JSON array of received pushes (title, content, uri, time, tag, promoted_*). */
    public static String getNotificationHistory(Context context) {
        return getString(context, "notification_history", "[]");
    }

    public static void setNotificationHistory(Context context, String json) {
        putString(context, "notification_history", json);
    }

    /** Watched episodes and last played position per channel ref. */
    public static String getEpisodeHistory(Context context) {
        return getString(context, "episode_history", "{}");
    }

    public static void setEpisodeHistory(Context context, String json) {
        putString(context, "episode_history", json);
    }

    /** Time of the last shown ad in epoch milliseconds; 0 when none. */
    public static Long getLastAdTime(Context context) {
        return prefs(context).getLong("last_ad_time", 0L);
    }

    public static void setLastAdTime(Context context, long time) {
        prefs(context).edit().putLong("last_ad_time", time).apply();
    }

    /** Time the push center was last opened or left; pushes after it count for the badge. */
    public static long getPushCenterOpenedTime(Context context) {
        return prefs(context).getLong("push_center_opened_time", 0L);
    }

    public static void setPushCenterOpenedTime(Context context, long time) {
        prefs(context).edit().putLong("push_center_opened_time", time).apply();
    }

    /** Time the last push banner was last cleared; only later pushes show. */
    public static long getLastPushClearedTime(Context context) {
        return prefs(context).getLong("last_push_cleared_time", 0L);
    }

    public static void setLastPushClearedTime(Context context, long time) {
        prefs(context).edit().putLong("last_push_cleared_time", time).apply();
    }

    /**
     * The API base URL, ending in "/": the "api_base_url" preference if set, else the string
     * resource.
     */
    public static String getApiBaseUrl(Context context) {
        String base = getString(context, "api_base_url", "");
        if (base.equals("")) {
            base = context.getString(live.free.tv_tw.R.string.api_base_url);
        }
        return base.endsWith("/") ? base : base + "/";
    }
}
