/*
 * Clicking dismisses the dialog first and then ends the activity that showed it.
 */
package live.free.tv_tw.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * The leave dialog's yes: closes the dialog and finishes the activity.
 */
public class LeaveDialogListener implements View.OnClickListener {
    private final Dialog dialog;
    private final Context context;

    public LeaveDialogListener(Dialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ((Activity) context).finish();
    }
}
