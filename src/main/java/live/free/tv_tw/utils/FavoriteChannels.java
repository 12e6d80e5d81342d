package live.free.tv_tw.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import live.free.tv_tw.classes.Channel;

/**
 * The favorite channels, stored as a JSON array of channel JSON (PreferenceStore.getChannelsJson).
 * Favorites still in the old format (an object keyed by channel id, awaiting MainPage's
 * migration) are left alone.
 */
public class FavoriteChannels {

    /** Null when the stored favorites are not an array. */
    private static JSONArray load(Context context) {
        try {
            return new JSONArray(PreferenceStore.getChannelsJson(context));
        } catch (JSONException e) {
            return null;
        }
    }

    private static int indexOf(JSONArray favorites, String id) {
        for (int i = 0; i < favorites.length(); i++) {
            JSONObject json = favorites.optJSONObject(i);
            if (json != null && json.optString("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the channel at the end, or removes it.
     */
    public static void setFavorite(Context context, Channel channel, boolean favorite) {
        JSONArray favorites = load(context);
        if (favorites == null) {
            return;
        }
        int index = indexOf(favorites, channel.id);
        if (favorite && index == -1) {
            favorites.put(channel.json);
        } else if (!favorite && index != -1) {
            favorites.remove(index);
        }
        PreferenceStore.setChannelsJson(context, favorites.toString());
    }

    /**
     * Adds the favorites kept by the server (launch sync) that are not stored here yet. A null
     * array changes nothing, and so does a local change (a removal or order from Sort) that no
     * sync has sent yet: the server's copy is older than it.
     */
    public static void restoreFavorites(Context context, JSONArray serverFavorites) {
        JSONArray favorites = load(context);
        if (serverFavorites == null || favorites == null || SyncState.hasUnsyncedChanges(context)) {
            return;
        }
        for (int i = 0; i < serverFavorites.length(); i++) {
            JSONObject json = serverFavorites.optJSONObject(i);
            if (json != null && indexOf(favorites, json.optString("id")) == -1) {
                favorites.put(json);
            }
        }
        PreferenceStore.setChannelsJson(context, favorites.toString());
    }

    /**
     * Replaces each favorite's stored JSON with the channel of the same id from the current
     * lists, so names and pictures stay up to date.
     */
    public static void saveFavorites(Context context, List<Channel> channels) {
        JSONArray favorites = load(context);
        if (favorites == null) {
            return;
        }
        for (int i = 0; i < favorites.length(); i++) {
            JSONObject json = favorites.optJSONObject(i);
            for (Channel channel : channels) {
                if (json != null && channel.id.equals(json.optString("id"))) {
                    try {
                        favorites.put(i, channel.json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        PreferenceStore.setChannelsJson(context, favorites.toString());
    }
}
