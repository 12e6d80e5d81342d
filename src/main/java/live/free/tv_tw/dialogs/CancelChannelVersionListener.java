/*
 * A click dismisses the given dialog; all behaviour comes from CancelDialogListener.
 */
package live.free.tv_tw.dialogs;

import android.app.Dialog;

/**
 * Closes its dialog.
 */
public class CancelChannelVersionListener extends CancelDialogListener {

    public CancelChannelVersionListener(Dialog dialog) {
        super(dialog);
    }
}
