package live.free.tv_tw.classes.items;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import live.free.tv_tw.R;
import live.free.tv_tw.adapters.VectorAdapter;

/**
 * A message row for an empty list or section.
 */
public class EmptyItem extends ListItem {
    private final String text;
    /**
     * Vertical padding and text size in pixels; 0 gives 16dp padding and 16sp text.
     */
    private final int padding;
    private final int textSize;

    public EmptyItem(String text) {
        this(text, 0, 0);
    }

    public EmptyItem(String text, int padding, int textSize) {
        super(null);
        this.text = text;
        this.padding = padding;
        this.textSize = textSize;
    }

    @Override
    public int getViewType() {
        return VectorAdapter.RowType.EMPTY_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, int position) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_empty, null);
        TextView textView = (TextView) view.findViewById(R.id.listitem_empty_tv);
        textView.setText(text);
        // Set on every bind, since a recycled row may come from an item with other values.
        float density = view.getResources().getDisplayMetrics().density;
        int verticalPadding = padding != 0 ? padding : (int) (16 * density);
        textView.setPadding(textView.getPaddingLeft(), verticalPadding, textView.getPaddingRight(), verticalPadding);
        if (textSize != 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        return view;
    }
}
