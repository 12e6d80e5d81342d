/*
 * Plays channels through MainPage's PlayerContainer against the API replacement, with no player
 * page running. send() calls each player WebView's AndroidFunction bridge as the page would, and
 * last() reads back the javascript: URL the player loaded as its command. Tests cover YouTube
 * playback controls, captions and error skipping, and next and previous from a tapped row. Others
 * cover fullscreen and close, a Vimeo preroll and pause ad, cast commands routed to a session, and
 * touch gestures. Each test starts a fresh page in start() and restores the default locale in
 * stop().
 */
package live.free.tv_tw.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.MediaRouteButton;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.TestSupport;
import live.free.tv_tw.cast.CastController;
import live.free.tv_tw.players.PlayerContainer;
import live.free.tv_tw.players.PlayerView;
import live.free.tv_tw.services.TvNowPlayingService;

/**
 * The player's jobs through MainPage, against the API replacement. The player pages don't run
 * here: their messages are sent to each player's AndroidFunction bridge as the page would send
 * them, and the javascript: commands the players load are read back.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    private ActivityController<MainPage> controller;
    private MainPage page;
    private PlayerContainer player;
    private TvNowPlayingService nowPlaying;
    /**
     * Saved so stop() can undo the test that switches the default locale to Japanese.
     */
    private final Locale locale = Locale.getDefault();

    /** The host binds TvNowPlayingService as the manifest declares it. */
    @Before
    public void start() throws Exception {
        // Bound before the page is built, so the player can use the now-playing service from its
        // first episode.
        nowPlaying = TestSupport.bindNowPlayingService();
        TestSupport.startApi();
        controller = Robolectric.buildActivity(MainPage.class).setup();
        page = controller.get();
        player = page.playerContainer;
        // Only the channel list is needed here, with up to 30 s for it.
        TestSupport.idleUntil(() -> !page.channels.isEmpty(), 30000);
    }

    @After
    public void stop() {
        Locale.setDefault(locale);
        controller.pause().stop();
    }

    /** A message from the player page, through the player's AndroidFunction bridge. */
    private static void send(WebView view, String name, String value) throws Exception {
        // The object the player registered under the name the page uses to call back.
        Object bridge = shadowOf(view).getJavascriptInterface("AndroidFunction");
        // Looked up by reflection because the bridge's class isn't visible here. setAccessible
        // lets the call through even where the method or its class isn't public.
        Method method = bridge.getClass().getMethod("onReceivePlayerMsg", String.class, String.class);
        method.setAccessible(true);
        method.invoke(bridge, name, value);
        // Runs the main-looper work the message posted, so the player's reaction is in place
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String last(WebView view) {
        // Every player command is loaded as a javascript: URL, so the last loaded URL is the last
        // command sent.
        return shadowOf(view).getLastLoadedUrl();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first row with the id, or -1. For a channel that appears twice this is the
     * earlier row.
     */
    private int indexOf(String id) {
        for (int i = 0; i < page.channels.size(); i++)
            if (page.channels.get(i).id.equals(id))
                return i;
        return -1;
    }

    /** A YouTube channel playing its first episode at 100 s of 240. */
    private void playYouTube(String id) throws Exception {
        TestSupport.play(page, id);
        send(player.youTubePlayer, "onReady", null);
        send(player.youTubePlayer, "onStateChanged", "1");
        send(player.youTubePlayer, "updateVideoDuration", "240");
        send(player.youTubePlayer, "updateVideoTimeElapsed", "100.4");
    }

    @Test
    public void youTubePlaylistPlaysAndIsControlled() throws Exception {
        // A Japanese default locale is what later picks the ja captions by system language.
        Locale.setDefault(Locale.JAPAN);
        TestSupport.play(page, "tw-music-1");
        // the page has not said it is ready: the episode waits for it
        assertTrue(player.youtubePending);
        send(player.youTubePlayer, "onReady", null);
        // a secure page's plain-HTTP parts are blocked
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, player.youTubePlayer.getSettings().getMixedContentMode());
        // oldest on top (order 1): the first of the five served episodes
        assertEquals("javascript:remotePage.loadVideoById(\"twPop01\",0)", last(player.youTubePlayer));
        send(player.youTubePlayer, "onStateChanged", "1");
        // State 1 sets playbackActive; state 2 later clears it.
        assertTrue(player.playbackActive);

        // the now-playing notification while playing
        assertTrue(nowPlaying.isForeground);
        // The foreground notification's text is the playing episode's title.
        assertEquals("Hit 1", shadowOf(shadowOf(nowPlaying).getLastForegroundNotification())
                .getContentText().toString());

        // The same pause button toggles: pauseVideo while playing, playVideo after state 2.
        click(R.id.player_container_pause_iv);
        assertEquals("javascript:remotePage.pauseVideo()", last(player.youTubePlayer));
        send(player.youTubePlayer, "onStateChanged", "2");
        assertFalse(player.playbackActive);
        click(R.id.player_container_pause_iv);
        assertEquals("javascript:remotePage.playVideo()", last(player.youTubePlayer));

        send(player.youTubePlayer, "updateVideoDuration", "200");
        send(player.youTubePlayer, "updateVideoTimeElapsed", "10.5");
        // 10.5 s truncates to 10.
        assertEquals(10, player.currentTimeSeconds);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.player_container_time_sb);
        player.showControlsNow();
        // Starting a drag stops the time refresh from moving the thumb. The 300 ms idle below
        // checks that setting 60 survives it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(60);
        // the shown controls' time refresh leaves the dragged thumb where it is
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Releasing the thumb seeks to its progress, 60 s.
        assertEquals("javascript:remotePage.seekTo(60)", last(player.youTubePlayer));

        // The HD label toggles between 720 with true and 360 with false.
        click(R.id.player_container_hd_tv);
        assertEquals("javascript:remotePage.setQuality(720, true)", last(player.youTubePlayer));
        click(R.id.player_container_hd_tv);
        assertEquals("javascript:remotePage.setQuality(360, false)", last(player.youTubePlayer));

        // captions stay off until chosen; the button then cycles through them
        String captions = "[{\"displayName\":\"English\",\"languageCode\":\"en\"},"
                + "{\"displayName\":\"日本語\",\"languageCode\":\"ja\"}]";
        send(player.youTubePlayer, "onHandleCaption", captions);
        // The first caption list switches captions off.
        assertEquals("javascript:remotePage.setCaption(false, null)", last(player.youTubePlayer));
        // The first tap turns on the first track, en.
        click(R.id.player_container_caption_iv);
        assertEquals("javascript:remotePage.setCaption(true, \"en\")", last(player.youTubePlayer));

        // playNext loads the second episode from its start.
        send(player.youTubePlayer, "playNext", null);
        assertEquals("javascript:remotePage.loadVideoById(\"twPop02\",0)", last(player.youTubePlayer));
        // captions on: none usable sends nothing, then the next video's are chosen by the system language
        send(player.youTubePlayer, "onHandleCaption", "[{\"displayName\":\"\",\"languageCode\":\"\"}]");
        assertEquals("javascript:remotePage.loadVideoById(\"twPop02\",0)", last(player.youTubePlayer));
        send(player.youTubePlayer, "onHandleCaption", captions);
        // With captions already on, a new list is matched to the default locale's language, ja.
        assertEquals("javascript:remotePage.setCaption(true, \"ja\")", last(player.youTubePlayer));

        // an error plays the next episode, four times; the fifth skips the channel
        for (int i = 3; i <= 5; i++) {
            send(player.youTubePlayer, "sendError", "true");
            assertEquals("javascript:remotePage.loadVideoById(\"twPop0" + i + "\",0)", last(player.youTubePlayer));
        }
        // The fourth error leaves the channel in place. The fifth moves to the row after
        // tw-music-1.
        send(player.youTubePlayer, "sendError", "true");
        assertEquals("tw-music-1", player.currentChannel.id);
        send(player.youTubePlayer, "sendError", "true");
        assertEquals(page.channels.get(indexOf("tw-music-1") + 1).id, player.currentChannel.id);
    }

    /** tw-news-1 stands in its section's banner and, later, in its first row. */
    @Test
    public void nextAndPreviousStepFromTheTappedRow() throws Exception {
        // Searching from the end finds tw-news-1's last row, not its banner.
        int row = page.channels.size() - 1;
        while (!page.channels.get(row).id.equals("tw-news-1"))
            row--;
        // The row must come after the first occurrence, or the test would not tell the two apart.
        assertTrue(row > indexOf("tw-news-1"));
        page.selectChannelList(page.getString(R.string.channel_list_name_channel));
        // Played from that row, so next and previous step from it: two nexts land on row + 2.
        player.playChannel(page.channels.get(row), null);
        click(R.id.player_container_next_iv);
        click(R.id.player_container_next_iv);
        assertEquals(page.channels.get(row + 2).id, player.currentChannel.id);
        // the screen stays on through channel changes
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        click(R.id.player_container_prev_iv);
        // One previous from row + 2 lands on row + 1.
        assertEquals(page.channels.get(row + 1).id, player.currentChannel.id);
    }

    @Test
    public void channelsLandscapeEpisodeDialogAndClose() throws Exception {
        int index = indexOf("tw-kids-1");
        playYouTube("tw-kids-1");
        click(R.id.player_container_next_iv);
        // Next goes to index + 1; two previous taps then land on index − 1.
        assertEquals(page.channels.get(index + 1).id, player.currentChannel.id);
        click(R.id.player_container_prev_iv);
        click(R.id.player_container_prev_iv);
        assertEquals(page.channels.get(index - 1).id, player.currentChannel.id);
        // Played again so the fullscreen part starts on tw-kids-1 at 100 s.
        playYouTube("tw-kids-1");

        click(R.id.player_container_fullscreen_iv);
        // Fullscreen locks to sensor landscape and hides the main fragment.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(View.GONE, page.findViewById(R.id.main_fragment).getVisibility());

        click(R.id.player_container_fullscreen_episode_iv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the two headers, then the three episodes
        assertEquals(5, ((ListView) dialog.findViewById(R.id.dialog_lv)).getAdapter().getCount());
        dialog.dismiss();

        click(R.id.player_container_fullscreen_iv);
        // Leaving fullscreen locks to sensor portrait and shows the main fragment again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, page.getRequestedOrientation());
        assertEquals(View.VISIBLE, page.findViewById(R.id.main_fragment).getVisibility());

        click(R.id.player_container_close_iv);
        // Closing stops playback, hides the player and pauses the video.
        assertFalse(player.isPlaying);
        assertEquals(View.GONE, player.findViewById(R.id.player_container_rl).getVisibility());
        assertEquals("javascript:remotePage.pauseVideo()", last(player.youTubePlayer));
    }

    @Test
    public void vimeoPrerollAdAndPauseAd() throws Exception {
        TestSupport.play(page, "tw-music-2");
        // Waits up to 5 s for both the preroll and the pause ad to be loaded before the video
        // starts.
        TestSupport.idleUntil(() -> player.prerollAd.isLoaded && page.adPauseView.readyToShow, 5000);
        send(player.vimeoPlayer, "onReady", null);
        assertEquals("javascript:loadVideo(\"twIndie01\",0)", last(player.vimeoPlayer));

        // the video has loaded: the preroll shows and counts down; skip comes after 5 s
        send(player.vimeoPlayer, "onLoaded", null);
        // State 2 while the preroll shows; state 3 once skipped.
        assertEquals(2, player.adState);
        assertEquals(View.VISIBLE, player.prerollAd.getVisibility());
        TextView adTime = (TextView) player.findViewById(R.id.player_container_ad_time_tv);
        View skip = player.findViewById(R.id.player_container_ad_skip_tv);
        assertEquals(View.GONE, skip.getVisibility());
        // 5.1 s passes the 5 s skip mark. By then the countdown reads 0:10 and skip is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals("0:10", adTime.getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());
        click(R.id.player_container_ad_skip_tv);
        assertEquals(3, player.adState);
        assertEquals(View.GONE, player.prerollAd.getVisibility());
        // Skipping resumes the video with play().
        assertEquals("javascript:play()", last(player.vimeoPlayer));

        // pausing the playing video shows the pause ad; playing again hides it
        send(player.vimeoPlayer, "onPlay", null);
        send(player.vimeoPlayer, "onPause", null);
        assertEquals(View.VISIBLE, page.adPauseView.getVisibility());
        // The pause ad view holds one child, the ad.
        assertEquals(1, page.adPauseView.getChildCount());
        send(player.vimeoPlayer, "onPlay", null);
        assertEquals(View.GONE, page.adPauseView.getVisibility());
    }

    /** A connected session of a cast device (none exists here). */
    static class ConnectedSession extends CastSession {
        final List<String> messages = new ArrayList<>();

        @Override
        public boolean isConnected() {
            // Always reports connected, so the controller treats the session as live.
            return true;
        }

        @Override
        public void sendMessage(String namespace, String message) {
            // Keeps each message in order instead of sending it, so tests can read them by index.
            messages.add(message);
        }
    }

    @Test
    public void castCommandsGoToTheSession() throws Exception {
        playYouTube("tw-kids-1");
        // Wired by hand: a controller with a route button, the shared session manager, and the
        // player pointing at it.
        CastController cast = new CastController(page, new MediaRouteButton(page));
        cast.sessionManager = CastContext.getSharedInstance(page).getSessionManager();
        player.castController = cast;
        ConnectedSession session = new ConnectedSession();
        // Starting the session puts the page into casting mode and loads the same video on the
        // session at 100 s.
        cast.onSessionStarted(session, "s1");
        assertEquals("javascript:enterCastingMode();", last(player.youTubePlayer));
        assertEquals("javascript:loadVideoById(\"twKids01\",100)", session.messages.get(0));

        click(R.id.player_container_pause_iv);
        // While casting, the pause button's command goes to the session, without the remotePage
        // prefix.
        assertEquals("javascript:pauseVideo()", session.messages.get(1));
        // the receiver's messages reach the player as its page's would
        cast.messageChannel.onMessageReceived(null, CastController.NAMESPACE,
                "{\"name\":\"onStateChanged\",\"value\":\"2\"}");
        assertFalse(player.playbackActive);

        // Ending the session reloads the video locally at 100 s and hides the black screen.
        cast.onSessionEnded(session, 0);
        assertEquals("javascript:remotePage.loadVideoById(\"twKids01\",100)", last(player.youTubePlayer));
        assertEquals(View.GONE, player.mBlackScreenRelativeLayout.getVisibility());
    }

    @Test
    public void gesturesSeekAndSetBrightnessAndVolume() throws Exception {
        playYouTube("tw-kids-1");
        PlayerView view = player.youTubePlayer;
        View topPanel = player.findViewById(R.id.player_container_top_panel_rl);
        // After 500 ms with no touch the controls have faded to alpha 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, topPanel.getAlpha(), 0.01f);
        // a tap on the player shows the controls
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, topPanel.getAlpha(), 0.01f);

        // Robolectric's WebView has no size, so the swipes are handed over as PlayerView
        // measures them: the fraction of the player's width or height moved.
        Field field = PlayerView.class.getDeclaredField("gestureListener");
        field.setAccessible(true);
        PlayerView.PlayerGestureListener gestures = (PlayerView.PlayerGestureListener) field.get(view);

        // half the width to the right: 45 s on, sent when the finger lifts
        gestures.seekBy(0.25f);
        gestures.seekBy(0.5f);
        assertEquals("2:25", ((TextView) player.findViewById(R.id.player_container_control_info_tv))
                .getText().toString());
        gestures.onTouchUp();
        assertEquals("javascript:remotePage.seekTo(145)", last(view));

        // half the height up: brightness from the default middle to full
        gestures.adjustBrightness(-0.5f);
        gestures.onTouchUp();
        assertEquals(1f, page.getWindow().getAttributes().screenBrightness, 0.01f);

        // half the height down: volume from full to half
        AudioManager audio = (AudioManager) page.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // From full volume, half the height down leaves max − round(0.5 × max). With a max of 15
        // that is 15 − 8 = 7.
        gestures.adjustVolume(0.5f);
        gestures.onTouchUp();
        assertEquals(max - Math.round(0.5f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
