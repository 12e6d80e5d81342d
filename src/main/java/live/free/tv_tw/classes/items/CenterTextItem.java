/*
 * Shows a row holding one line of text, reusing a recycled row view where possible.
 */
package live.free.tv_tw.classes.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import live.free.tv_tw.R;
import live.free.tv_tw.adapters.VectorAdapter;

import org.json.JSONObject;

/**
 * A centred line of text: the JSON's "title".
 */
public class CenterTextItem extends ListItem {

    public CenterTextItem(Context context, JSONObject json) {
        super(json);
    }

    @Override
    public int getViewType() {
        return VectorAdapter.RowType.CENTER_TEXT_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, int position) {
        // A recycled row is refilled in place; an item without "title" shows an empty line,
        // because optString returns "".
        View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_center_text, null);
        ((TextView) view.findViewById(R.id.listitem_center_text_tv)).setText(json.optString("title"));
        return view;
    }
}
