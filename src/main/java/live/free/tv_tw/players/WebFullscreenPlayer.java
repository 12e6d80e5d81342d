/*
 * Web player of type WEB_FULLSCREEN_PLAYER whose constructor applies the agent stored under the
 * 'webFullscreen' settings key. A missing key gives the default agent, and malformed JSON leaves
 * it unchanged.
 */
package live.free.tv_tw.players;

import android.content.Context;

import live.free.tv_tw.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class WebFullscreenPlayer extends WebPlayer {
    private Context context;

    public WebFullscreenPlayer(Context context, PlayerContainer container) {
        super(context, container, PlayerContainer.WEB_FULLSCREEN_PLAYER);
        this.context = context;
        loadUserAgent();
    }

    public final void loadUserAgent() {
        try {
            String uaSettings = PreferenceStore.getUserAgentSettings(this.context);
            setUserAgent(new JSONObject(uaSettings).optString("webFullscreen"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
