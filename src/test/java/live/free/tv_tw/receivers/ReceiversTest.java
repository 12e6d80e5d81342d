/*
 * Launches MainPage through TestSupport before each test and stops it after. Three receiver paths
 * are then checked: the local reminder alarm set on pause, connectivity changes, and the sleep
 * timer alarm. Broadcasts go through deliver(), which calls onReceive directly on each receiver
 * that MainPage's base context registered for the intent's action, passing MainPage as the
 * context. Alarms are found through Robolectric's alarm manager shadow, by their saved intent's
 * action. They are fired either by sending their PendingIntent or by delivering that saved intent.
 */
package live.free.tv_tw.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.TestSupport;
import live.free.tv_tw.classes.Channel;
import live.free.tv_tw.players.PlayerContainer;
import live.free.tv_tw.services.ConnectionChangeReceiver;

/** The reminder, connection and sleep-timer receivers, with MainPage as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainPage> controller;
    private MainPage page;
    /**
     * Cached once per test; the connection and sleep tests read its error view, loaded URL,
     * episode and isPlaying state.
     */
    private PlayerContainer player;

    @Before
    public void start() throws Exception {
        controller = TestSupport.launch();
        page = controller.get();
        player = page.playerContainer;
    }

    @After
    public void stop() {
        controller.pause().stop();
    }

    private Channel play(String id) {
        return TestSupport.play(page, id);
    }

    /**
     * A broadcast to the receivers MainPage registered, with MainPage as their context, as the
     * framework passes it (the registering context); Robolectric would pass its ContextImpl.
     */
    private void deliver(Intent intent) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Matches by context identity, so receivers the application or other contexts
            // registered are skipped even when their filter accepts the action.
            if (wrapper.context == page.getBaseContext() && wrapper.intentFilter.matchAction(intent.getAction())) {
                wrapper.broadcastReceiver.onReceive(page, intent);
            }
        }
        TestSupport.idleUntil(() -> true, 0);
    }

    /** The reminder alarm that MainPage.onPause sets, or null. */
    private ShadowAlarmManager.ScheduledAlarm reminder() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // The first alarm whose saved intent has this action wins; others, such as the sleep
            // timer, are ignored.
            if ("tv.local.notification.REMINDER".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void reminderPostsOnceForTheLastChannel() throws Exception {
        Channel channel = play("tw-news-1");
        controller.pause();
        ShadowAlarmManager.ScheduledAlarm alarm = reminder();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        alarm.operation.send();
        TestSupport.idleUntil(() -> true, 0);
        // The reminder is posted under notification id 101, and its text names the channel last
        // played.
        Notification notification = shadowOf(notifications).getNotification(101);
        assertEquals(app.getString(R.string.message_local_reminder, channel.name), shadowOf(notification).getContentText());

        // Never the same channel twice in a row; coming back cancels the alarm.
        notifications.cancelAll();
        // Firing again after cancelAll posts nothing, because the channel is the same one already
        // reminded about.
        alarm.operation.send();
        TestSupport.idleUntil(() -> true, 0);
        assertEquals(0, shadowOf(notifications).size());
        controller.resume();
        assertNull(reminder());
    }

    @Test
    public void connectionLostAndBack() throws Exception {
        play("tw-news-1");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // networkAvailable is a static field that persists across tests, so it is set to true
        // first; the assertion below then proves the broadcast changed it.
        ConnectionChangeReceiver.networkAvailable = true;
        // A null active network stands for no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(ConnectionChangeReceiver.networkAvailable);
        assertEquals(View.VISIBLE, page.findViewById(R.id.main_error_tv).getVisibility());
        assertEquals(View.VISIBLE, player.mErrorNoInternetTextView.getVisibility());
        // Losing the connection makes the YouTube player load a URL containing "pause".
        assertTrue(shadowOf(player.youTubePlayer).getLastLoadedUrl().contains("pause"));

        // Back: the error views hide and the channel plays again.
        player.currentEpisode = null;
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(ConnectionChangeReceiver.networkAvailable);
        assertEquals(View.GONE, page.findViewById(R.id.main_error_tv).getVisibility());
        assertEquals(View.GONE, player.mErrorNoInternetTextView.getVisibility());
        TestSupport.idleUntil(() -> player.currentEpisode != null, 10000);
    }

    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        play("tw-news-1");
        assertTrue(player.isPlaying);
        // Settings' sleep timer: 1 minute, OK; then its alarm fires.
        page.findViewById(R.id.main_setting_tab_rl).performClick();
        TestSupport.idleUntil(() -> page.settingsFragment.mSleepButton != null, 5000);
        page.settingsFragment.mSleepButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_et)).setText("1");
        dialog.findViewById(R.id.dialog_positive_tv).performClick();
        // The sleep alarm is expected to be the next scheduled one, identified by the
        // "SleepService" action.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals("SleepService", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertTrue(player.isPlaying);
        // The alarm's saved intent is delivered as a broadcast instead of waiting out the minute;
        // playback stops, and the sleep button label ends with the "off" string.
        deliver(shadowOf(alarm.operation).getSavedIntent());
        assertFalse(player.isPlaying);
        assertTrue(page.settingsFragment.mSleepButton.getText().toString().endsWith(app.getString(R.string.settings_off)));
    }
}
