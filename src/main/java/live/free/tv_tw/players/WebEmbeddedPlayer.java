/*
 * Web player of type WEB_EMBEDDED_PLAYER whose constructor applies the agent stored under the
 * 'webEmbedded' settings key. A missing key gives the default agent, and malformed JSON leaves it
 * unchanged.
 */
package live.free.tv_tw.players;

import android.content.Context;

import live.free.tv_tw.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class WebEmbeddedPlayer extends WebPlayer {
    private Context context;

    public WebEmbeddedPlayer(Context context, PlayerContainer container) {
        super(context, container, PlayerContainer.WEB_EMBEDDED_PLAYER);
        this.context = context;
        loadUserAgent();
    }

    public final void loadUserAgent() {
        try {
            String uaSettings = PreferenceStore.getUserAgentSettings(this.context);
            setUserAgent(new JSONObject(uaSettings).optString("webEmbedded"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
