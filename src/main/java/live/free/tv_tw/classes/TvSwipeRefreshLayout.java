/*
 * SwipeRefreshLayout that stops intercepting a gesture once it moves sideways beyond the system
 * touch slop, so horizontal scrolling in children keeps working.
 */
package live.free.tv_tw.classes;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TvSwipeRefreshLayout extends SwipeRefreshLayout {

    private float touchPointX, touchSlop;
    private boolean isDragging;

    public TvSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPointX = ev.getX();
                // Each new gesture starts as not dragging, and its x is recorded as the reference
                // point for the slop test.
                isDragging = false;
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Horizontal drags past the touch slop are left to the children
                if(isDragging || Math.abs(ev.getX() - touchPointX) > touchSlop) {
                    // Once set, the flag leaves the rest of this gesture to the children, even if
                    // it turns vertical.
                    isDragging = true;
                    return false;
                }
            // Moves still within the slop fall through to here and get the normal pull-to-refresh
            // handling.
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }
}
