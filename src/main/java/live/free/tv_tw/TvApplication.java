package live.free.tv_tw;

import android.app.Application;
import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import live.free.tv_tw.utils.PreferenceStore;

/**
 * The app's start: it starts OneSignal with the handler of an opened push, which keeps the push's
 * data as the pending payload (MainPage's last-push popup reads it) and brings MainPage up.
 */
public class TvApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // A push in focus is shown as a notification too: the extender colours it, and keeps its
        // id for cancel_tag.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenResult result) {
                JSONObject data = result.notification.payload.additionalData;
                if (data != null) {
                    PreferenceStore.setPendingPayload(TvApplication.this, data.toString());
                }
                startActivity(new Intent(TvApplication.this, MainPage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }).init();
    }
}
