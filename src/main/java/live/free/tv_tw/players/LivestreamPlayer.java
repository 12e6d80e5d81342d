/*
 * Plays livestream channels in a web view by loading a remote player page and forwarding its
 * messages to a PlayerContainer. The configured user agent and the AndroidFunction bridge are set
 * before the page loads, so early calls from the page reach JsBridge. The bridge handles a smaller
 * set of messages, with no time, duration, end or next-episode events. The loaded flag tracks
 * whether the page has reported onReady since the last load, and reload also sets the container's
 * livestreamPending flag.
 */
package live.free.tv_tw.players;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import live.free.tv_tw.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class LivestreamPlayer extends PlayerView {

    PlayerContainer container;
    Context         context;

    private String playerUrl = "https://player-host.example/tv_player_livestream_v1";
    public  boolean loaded   = false;

    public LivestreamPlayer(Context context, PlayerContainer container) {
        super(context, PlayerContainer.LIVESTREAM_PLAYER);
        this.context = context;
        this.container = container;
        setUserAgentFromConfig();
        addJavascriptInterface(new JsBridge(), "AndroidFunction");
        loadUrl(playerUrl);
    }

    /**
     * Reads the user agent from the livestream key of the stored settings; a parse failure is
     * printed and no user agent is set.
     */
    public final void setUserAgentFromConfig() {
        try {
            String configRaw = PreferenceStore.getUserAgentSettings(context);
            JSONObject config = new JSONObject(configRaw);
            String userAgent = config.optString("livestream");
            setUserAgent(userAgent);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private final class JsBridge {

        @JavascriptInterface
        public final void onReceivePlayerMsg(String name, String value) {
            if (name.equals("onReady")) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        loaded = true;
                        container.onPlayerConnected();
                    }
                });
            }
            else if (name.equals("onLoaded")) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        container.checkPrerollAd();
                    }
                });
            }
            else if (name.equals("onPlay")) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        container.onResume();
                    }
                });
            }
            else if (name.equals("onPause")) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        container.onPause();
                    }
                });
            }
            else if (name.equals("onError")) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // A null value is treated as skip; otherwise only a case-insensitive
                        // "true" counts as skip.
                        if (value != null) {
                            boolean shouldSkip = Boolean.parseBoolean(value);
                            container.onPlaybackError(shouldSkip);
                        }
                        else {
                            container.onPlaybackError(true);
                        }
                    }
                });
            }
            else if (name.equals("reloadPlayer")) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        reload();
                    }
                });
            }
            else if (name.equals("log")) {
                // log messages are ignored
            }
            else if (name.equals("javascriptInjection")) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        loadUrl("javascript:" + value);
                    }
                });
            }
        }
    }

    /**
     * Sets the container's livestreamPending and clears loaded before reloading; loaded becomes
     * true again only on the page's next onReady.
     */
    public final void reload() {
        loaded                 = false;
        container.livestreamPending = true;
        loadUrl(playerUrl);
    }

    @Override
    public final void onLoadFailed() {
        // On a failed load the container is asked to prepare a livestream player again.
        container.preparePlayer(PlayerContainer.LIVESTREAM_PLAYER);
    }
}
