package live.free.tv_tw.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;

/**
 * Receives the sleep timer's "SleepService" broadcast for the MainPage that registered it (the
 * context it is handed): playback stops and the settings button reads off again.
 */
public class SleepReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MainPage mainPage = (MainPage) context;
        if (mainPage.playerContainer.isPlaying) {
            mainPage.playerContainer.close();
        }
        if (mainPage.settingsFragment.mSleepButton != null) {
            mainPage.settingsFragment.mSleepButton.setText(context.getString(R.string.settings_btn_sleep_timer) + ":  "
                    + context.getString(R.string.settings_off));
        }
    }
}
