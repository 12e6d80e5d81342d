/*
 * Dismisses the dialog it was built with, using CancelDialogListener's onClick unchanged.
 */
package live.free.tv_tw.dialogs;

import android.app.Dialog;

/**
 * Closes its dialog.
 */
public class CancelCountryListener extends CancelDialogListener {

    public CancelCountryListener(Dialog dialog) {
        super(dialog);
    }
}
