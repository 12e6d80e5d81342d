/*
 * Paints a full-screen guide overlay that leaves a band or circle clear and places a message and
 * an OK label beside it. Each constructor fixes the mode (centered text only, rectangle or
 * circle), and initViews builds the paint and an unattached vertical LinearLayout holding the two
 * text views. onDraw fills the overlay for the mode, measures and lays out that container by hand,
 * then translates the canvas and draws it above or below the highlight, as alignment says.
 */
package live.free.tv_tw.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import live.free.tv_tw.R;

public class GuideView extends View {

    public static int ALIGN_ABOVE = 0;
    public static int ALIGN_BELOW = 1;
    public static int MODE_CENTER = 0;
    public static int MODE_RECT = 1;
    public static int MODE_CIRCLE = 2;
    /**
     * margin is in pixels and is used as the side inset of both text views, the space above the OK
     * label, and the distance between the highlight and the text; gap widens the clear band by 3
     * px on each side in rectangle mode.
     */
    public static int margin = 40;
    public static int gap = 3;
    private Paint paint;
    private int mode;
    private Context context;
    private int width;
    private int height;
    /**
     * center holds x then y. Rectangle mode reads only center[1], as the top edge of the
     * highlight, while circle mode uses both values as the circle's center.
     */
    private int[] center;
    private int highlightWidth;
    private int highlightHeight;
    private int radius;
    private int alignment;
    private String message;
    private LinearLayout container;
    private TextView messageView;
    private TextView okButton;

    public GuideView(Context context, int width, int height, String message) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.message = message;

        mode = MODE_CENTER;
        initViews();
    }

    public GuideView(Context context, int width, int height, int[] center, int highlightWidth, int highlightHeight, String message, int alignment) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.highlightWidth = highlightWidth;
        this.highlightHeight = highlightHeight;
        this.center = center;
        this.message = message;
        this.alignment = alignment;

        mode = MODE_RECT;
        initViews();
    }

    public GuideView(Context context, int width, int height, int[] center, int radius, String message, int alignment) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.center = center;
        this.radius = radius;
        this.message = message;
        this.alignment = alignment;

        mode = MODE_CIRCLE;
        initViews();
    }

    private void initViews() {
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.background_guide));
        paint.setStyle(Paint.Style.FILL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, 0, margin, 0);
        messageView = new TextView(context);
        messageView.setLayoutParams(layoutParams);
        // Both text views are as wide as the overlay minus the side margins, for example 1080 − 2
        // × 40 = 1000 px, so text wraps inside the insets.
        messageView.setWidth(width - margin * 2);
        messageView.setVisibility(View.VISIBLE);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(17);
        messageView.setText(message);
        messageView.setLineSpacing(0, 1.2f);
        messageView.setGravity(Gravity.CENTER);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, 0);
        okButton = new TextView(context);
        okButton.setLayoutParams(layoutParams);
        okButton.setWidth(width - margin * 2);
        okButton.setVisibility(View.VISIBLE);
        okButton.setTextColor(context.getResources().getColor(R.color.freetv_blue));
        okButton.setTextSize(17);
        okButton.setText(context.getString(R.string.dialog_ok));
        okButton.setGravity(Gravity.CENTER);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(messageView);
        container.addView(okButton);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mode == MODE_CENTER) {
            canvas.drawRect(0, 0, width, height, paint);

            // Measuring and laying out first is what gives the text views real heights to read on
            // the next line.
            container.measure(canvas.getWidth(), canvas.getHeight());
            container.layout(0, 0, canvas.getWidth(), canvas.getHeight());
            // Adds margin for the OK label's top margin. With height 1000, a 200 px message and a
            // 60 px label, containerHeight is 300 and the block is shifted down by 350, which
            // centers it.
            int containerHeight = messageView.getHeight() + margin + okButton.getHeight();
            canvas.translate(0, (height - containerHeight) / 2);
            container.draw(canvas);
        } else if (mode == MODE_RECT) {
            // Only the areas above and below the band are filled, so the clear band spans the full
            // width. With center[1] 500, highlightHeight 100 and gap 3, rows 497 to 603 stay
            // clear.
            canvas.drawRect(0, 0, width, center[1] - gap, paint);
            canvas.drawRect(0, center[1] + highlightHeight + gap, width, height, paint);

            container.measure(canvas.getWidth(), canvas.getHeight());
            container.layout(0, 0, canvas.getWidth(), canvas.getHeight());

            // x stays 0 because the text block spans the full width. An alignment other than the
            // two constants leaves y at 0, so the block is drawn at the top.
            int x = 0;
            int y = 0;
            if (alignment == ALIGN_ABOVE) {
                int containerHeight = messageView.getHeight() + margin + okButton.getHeight();
                x = 0;
                y = center[1] - margin - containerHeight;
            } else if (alignment == ALIGN_BELOW) {
                x = 0;
                y = center[1] + highlightHeight + margin;
            }
            canvas.translate(x, y);
            container.draw(canvas);
        } else if (mode == MODE_CIRCLE) {
            Path path = new Path();
            // INVERSE_WINDING fills everything outside the circle, whose radius is cut by 2 px;
            // the four rectangles then also paint the parts outside the circle's bounding square.
            path.setFillType(Path.FillType.INVERSE_WINDING);
            path.addCircle(center[0], center[1], radius - 2, Path.Direction.CCW);
            canvas.drawPath(path, paint);
            canvas.drawRect(0, 0, width, center[1] - radius, paint);
            canvas.drawRect(0, center[1] + radius, width, height, paint);
            canvas.drawRect(0, center[1] - radius, center[0] - radius, center[1] + radius, paint);
            canvas.drawRect(center[0] + radius, center[1] - radius, width, center[1] + radius, paint);

            container.measure(canvas.getWidth(), canvas.getHeight());
            container.layout(0, 0, canvas.getWidth(), canvas.getHeight());

            int x = 0;
            int y = 0;
            if (alignment == ALIGN_ABOVE) {
                int containerHeight = messageView.getHeight() + margin + okButton.getHeight();
                x = 0;
                // Placement works as in rectangle mode but is measured from the circle's top or
                // bottom edge. With center y 600 and radius 80, ALIGN_BELOW puts the block at 600
                // + 80 + 40 = 720.
                y = center[1] - radius - margin - containerHeight;
            } else if (alignment == ALIGN_BELOW) {
                x = 0;
                y = center[1] + radius + margin;
            }
            canvas.translate(x, y);
            container.draw(canvas);
        }
    }
}
