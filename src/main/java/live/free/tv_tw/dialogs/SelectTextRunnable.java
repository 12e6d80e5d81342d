package live.free.tv_tw.dialogs;

import android.widget.EditText;

/**
 * Focuses the field and selects all its text, so typing replaces the default.
 */
public class SelectTextRunnable implements Runnable {
    private final EditText editText;

    public SelectTextRunnable(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        editText.requestFocus();
        editText.selectAll();
    }
}
