package live.free.tv_tw.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import live.free.tv_tw.classes.Channel;
import live.free.tv_tw.classes.Episode;
import live.free.tv_tw.classes.LastPush;
import live.free.tv_tw.classes.TvRecentPlayedChannelList;

/**
 * What was played: the recent channels (PreferenceStore.getPlayHistory), the watched episodes
 * and last position per channel (PreferenceStore.getEpisodeHistory), and the last push banner.
 */
public class PlaybackStore {

    /** The recent channels, oldest first, at most 20 with unique ids. */
    private static TvRecentPlayedChannelList loadHistory(Context context) {
        TvRecentPlayedChannelList list = new TvRecentPlayedChannelList();
        try {
            JSONArray array = new JSONObject(PreferenceStore.getPlayHistory(context)).optJSONArray("recentPlayedChannels");
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(new Channel(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static void saveHistory(Context context, List<Channel> list) {
        try {
            JSONArray array = new JSONArray();
            for (Channel channel : list) {
                array.put(channel.json);
            }
            PreferenceStore.setPlayHistory(context, new JSONObject().put("recentPlayedChannels", array).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the channel to the end of the recent channels. Its link to play it again
     * (mbfreetv://play) is kept with it for the continue-watching banner.
     */
    public static void addChannelHistory(Context context, Channel channel) {
        try {
            if (channel.json.optString("uri").equals("")) {
                channel.json.put("uri", "mbfreetv://play?channel=" + channel.id
                        + "&country=" + PreferenceStore.getCountry(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TvRecentPlayedChannelList list = loadHistory(context);
        list.add(channel);
        saveHistory(context, list);
    }

    /** The most recently played channel, null when none. */
    public static Channel getLastPlayedChannel(Context context) {
        TvRecentPlayedChannelList list = loadHistory(context);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Merges the recent plays kept by the server (launch sync) under the local ones: a channel
     * played on this device keeps its later place. A null array changes nothing.
     */
    public static void restoreRecentPlays(Context context, JSONArray recentPlays) {
        if (recentPlays == null) {
            return;
        }
        TvRecentPlayedChannelList list = new TvRecentPlayedChannelList();
        for (int i = 0; i < recentPlays.length(); i++) {
            JSONObject json = recentPlays.optJSONObject(i);
            if (json != null) {
                list.add(new Channel(json));
            }
        }
        list.addAll(loadHistory(context));
        saveHistory(context, list);
    }

    /**
     * Replaces each recent channel's stored JSON with the channel of the same id from the
     * current lists, so names and pictures stay up to date.
     */
    public static void saveRecentPlays(Context context, List<Channel> channels) {
        TvRecentPlayedChannelList list = loadHistory(context);
        for (int i = 0; i < list.size(); i++) {
            for (Channel channel : channels) {
                if (channel.id.equals(list.get(i).id)) {
                    try {
                        JSONObject json = new JSONObject(channel.json.toString());
                        json.put("uri", list.get(i).json.optString("uri"));
                        list.set(i, new Channel(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        saveHistory(context, list);
    }

    private static JSONObject loadEpisodeHistory(Context context) {
        try {
            return new JSONObject(PreferenceStore.getEpisodeHistory(context));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The channel's entry, created if missing: {"watched":{ref:true}, lastPlayedId, lastPlayedTime}. */
    private static JSONObject channelEntry(JSONObject history, String channelRef) throws JSONException {
        JSONObject entry = history.optJSONObject(channelRef);
        if (entry == null) {
            entry = new JSONObject();
            history.put(channelRef, entry);
        }
        if (entry.optJSONObject("watched") == null) {
            entry.put("watched", new JSONObject());
        }
        return entry;
    }

    /**
     * The channel's last played episode (lastPlayedId) and time in seconds (lastPlayedTime),
     * null when nothing was played.
     */
    public static JSONObject getLastPlayed(Context context, String channelRef) {
        JSONObject entry = loadEpisodeHistory(context).optJSONObject(channelRef);
        if (entry == null || !entry.has("lastPlayedId")) {
            return null;
        }
        return entry;
    }

    /** Nulls are ignored. */
    public static void saveLastPlayed(Context context, Channel channel, Episode episode, int timeSeconds) {
        if (channel == null || episode == null) {
            return;
        }
        try {
            JSONObject history = loadEpisodeHistory(context);
            JSONObject entry = channelEntry(history, channel.ref);
            entry.put("lastPlayedId", episode.id);
            entry.put("lastPlayedTime", timeSeconds);
            PreferenceStore.setEpisodeHistory(context, history.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isWatched(Context context, String channelRef, String episodeRef) {
        JSONObject entry = loadEpisodeHistory(context).optJSONObject(channelRef);
        return entry != null && entry.optJSONObject("watched") != null
                && entry.optJSONObject("watched").has(episodeRef);
    }

    public static void markWatched(Context context, String channelRef, String episodeRef) {
        try {
            JSONObject history = loadEpisodeHistory(context);
            channelEntry(history, channelRef).getJSONObject("watched").put(episodeRef, true);
            PreferenceStore.setEpisodeHistory(context, history.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The latest push with a deep link received since the banner was last cleared, null when
     * none.
     */
    public static LastPush getLastPush(Context context) {
        try {
            JSONArray history = new JSONArray(PreferenceStore.getNotificationHistory(context));
            long clearedTime = PreferenceStore.getLastPushClearedTime(context);
            for (int i = history.length() - 1; i >= 0; i--) {
                JSONObject push = history.getJSONObject(i);
                if (push.optLong("time") <= clearedTime) {
                    break;
                }
                if (!push.optString("uri").equals("")) {
                    return new LastPush(push.optString("uri"), push);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Clears the last push: only later pushes show. */
    public static void clearLastPush(Context context) {
        PreferenceStore.setLastPushClearedTime(context, System.currentTimeMillis());
    }
}
