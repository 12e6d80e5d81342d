/*
 * Vimeo player hosted in a WebView. It loads a remote player page and exposes a JavaScript bridge
 * named AndroidFunction, through which the page posts (type, data) messages. Most messages are
 * moved to the UI thread and forwarded to the PlayerContainer; time and duration updates are
 * forwarded directly from the bridge thread. The loaded flag is set when the page reports onReady
 * and cleared by reload, and a failed load asks the container to prepare a new Vimeo player.
 */
package live.free.tv_tw.players;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import live.free.tv_tw.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class VimeoPlayer extends PlayerView {
    public boolean loaded = false;
    PlayerContainer container;
    Context context;
    private String url = "https://player-host.example/tv_player_vimeo_v1";

    public VimeoPlayer(Context context, PlayerContainer container) {
        super(context, PlayerContainer.VIMEO_PLAYER);
        this.context = context;
        this.container = container;
        // The agent and bridge are set up before the first load, because an added bridge object is
        // visible only to pages loaded after it.
        loadUserAgent();
        addJavascriptInterface(new VimeoJsBridge(), "AndroidFunction");
        loadUrl(this.url);
    }

    public final void loadUserAgent() {
        try {
            // Settings are a JSON object keyed by player. A missing 'vimeo' key yields an empty
            // string, which setUserAgent treats as the default agent; malformed JSON leaves the
            // agent unchanged.
            String uaSettings = PreferenceStore.getUserAgentSettings(this.context);
            setUserAgent(new JSONObject(uaSettings).optString("vimeo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void reload() {
        // Clearing loaded first means it only turns true again once the reloaded page sends
        // onReady.
        this.loaded = false;
        loadUrl(this.url);
    }

    @Override
    public final void onLoadFailed() {
        this.container.preparePlayer(PlayerContainer.VIMEO_PLAYER);
    }

    private final class VimeoJsBridge {
        private VimeoJsBridge() {
        }

        @JavascriptInterface
        public final void onReceivePlayerMsg(final String type, final String data) {
            // Called by the page on a WebView background thread, hence the hops to the UI thread.
            // The context must be an Activity for the cast to succeed. Unmatched types, including
            // 'log', are ignored.
            if (type.equals("onReady")) {
                ((Activity) VimeoPlayer.this.context).runOnUiThread(new Runnable() {
                    public final void run() {
                        VimeoPlayer.this.loaded = true;
                        VimeoPlayer.this.container.onPlayerConnected();
                    }
                });
            } else if (type.equals("onLoaded")) {
                ((Activity) VimeoPlayer.this.context).runOnUiThread(new Runnable() {
                    public final void run() {
                        VimeoPlayer.this.container.checkPrerollAd();
                    }
                });
            } else if (type.equals("onPlay")) {
                ((Activity) VimeoPlayer.this.context).runOnUiThread(new Runnable() {
                    public final void run() {
                        VimeoPlayer.this.container.onResume();
                    }
                });
            } else if (type.equals("onPause")) {
                ((Activity) VimeoPlayer.this.context).runOnUiThread(new Runnable() {
                    public final void run() {
                        VimeoPlayer.this.container.onPause();
                    }
                });
            } else if (type.equals("onEnded")) {
                ((Activity) VimeoPlayer.this.context).runOnUiThread(new Runnable() {
                    public final void run() {
                        VimeoPlayer.this.container.showLoading("");
                    }
                });
            } else if (type.equals("onError")) {
                ((Activity) VimeoPlayer.this.context).runOnUiThread(new Runnable() {
                    public final void run() {
                        // Missing data counts as skip; otherwise only 'true', in any case, means
                        // skip, so 'false' and '1' both give false.
                        if (data != null) {
                            boolean shouldSkip = Boolean.parseBoolean(data);
                            VimeoPlayer.this.container.onPlaybackError(shouldSkip);
                            return;
                        }
                        VimeoPlayer.this.container.onPlaybackError(true);
                    }
                });
            } else if (type.equals("playNext")) {
                ((Activity) VimeoPlayer.this.context).runOnUiThread(new Runnable() {
                    public final void run() {
                        VimeoPlayer.this.container.playNextEpisode();
                    }
                });
            } else if (type.equals("reloadPlayer")) {
                ((Activity) VimeoPlayer.this.context).runOnUiThread(new Runnable() {
                    public final void run() {
                        VimeoPlayer.this.reload();
                    }
                });
            } else if (type.equals("onTimeUpdate")) {
                if (data != null) {
                    // Seconds arrive as a decimal string and are truncated, so '12.9' becomes 12.
                    // This call runs on the bridge thread, not the UI thread.
                    VimeoPlayer.this.container.setTimeElapsed((int) Double.parseDouble(data));
                }
            } else if (type.equals("onGetDuration")) {
                if (data != null) {
                    VimeoPlayer.this.container.setDuration((int) Double.parseDouble(data));
                }
            } else if (!type.equals("log") && type.equals("javascriptInjection")) {
                ((Activity) VimeoPlayer.this.context).runOnUiThread(new Runnable() {
                    public final void run() {
                        // Runs the received text as script in the current page through a
                        // javascript: URL.
                        VimeoPlayer.this.loadUrl("javascript:" + data);
                    }
                });
            }
        }
    }
}
