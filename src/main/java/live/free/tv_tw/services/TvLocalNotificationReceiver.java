/*
 * Posts a local reminder notification for the channel played last, when it receives the reminder
 * action. The last reminded channel id is kept in preferences so the same channel is not reminded
 * twice in a row, and tapping the notification opens MainPage in a fresh task.
 */
package live.free.tv_tw.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.classes.Channel;
import live.free.tv_tw.utils.AppUtils;
import live.free.tv_tw.utils.PlaybackStore;
import live.free.tv_tw.utils.PreferenceStore;

public class TvLocalNotificationReceiver extends BroadcastReceiver {

    public TvLocalNotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("tv.local.notification.REMINDER")) {
            Channel channel = PlaybackStore.getLastPlayedChannel(context);
            // Example: after watching channel A, the first reminder notifies about A and stores
            // its id; later reminders stay silent until another channel, say B, becomes the last
            // played one.
            if (channel != null && !PreferenceStore.getLastReminderChannelId(context).equals(channel.id)) {
                PreferenceStore.setLastReminderChannelId(context, channel.id);
                Intent openIntent = new Intent(context, MainPage.class);
                // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TASK
                // drops any existing task so MainPage starts fresh.
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                String message = String.format(context.getString(R.string.message_local_reminder), channel.name);
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 101,
                // so only the newest one stays valid.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 101, openIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(AppUtils.getNotificationIcon())
                        .setColor(context.getResources().getColor(R.color.freetv_blue))
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                Notification notification = notificationBuilder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Reusing id 101 makes a new reminder replace one still on screen instead of
                // stacking.
                notificationManager.notify(101, notification);
            }
        }
    }
}
