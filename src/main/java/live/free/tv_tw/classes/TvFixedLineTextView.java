/*
 * Shrinks the font 1 px at a time while the last shown line is still ellipsized, and restores the
 * starting size whenever new text is set. baseTextSize remembers that starting size in pixels.
 * setTextSize records every size change, onMeasure protects it from its own shrinking calls, and
 * setText reapplies it before the new text so shrinking starts over.
 */
package live.free.tv_tw.classes;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TvFixedLineTextView extends TextView {
    protected Float baseTextSize;

    public TvFixedLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public TvFixedLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvFixedLineTextView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();

        if (layout == null) {
            return;
        }

        int lineCount = layout.getLineCount();
        if (lineCount > 0) {
            int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
            if (ellipsisCount > 0) {
                float textSize = getTextSize();
                if (baseTextSize == null) {
                    baseTextSize = textSize;
                }
                // The setTextSize call below would overwrite baseTextSize with the shrunk size, so
                // it is saved and put back. From a 30 px base the view measures at 29, then 28,
                // until nothing is cut off, while baseTextSize stays 30.
                float tempBaseTextSize = baseTextSize;
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);
                baseTextSize = tempBaseTextSize;
                // Re-measuring re-enters onMeasure, which repeats the check at the smaller size.
                measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public void setTextSize(int unit, float newTextSize) {
        super.setTextSize(unit, newTextSize);
        Context context = getContext();
        Resources resources;

        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        baseTextSize = TypedValue.applyDimension(unit, newTextSize, resources.getDisplayMetrics());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (baseTextSize != null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
        }

        super.setText(text, type);
        requestLayout();
    }
}
