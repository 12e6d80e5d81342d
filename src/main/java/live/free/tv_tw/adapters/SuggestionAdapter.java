/*
 * Binds each Sticker's title into a suggestion row. The only per-row difference is the background,
 * which is decided again on every call.
 */
package live.free.tv_tw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import live.free.tv_tw.R;
import live.free.tv_tw.classes.Sticker;

/**
 * Search suggestions: tag stickers on their colour, then category names.
 */
public class SuggestionAdapter extends ArrayAdapter<Sticker> {
    private final LayoutInflater inflater;

    public SuggestionAdapter(Context context, List<Sticker> stickers) {
        super(context, 0, stickers);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given, so the background must be set in both branches below.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_suggestion, parent, false);
        Sticker sticker = getItem(position);
        TextView textView = (TextView) view.findViewById(R.id.listitem_suggestion_tv);
        textView.setText(sticker.title);
        // Category stickers and tags without a colour get no chip.
        if (sticker.type == Sticker.TYPE_TAG && sticker.color != 0) {
            // color is used directly as an ARGB int. Because 0 means no colour, a tag whose colour
            // is fully transparent black also gets no chip.
            textView.setBackgroundColor(sticker.color);
        } else {
            // Clearing the background to 0, which is transparent, matters because a recycled row
            // may still carry the colour of a tag it showed before.
            textView.setBackgroundColor(0);
        }
        return view;
    }
}
