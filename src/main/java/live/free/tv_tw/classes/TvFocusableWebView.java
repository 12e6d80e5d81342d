/*
 * WebView that always reports itself as a text editor and takes focus when a touch is released.
 */
package live.free.tv_tw.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TvFocusableWebView extends WebView {
    public TvFocusableWebView(Context context) {
        super(context);
    }

    public TvFocusableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvFocusableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true marks the view as a text editor, which lets the system show a soft
        // keyboard for it.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_UP) {
            if(!this.hasFocus()) {
                this.requestFocus();
            }
        }

        return super.onTouchEvent(ev);
    }
}
