/*
 * Base WebView for the players. The constructor fixes the web settings for inline media playback
 * and derives three user-agent strings, which setUserAgent later picks by name. Touches go through
 * onTouch, which reports finger-up to the PlayerGestureListener and feeds a GestureDetector. Its
 * inner listener turns taps and drags into onTap, seekBy, adjustBrightness and adjustVolume calls,
 * filtered by playerType. loadUrl catches load exceptions, logs them as an event and calls the
 * onLoadFailed hook, which subclasses override so their container rebuilds them.
 */
package live.free.tv_tw.players;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.mixerboxlabs.commonlib.CommonUtils;

import java.util.HashMap;

public class PlayerView extends WebView implements View.OnTouchListener {
    private String defaultUserAgent;
    private GestureDetector gestureDetector;
    private PlayerGestureListener gestureListener;
    private String mobileUserAgent;
    private String pcUserAgent;
    /**
     * One of the PlayerContainer type constants; it decides whether touches are consumed and which
     * drag gestures are forwarded.
     */
    private int playerType;

    public PlayerView(Context context, int playerType) {
        super(context);
        this.playerType = playerType;
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            // Lets page scripts start media playback without a user gesture.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT < 18) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }
        setInitialScale(1);
        clearHistory();
        clearCache(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setPadding(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= 19) {
            setWebContentsDebuggingEnabled(true);
        }
        setOnTouchListener(this);
        // Mobile agent: the default one without the WebView markers; PC agent: a desktop Linux variant of it.
        this.defaultUserAgent = webSettings.getUserAgentString();
        this.mobileUserAgent = this.defaultUserAgent.replace("; wv", "");
        String[] split = this.mobileUserAgent.split(" ");
        this.mobileUserAgent = "";
        // Rebuilds the agent token by token and drops every token that starts with Version/. Each
        // kept token gets a trailing space, which is trimmed afterwards.
        for (int i = 0; i < split.length; i++) {
            if (!split[i].startsWith("Version/")) {
                this.mobileUserAgent += split[i] + " ";
            }
        }
        this.mobileUserAgent = this.mobileUserAgent.trim();
        // Takes the text between the first '(' and the first ')', so the agent must contain both
        // in that order. Example: 'Mozilla/N (Linux; Android X; wv) AppleWebKit/N (KHTML, like
        // Gecko) Version/N Chrome/N Mobile Safari/N' becomes the mobile agent 'Mozilla/N (Linux;
        // Android X) AppleWebKit/N (KHTML, like Gecko) Chrome/N Mobile Safari/N'. The substring is
        // then 'Linux; Android X', and the PC agent becomes 'Mozilla/N (X11; Linux x86_64)
        // AppleWebKit/N (KHTML, like Gecko) Chrome/N Safari/N'.
        String substring = this.mobileUserAgent.substring(this.mobileUserAgent.indexOf("(") + 1, this.mobileUserAgent.indexOf(")"));
        this.pcUserAgent = this.mobileUserAgent;
        // Only Linux-based platform strings are rewritten; otherwise the PC agent stays equal to
        // the mobile one.
        if (substring.startsWith("Linux")) {
            this.pcUserAgent = this.pcUserAgent.replace(substring, "X11; Linux x86_64");
            this.pcUserAgent = this.pcUserAgent.replace("Mobile ", "");
        }
    }

    /**
     * 'chromeMobile' and 'chromePC' select the derived strings. Any other value restores the
     * WebView default, including the empty string that optString returns for a missing key. type
     * must not be null, and callers set the agent before loading a page.
     */
    public void setUserAgent(String type) {
        WebSettings webSettings = getSettings();
        if (type.equals("chromeMobile")) {
            webSettings.setUserAgentString(this.mobileUserAgent);
        } else if (type.equals("chromePC")) {
            webSettings.setUserAgentString(this.pcUserAgent);
        } else {
            webSettings.setUserAgentString(this.defaultUserAgent);
        }
    }

    /**
     * Hook called when loadUrl throws; it is empty here and overridden by players that ask their
     * container to rebuild them.
     */
    public void onLoadFailed() {
    }

    public void setPlayerGestureListener(PlayerGestureListener listener) {
        this.gestureListener = listener;
    }

    /**
     * Restores this view as its own touch listener after another listener has replaced it.
     */
    public void setDefaultOnTouchListener() {
        setOnTouchListener(this);
    }

    @Override
    public void loadUrl(String url) {
        // A load exception does not reach the caller: it is printed, reported through
        // CommonUtils.logEvent with its message, then handed to onLoadFailed.
        try {
            super.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String, Object> params = new HashMap<>();
            params.put("message", e.getMessage());
            CommonUtils.logEvent("exception:PlayerView.loadUrl", params);
            onLoadFailed();
        }
    }

    @Override
    public boolean canGoBack() {
        WebBackForwardList copyBackForwardList = copyBackForwardList();
        // Reports no back history when the previous entry is about:blank, so a blank page loaded
        // to stop playback is never navigated back to.
        if (!canGoBackOrForward(-1)) {
            return false;
        }
        if (copyBackForwardList.getItemAtIndex(copyBackForwardList.getCurrentIndex() - 1).getUrl().equals("about:blank")) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Finger-up is reported before gesture detection on every touch, whatever the player type.
        if (this.gestureListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            this.gestureListener.onTouchUp();
        }
        this.gestureDetector.onTouchEvent(event);
        // Returning false lets the WebView handle the touch as well, so the YouTube and web pages
        // stay interactive. For the other types, returning true consumes the event and the page
        // receives no touches.
        if (this.playerType == PlayerContainer.YOUTUBE_PLAYER || this.playerType == PlayerContainer.WEB_EMBEDDED_PLAYER || this.playerType == PlayerContainer.WEB_FULLSCREEN_PLAYER) {
            return false;
        }
        return true;
    }

    /**
     * Callbacks receive fractions of the view size, signed by drag direction, rather than pixels.
     */
    public interface PlayerGestureListener {
        void adjustBrightness(float fraction);

        void adjustVolume(float fraction);

        void onTap();

        void onTouchUp();

        void seekBy(float fraction);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * -1 means no axis has been chosen yet for the current gesture; onDown resets it.
         */
        private int scrollAxis;

        private GestureListener() {
            this.scrollAxis = -1;
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            this.scrollAxis = -1;
            return super.onDown(e);
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            if (PlayerView.this.gestureListener != null) {
                PlayerView.this.gestureListener.onTap();
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distances are measured from the gesture's down event e1, so they are cumulative for
            // the whole drag, not the per-call deltas distanceX and distanceY.
            float distanceMovedX = e2.getX() - e1.getX();
            float distanceMovedY = e2.getY() - e1.getY();
            // Axis is fixed per gesture: 0 horizontal, 1 vertical on the left half, 2 vertical on the right half.
            if (this.scrollAxis == -1) {
                if (Math.abs(distanceMovedX) > Math.abs(distanceMovedY)) {
                    this.scrollAxis = 0;
                } else if (e1.getX() < ((float) (PlayerView.this.getWidth() / 2))) {
                    this.scrollAxis = 1;
                } else {
                    this.scrollAxis = 2;
                }
            }
            // Horizontal drags seek except on the livestream and both web player types. Example: a
            // 270-pixel drag to the right on a 1080-pixel-wide view calls seekBy(0.25); a leftward
            // drag gives a negative fraction.
            if (!(PlayerView.this.gestureListener == null || this.scrollAxis != 0 || PlayerView.this.playerType == PlayerContainer.LIVESTREAM_PLAYER || PlayerView.this.playerType == PlayerContainer.WEB_EMBEDDED_PLAYER || PlayerView.this.playerType == PlayerContainer.WEB_FULLSCREEN_PLAYER)) {
                PlayerView.this.gestureListener.seekBy(distanceMovedX / ((float) PlayerView.this.getWidth()));
            }
            // Left-half vertical drags adjust brightness on every type except the fullscreen web
            // player. A downward drag is positive: 480 pixels on a 1920-pixel-high view gives
            // 0.25.
            if (!(PlayerView.this.gestureListener == null || this.scrollAxis != 1 || PlayerView.this.playerType == PlayerContainer.WEB_FULLSCREEN_PLAYER)) {
                PlayerView.this.gestureListener.adjustBrightness(distanceMovedY / ((float) PlayerView.this.getHeight()));
            }
            // Right-half vertical drags adjust volume, with the same fraction and the same
            // fullscreen exclusion as brightness.
            if (!(PlayerView.this.gestureListener == null || this.scrollAxis != 2 || PlayerView.this.playerType == PlayerContainer.WEB_FULLSCREEN_PLAYER)) {
                PlayerView.this.gestureListener.adjustVolume(distanceMovedY / ((float) PlayerView.this.getHeight()));
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
