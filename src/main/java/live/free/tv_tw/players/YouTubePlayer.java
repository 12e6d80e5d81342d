/*
 * YouTube player that runs a bundled local HTML page in a WebView. The page posts (type, value)
 * messages through the AndroidFunction bridge, which passes them to onPlayerMessage. That method
 * moves most messages to the UI thread and forwards them to the PlayerContainer, while time and
 * duration updates are forwarded from the bridge thread. The loaded flag marks that the page has
 * reported onReady and is cleared by reload; a failed load asks the container to prepare a new
 * YouTube player.
 */
package live.free.tv_tw.players;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import live.free.tv_tw.utils.PreferenceStore;
import live.free.tv_tw.utils.TapRunnable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubePlayer extends PlayerView {
    private Context context;
    private PlayerContainer container;
    private String url = "file:///android_asset/tv_player_youtube_local.html";
    public boolean loaded = false;

    public YouTubePlayer(Context context, PlayerContainer container) {
        super(context, PlayerContainer.YOUTUBE_PLAYER);
        this.context = context;
        this.container = container;
        // The user agent and bridge are set before the first load, since an added bridge is
        // visible only to pages loaded afterwards.
        loadUserAgent();
        addJavascriptInterface(new YouTubeJsBridge(), "AndroidFunction");
        loadUrl(this.url);
    }

    public final void loadUserAgent() {
        try {
            String uaSettings = PreferenceStore.getUserAgentSettings(this.context);
            setUserAgent(new JSONObject(uaSettings).optString("youtube"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the message type, and the context must be an Activity. Unmatched types,
     * including 'log', are ignored.
     */
    public final void onPlayerMessage(final String type, final String value) {
        if (type.equals("onReady")) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public final void run() {
                    YouTubePlayer.this.loaded = true;
                    YouTubePlayer.this.container.onPlayerConnected();
                }
            });
        } else if (type.equals("onStateChanged")) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public final void run() {
                    // value must be a numeric string. Codes -1, 5, 1, 2 and 0 map to the preroll
                    // check, a synthetic tap, resume, pause and the loading indicator; other codes
                    // do nothing.
                    int state = Integer.parseInt(value);
                    if (state == -1) {
                        YouTubePlayer.this.container.checkPrerollAd();
                    } else if (state == 5) {
                        // Video cued: simulate a tap in the middle of the player.
                        View view = YouTubePlayer.this;
                        // Both events carry the same time, 100 ms ahead of now, and the centre
                        // point. Width and height are halved in integer pixels, so a 1081 by 607
                        // view is tapped at (540, 303). The TapRunnable is queued on the view's
                        // message queue with both events.
                        long eventTime = SystemClock.uptimeMillis() + 100L;
                        float x = view.getWidth() / 2;
                        float y = view.getHeight() / 2;
                        MotionEvent downEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
                        MotionEvent upEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);
                        view.post(new TapRunnable(view, downEvent, upEvent));
                    } else if (state == 1) {
                        YouTubePlayer.this.container.onResume();
                    } else if (state == 2) {
                        YouTubePlayer.this.container.onPause();
                    } else if (state == 0) {
                        YouTubePlayer.this.container.showLoading("");
                    }
                }
            });
        } else if (type.equals("playNext")) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public final void run() {
                    YouTubePlayer.this.container.playNextEpisode();
                }
            });
        } else if (type.equals("sendError")) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public final void run() {
                    if (value != null) {
                        // A null value counts as skip; otherwise only 'true', ignoring case, means
                        // skip.
                        boolean shouldSkip = Boolean.parseBoolean(value);
                        YouTubePlayer.this.container.onPlaybackError(shouldSkip);
                        return;
                    }
                    YouTubePlayer.this.container.onPlaybackError(true);
                }
            });
        } else if (type.equals("reloadPage")) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public final void run() {
                    YouTubePlayer.this.reload();
                }
            });
        } else if (type.equals("onHandleCaption")) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public final void run() {
                    try {
                        // A value that does not parse as a JSON array falls back to an empty
                        // array, so applyCaptions still receives an array.
                        YouTubePlayer.this.container.applyCaptions(new JSONArray(value));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        YouTubePlayer.this.container.applyCaptions(new JSONArray());
                    }
                }
            });
        } else if (type.equals("updateVideoTimeElapsed")) {
            if (value != null) {
                // Seconds arrive as a decimal string and are truncated, so '61.7' becomes 61.
                this.container.setTimeElapsed((int) Double.parseDouble(value));
            }
        } else if (type.equals("updateVideoDuration")) {
            if (value != null) {
                this.container.setDuration((int) Double.parseDouble(value));
            }
        } else if (!type.equals("log") && type.equals("javascriptInjection")) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public final void run() {
                    // The value is executed as script in the loaded page through a javascript:
                    // URL.
                    YouTubePlayer.this.loadUrl("javascript:" + value);
                }
            });
        }
    }

    public final void reload() {
        // loaded stays false until the reloaded page reports onReady again.
        this.loaded = false;
        loadUrl(this.url);
    }

    @Override
    public final void onLoadFailed() {
        this.container.preparePlayer(PlayerContainer.YOUTUBE_PLAYER);
    }

    private final class YouTubeJsBridge {
        private YouTubeJsBridge() {
        }

        @JavascriptInterface
        public final void onReceivePlayerMsg(String type, String data) {
            // Runs on a WebView background thread; onPlayerMessage does the switching to the UI
            // thread.
            YouTubePlayer.this.onPlayerMessage(type, data);
        }
    }
}
