/*
 * Uploads the stored device id, favorites and recent plays in one POST to the sync URL. It records
 * through SyncState that the server is up to date only when the answer confirms it. Any other
 * answer leaves the synced flag as it was, so hasUnsyncedChanges keeps reporting the pending
 * change.
 */
package live.free.tv_tw.utils;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import live.free.tv_tw.classes.JsonResponseHandler;

/**
 * Sends the favorites and recent plays to the server, which gives them back at the next launch
 * sync.
 */
public class Syncer {

    /**
     * POSTs uuid, favorites and recentPlays; an answer {"sync":{"ok":true}} marks them synced.
     */
    public static void sync(final Context context) {
        RequestParams params = new RequestParams();
        params.put("uuid", PreferenceStore.getUuid(context));
        params.put("favorites", PreferenceStore.getChannelsJson(context));
        try {
            params.put("recentPlays", new JSONObject(PreferenceStore.getPlayHistory(context))
                    .getJSONArray("recentPlayedChannels").toString());
        } catch (JSONException e) {
            // Play history that isn't JSON, or that lacks recentPlayedChannels, still sends an
            // empty list, so the request goes out either way.
            params.put("recentPlays", "[]");
        }
        ApiClient.post(ApiClient.getSyncUrl(context), params, new JsonResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The base handler runs first; the synced flag is set only after it returns.
                super.onSuccess(statusCode, headers, responseBody);
                try {
                    // An answer without a sync object throws and is only logged. One whose ok is
                    // missing or false counts as not synced.
                    if (responseBody != null && new JSONObject(new String(responseBody))
                            .getJSONObject("sync").optBoolean("ok")) {
                        SyncState.setSynced(context, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
