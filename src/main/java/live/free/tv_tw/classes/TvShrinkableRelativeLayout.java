/*
 * RelativeLayout that remaps each touch point by the inverse of shrinkRatio around its own center
 * before its children see it.
 */
package live.free.tv_tw.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TvShrinkableRelativeLayout extends RelativeLayout {

    private float shrinkRatio = 1.0f;

    public TvShrinkableRelativeLayout(Context context) {
        super(context);
    }

    public TvShrinkableRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public TvShrinkableRelativeLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float originalX = ev.getX();
        float originalY = ev.getY();
        int centerX = this.getWidth() / 2;
        int centerY = this.getHeight() / 2;

        // Undoes a scaling about the center: with width 1000 and ratio 0.8, a touch at x 900 maps
        // to (900 − 500) / 0.8 + 500 = 1000.
        float touchX = (originalX - centerX) / shrinkRatio + centerX;
        float touchY = (originalY - centerY) / shrinkRatio + centerY;

        // The event is changed in place, so the adjusted location is what the children receive.
        ev.setLocation(touchX, touchY);
        return super.dispatchTouchEvent(ev);
    }

    public void setShrinkRatio(float ratio) {
        this.shrinkRatio = ratio;
    }

    public float getShrinkRatio() {
        return shrinkRatio;
    }
}
