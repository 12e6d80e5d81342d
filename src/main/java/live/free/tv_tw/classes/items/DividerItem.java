package live.free.tv_tw.classes.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import live.free.tv_tw.R;
import live.free.tv_tw.adapters.VectorAdapter;

import org.json.JSONObject;

/**
 * Section title row ("type":"divider"). The JSON is read when the row is drawn, since
 * ChannelsFragment writes "uri", "moreEnable" and "dividerEnable" into it after the item is built.
 */
public class DividerItem extends ListItem {
    private final Context context;

    public DividerItem(Context context, JSONObject json) {
        super(json);
        this.context = context;
    }

    @Override
    public int getViewType() {
        return VectorAdapter.RowType.DIVIDER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, int position) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_divider, null);
        // The line above the title is hidden only when dividerEnable is false.
        view.findViewById(R.id.listitem_divider_line_v).setVisibility(json.optBoolean("dividerEnable", true) ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.listitem_divider_title_tv)).setText(json.optString("title"));
        TextView moreTextView = (TextView) view.findViewById(R.id.listitem_divider_more_tv);
        if (json.optBoolean("moreEnable", false)) {
            moreTextView.setVisibility(View.VISIBLE);
            moreTextView.setOnClickListener(new NavigateClickListener(context, json.optString("uri")));
        } else {
            moreTextView.setVisibility(View.GONE);
            moreTextView.setOnClickListener(null);
        }
        return view;
    }
}
