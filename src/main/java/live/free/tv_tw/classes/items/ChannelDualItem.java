/*
 * Binds two channel halves of one row from the first two objects in "items". Each present half is
 * filled through ChannelItem.bindChannel, and each missing half is hidden and made inert.
 */
package live.free.tv_tw.classes.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import live.free.tv_tw.R;
import live.free.tv_tw.adapters.VectorAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two channels side by side: the first two of the JSON's "items". A missing second channel leaves
 * the right half empty.
 */
public class ChannelDualItem extends ListItem {
    private final Context context;

    public ChannelDualItem(Context context, JSONObject json) {
        super(json);
        this.context = context;
    }

    @Override
    public int getViewType() {
        return VectorAdapter.RowType.CHANNEL_DUAL_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, int position) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_channel_dual, null);
        JSONArray items = json.optJSONArray("items");
        // optJSONObject returns null for an index out of range or a non-object entry, and either
        // case hides that half.
        bindHalf(view.findViewById(R.id.listitem_channel_dual_left), items == null ? null : items.optJSONObject(0));
        bindHalf(view.findViewById(R.id.listitem_channel_dual_right), items == null ? null : items.optJSONObject(1));
        return view;
    }

    private void bindHalf(View half, JSONObject channelJson) {
        if (channelJson == null) {
            // INVISIBLE rather than GONE keeps the half's space, so the left channel keeps its
            // width.
            half.setVisibility(View.INVISIBLE);
            // Clears any listener a recycled row carried, so the hidden half cannot play an
            // earlier channel.
            half.setOnClickListener(null);
        } else {
            half.setVisibility(View.VISIBLE);
            // bindChannel sets the tap listener again, replacing a cleared or older one.
            ChannelItem.bindChannel(context, channelJson, half);
        }
    }
}
