/*
 * Handles each incoming OneSignal push before it is shown and returns true, so OneSignal shows
 * nothing by default. A retention-check push only logs an event; a cancel push removes a shown
 * notification and its history entries by tag; any other push may first update country or VIP
 * state and can still be dropped, otherwise it is shown through displayNotification. For shown
 * pushes the tag-to-Android-id map and the history list are kept as JSON strings in
 * PreferenceStore, and a sticky NotificationsChangedEvent announces history changes. Every path
 * reports receipt to the server through reportReceived, with display true only when the push was
 * shown.
 */
package live.free.tv_tw.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import live.free.tv_tw.R;
import live.free.tv_tw.utils.Analytics;
import live.free.tv_tw.utils.ApiClient;
import live.free.tv_tw.utils.AppUtils;
import live.free.tv_tw.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvNotificationExtenderService extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        JSONObject customData = receivedResult.payload.additionalData;
        final Context applicationContext = getApplicationContext();

        // This map becomes the report body; reportReceived adds the display flag to it.
        final Map<String, Object> data = new HashMap<>();
        data.put("title", receivedResult.payload.title);
        data.put("body", receivedResult.payload.body);
        data.put("data", customData);

        // check_retention wins over cancel_tag when both are present; neither kind is ever shown.
        // Example: check_retention "x" logs "experiment:x_retention".
        if (customData != null && customData.has("check_retention")) {
            com.mixerboxlabs.commonlib.EventLogger.logEvent("experiment:" + customData.optString("check_retention") + "_retention");
            reportReceived(applicationContext, data, false);
        } else if (customData != null && customData.has("cancel_tag")) {
            try {
                JSONObject notificationIds = new JSONObject(PreferenceStore.getNotificationIds(applicationContext));
                String tag = customData.optString("cancel_tag");
                // The map holds tag to Android notification id; -1 marks a tag with no shown
                // notification.
                int androidNotificationId = notificationIds.optInt(tag, -1);
                if (androidNotificationId != -1) {
                    OneSignal.cancelNotification(androidNotificationId);
                    // Dropping the mapping makes a second cancel for the same tag a no-op.
                    notificationIds.remove(tag);
                    PreferenceStore.setNotificationIds(applicationContext, notificationIds.toString());
                }
                // The history is rebuilt without entries for this tag. Example: tag "promo" with
                // entries tagged promo, news and untagged keeps news and untagged.
                JSONArray history = new JSONArray(PreferenceStore.getNotificationHistory(applicationContext));
                JSONArray keptHistory = new JSONArray();
                for (int i = 0; i < history.length(); i++) {
                    JSONObject entry = history.getJSONObject(i);
                    if (!entry.optString("tag").equals(tag)) {
                        keptHistory.put(entry);
                    }
                }
                PreferenceStore.setNotificationHistory(applicationContext, keptHistory.toString());
                // The old sticky event is removed before posting, so late subscribers get only the
                // newest one.
                EventBus.getDefault().removeStickyEvent(NotificationsChangedEvent.class);
                EventBus.getDefault().postSticky(new NotificationsChangedEvent());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reported even when the stored JSON failed to parse and the cancel was skipped.
            reportReceived(applicationContext, data, false);
        } else {
            if (customData != null && customData.has("default_country")) {
                String myCountryCode = PreferenceStore.getCountry(applicationContext);
                String defaultCountry = customData.optString("default_country");
                // Example: stored country TW and default_country JP with no force_update_country
                // drops the push unshown; with the force flag, or a matching country, a
                // ChannelRefreshEvent for default_country is posted and the push continues.
                if (!myCountryCode.equals(defaultCountry) && !customData.has("force_update_country")) {
                    reportReceived(applicationContext, data, false);
                    return true;
                }
                if (!defaultCountry.equals("")) {
                    EventBus.getDefault().removeStickyEvent(ChannelRefreshEvent.class);
                    EventBus.getDefault().postSticky(new ChannelRefreshEvent(defaultCountry));
                }
            }
            if (customData != null && customData.has("set_user_is_vip")) {
                // Only the first VIP push is shown; it marks the app unlocked, tags the user and
                // refreshes channels for the stored country, while later ones are dropped unshown.
                if (PreferenceStore.isUnlocked(applicationContext)) {
                    reportReceived(applicationContext, data, false);
                    return true;
                } else {
                    PreferenceStore.setUnlocked(applicationContext);
                    OneSignal.sendTag("unlock", "true");
                    String myCountryCode = PreferenceStore.getCountry(applicationContext);
                    if (!myCountryCode.equals("")) {
                        EventBus.getDefault().removeStickyEvent(ChannelRefreshEvent.class);
                        EventBus.getDefault().postSticky(new ChannelRefreshEvent(myCountryCode));
                    }
                }
            }

            // Sound and vibration default to off; push_sound and push_vibration turn them on for
            // this push, and must be set before displayNotification below.
            OneSignal.enableSound(false);
            OneSignal.enableVibrate(false);
            if (customData != null) {
                boolean pushSound = customData.optBoolean("push_sound", false);
                boolean pushVibration = customData.optBoolean("push_vibration", false);
                OneSignal.enableSound(pushSound);
                OneSignal.enableVibrate(pushVibration);
            }

            OverrideSettings overrideSettings = new OverrideSettings();
            // Tints the shown notification with the app's blue.
            overrideSettings.extender = new NotificationCompat.Extender() {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                    return builder.setColor(getResources().getColor(R.color.freetv_blue));
                }
            };

            // 如果手機螢幕處於未休眠狀態，則不亮螢幕
            PowerManager.WakeLock wakeLock;
            PowerManager pm = (PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE);
            // The wake lock's timed acquire releases it by itself after 10 seconds.
            if (!pm.isScreenOn()) {
                // 設定裝置為螢幕亮起來狀態，並且休眠時會是亮起的
                wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "MyLock");
                // 螢幕亮起時間 10 秒
                wakeLock.acquire(10000);
            }

            // The returned Android notification id is what a later cancel_tag push uses.
            OSNotificationDisplayedResult notificationDisplayedResult = displayNotification(overrideSettings);

            // Catalogue tag and notification id
            if (customData != null && customData.has("tag")) {
                String tag = customData.optString("tag");
                // An empty tag is not recorded; a repeated tag overwrites the older id, so a
                // cancel then reaches only the newest notification.
                if (!tag.equals("")) {
                    try {
                        JSONObject notificationIds = new JSONObject(PreferenceStore.getNotificationIds(applicationContext));
                        notificationIds.put(tag, notificationDisplayedResult.androidNotificationId);
                        PreferenceStore.setNotificationIds(applicationContext, notificationIds.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            String uri = AppUtils.getNotificationUri(customData);

            try {
                // New entries are appended at the end, with time in epoch milliseconds; the
                // default_channel_title and default_thumbnail values are stored under
                // promoted_title and promoted_thumbnail.
                final JSONArray history = new JSONArray(PreferenceStore.getNotificationHistory(applicationContext));
                JSONObject historyEntry = new JSONObject();
                historyEntry.put("title", receivedResult.payload.title);
                historyEntry.put("content", receivedResult.payload.body);
                historyEntry.put("uri", uri);
                historyEntry.put("time", System.currentTimeMillis());
                if (customData != null) {
                    if (customData.has("tag")) {
                        historyEntry.put("tag", customData.optString("tag"));
                    }
                    if (customData.has("category")) {
                        historyEntry.put("category", customData.optString("category"));
                    }
                    if (customData.has("default_channel_title")) {
                        historyEntry.put("promoted_title", customData.optString("default_channel_title"));
                    }
                    if (customData.has("default_thumbnail")) {
                        historyEntry.put("promoted_thumbnail", customData.optString("default_thumbnail"));
                    }
                }
                history.put(historyEntry);
                PreferenceStore.setNotificationHistory(applicationContext, history.toString());
                EventBus.getDefault().removeStickyEvent(NotificationsChangedEvent.class);
                EventBus.getDefault().postSticky(new NotificationsChangedEvent());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            reportReceived(applicationContext, data, true);
        }
        return true;
    }

    /**
     * Changes the caller's map by adding the display flag, then posts the request to the main
     * looper, so it is sent later on the main thread and not inside this call.
     */
    private void reportReceived(final Context applicationContext, final Map<String, Object> data, boolean display) {
        data.put("display", display);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ApiClient.post("http://push.example/tvapp/remotePushReceive", Analytics.buildParams(applicationContext, null, data), null);
            }
        });
    }
}
