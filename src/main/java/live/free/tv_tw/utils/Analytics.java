package live.free.tv_tw.utils;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.mixerboxlabs.commonlib.CommonLib;

import java.util.HashMap;
import java.util.Map;

import live.free.tv_tw.classes.Channel;

/**
 * Usage events: app events go to the CommonLib event log; play, ad and push reports are posted
 * to the log hosts.
 */
public class Analytics {

    /** params may be null. */
    public static void logEvent(Context context, String name, Map<String, Object> params) {
        CommonLib.logEvent(name, params != null ? params : new HashMap<String, Object>());
    }

    public static void logSearch(Context context, String query) {
        Map<String, Object> params = new HashMap<>();
        params.put("query", query);
        logEvent(context, "action:search", params);
    }

    /** event is e.g. "channelStart", "channelHeartbeat" or "channelEnd". */
    public static void logChannelEvent(Context context, String event, Channel channel) {
        Map<String, Object> params = new HashMap<>();
        if (channel != null) {
            params.put("channelId", channel.id);
            params.put("channelName", channel.name);
            params.put("source", channel.source);
            params.put("category", channel.category);
        }
        params.put("country", PreferenceStore.getCountry(context));
        logEvent(context, "channel:" + event, params);
    }

    /**
     * The device's uuid and country, the channel's id, ref, source and category (channel may be
     * null) and each value of data (may be null) as text.
     */
    public static RequestParams buildParams(Context context, Channel channel, Map<String, Object> data) {
        RequestParams params = ApiClient.getApiKey(context);
        if (channel != null) {
            params.put("channelId", channel.id);
            params.put("channelRef", channel.ref);
            params.put("source", channel.source);
            params.put("category", channel.category);
        }
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return params;
    }

    /**
     * Posts an ad event (e.g. "impression", "click", "video_view") with the ad's params.
     */
    public static void logAdEvent(Context context, String action, Channel channel, RequestParams adParams) {
        RequestParams params = adParams != null ? adParams : new RequestParams();
        params.put("action", action);
        if (channel != null) {
            params.put("channelId", channel.id);
            params.put("source", channel.source);
        }
        ApiClient.post("http://log.example/tvapp/adEvent", params, null);
    }
}
