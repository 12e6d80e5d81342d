/*
 * Feeds an Android list widget from ListItem rows, where each item builds its own row view and
 * reports its own view type. The adapter keeps its own copy of every incoming list, so later
 * changes the caller makes to its list do not reach the adapter.
 */
package live.free.tv_tw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import live.free.tv_tw.classes.items.ListItem;

public final class VectorAdapter extends ArrayAdapter<ListItem> {
    private LayoutInflater inflater;

    public enum RowType {
        DIVIDER_ITEM,
        EMPTY_ITEM,
        CAROUSEL_ITEM,
        CHANNEL_ITEM,
        CHANNEL_DUAL_ITEM,
        BRAND_ITEM,
        MARGIN_ITEM,
        CENTER_TEXT_ITEM
    }

    public VectorAdapter(Context context, List<ListItem> objects) {
        super(context, 0, new ArrayList<>(objects));
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * clear and addAll change the contents; notifyDataSetChanged then makes the list widget
     * rebuild its visible rows.
     */
    public final void replaceItems(List<ListItem> objects) {
        clear();
        addAll(new ArrayList<>(objects));
        notifyDataSetChanged();
    }

    public final int getViewTypeCount() {
        return RowType.values().length;
    }

    /**
     * The value must lie from 0 to RowType.values().length minus one, because getViewTypeCount
     * reports that count and the framework sorts recycled rows by this type.
     */
    public final int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed on so the item can reuse a recycled row of its own view type.
        return getItem(position).getView(this.inflater, convertView, position);
    }
}
