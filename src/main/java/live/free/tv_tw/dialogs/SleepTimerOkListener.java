package live.free.tv_tw.dialogs;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.utils.AppUtils;

/**
 * Sets the sleep timer to the typed number of minutes: one "SleepService" broadcast (request code
 * 0, flags 0, the same PendingIntent SettingsFragment cancels), and the settings button shows the
 * minutes. An empty or zero entry sets nothing and leaves the dialog open.
 */
public class SleepTimerOkListener implements View.OnClickListener {
    private final EditText editText;
    private final Context context;
    private final Dialog dialog;

    public SleepTimerOkListener(EditText editText, Context context, Dialog dialog) {
        this.editText = editText;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int minutes;
        try {
            minutes = Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            minutes = 0;
        }
        if (minutes <= 0) {
            AppUtils.showToast(context, context.getString(R.string.sleep_timer_invalid), Toast.LENGTH_SHORT);
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("SleepService"), 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60 * 1000L, pendingIntent);

        String text = context.getString(R.string.settings_btn_sleep_timer) + ":  " + minutes + " " + context.getString(R.string.sleep_min);
        ((MainPage) context).settingsFragment.mSleepButton.setText(text);
        AppUtils.showToast(context, text, Toast.LENGTH_LONG);
        AppUtils.hideKeyboard(context, editText.getWindowToken());
        dialog.dismiss();
    }
}
