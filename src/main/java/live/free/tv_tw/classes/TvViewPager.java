/*
 * ViewPager whose page changes always jump without animation: both setCurrentItem overloads pass
 * false for smooth scrolling and ignore the caller's flag.
 */
package live.free.tv_tw.classes;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TvViewPager extends ViewPager {
    public TvViewPager(Context context) {
        super(context);
    }

    public TvViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, false);
    }
}
