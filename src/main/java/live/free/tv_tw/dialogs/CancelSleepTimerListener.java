/*
 * Clicking dismisses the given dialog, with onClick inherited from CancelDialogListener.
 */
package live.free.tv_tw.dialogs;

import android.app.Dialog;

/**
 * Closes its dialog.
 */
public class CancelSleepTimerListener extends CancelDialogListener {

    public CancelSleepTimerListener(Dialog dialog) {
        super(dialog);
    }
}
