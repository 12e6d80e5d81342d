/*
 * Supplies a blank spacer row to VectorAdapter lists, typed MARGIN_ITEM and drawn from the
 * listitem_margin layout.
 */
package live.free.tv_tw.classes.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import live.free.tv_tw.R;
import live.free.tv_tw.adapters.VectorAdapter;

import org.json.JSONObject;

/**
 * Blank spacer row.
 */
public class MarginItem extends ListItem {

    /**
     * The context is ignored; ListItem turns a null json into an empty object.
     */
    public MarginItem(Context context, JSONObject json) {
        super(json);
    }

    @Override
    public int getViewType() {
        return VectorAdapter.RowType.MARGIN_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, int position) {
        return convertView != null ? convertView : inflater.inflate(R.layout.listitem_margin, null);
    }
}
