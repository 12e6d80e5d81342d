package live.free.tv_tw.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sends a tap (a down and an up event) to a view, then recycles both events.
 */
public class TapRunnable implements Runnable {
    private View view;
    private MotionEvent downEvent;
    private MotionEvent upEvent;

    public TapRunnable(View view, MotionEvent downEvent, MotionEvent upEvent) {
        this.view = view;
        this.downEvent = downEvent;
        this.upEvent = upEvent;
    }

    @Override
    public void run() {
        view.dispatchTouchEvent(downEvent);
        view.dispatchTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }
}
