/*
 * A click listener that dismisses the dialog passed in; the Cancel and Ok listeners here subclass
 * it without changing onClick.
 */
package live.free.tv_tw.dialogs;

import android.app.Dialog;
import android.view.View;

/**
 * Closes its dialog.
 */
public class CancelDialogListener implements View.OnClickListener {
    protected final Dialog dialog;

    public CancelDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
