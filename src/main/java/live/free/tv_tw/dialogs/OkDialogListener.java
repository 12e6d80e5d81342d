/*
 * Dismisses its dialog on click, inheriting CancelDialogListener's onClick unchanged.
 */
package live.free.tv_tw.dialogs;

import android.app.Dialog;

/**
 * Closes its dialog.
 */
public class OkDialogListener extends CancelDialogListener {

    public OkDialogListener(Dialog dialog) {
        super(dialog);
    }
}
