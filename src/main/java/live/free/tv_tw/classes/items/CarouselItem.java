/*
 * Builds a carousel row by inflating one channel card per object in "items" and filling it through
 * ChannelItem.bindChannel. The card views are rebuilt on every getView call, while the outer row
 * view may be recycled.
 */
package live.free.tv_tw.classes.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import live.free.tv_tw.R;
import live.free.tv_tw.adapters.VectorAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A horizontally scrolled row of channel cards from the JSON's "items"; each card plays its
 * channel when tapped.
 */
public class CarouselItem extends ListItem {
    private final Context context;

    public CarouselItem(Context context, JSONObject json) {
        super(json);
        this.context = context;
    }

    @Override
    public int getViewType() {
        return VectorAdapter.RowType.CAROUSEL_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, int position) {
        // The outer row is reused, but its cards are rebuilt below.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_carousel, null);
        ViewGroup cardsLayout = (ViewGroup) view.findViewById(R.id.listitem_carousel_ll);
        // A recycled row may hold another carousel's cards.
        cardsLayout.removeAllViews();
        JSONArray items = json.optJSONArray("items");
        // A missing "items" array leaves the row empty.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject channelJson = items.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the card count can be lower than
            // items.length().
            if (channelJson != null) {
                // Inflated against cardsLayout for its layout params but not attached, because
                // addView below does that once the card is filled.
                View card = inflater.inflate(R.layout.listitem_channel_card, cardsLayout, false);
                ChannelItem.bindChannel(context, channelJson, card);
                cardsLayout.addView(card);
            }
        }
        return view;
    }
}
