/*
 * Draws each Channel of the list it is given as a sort row. A freshly inflated row gets its drag
 * and remove icons once. Every call, for a new or a recycled row, then sets the channel's name and
 * thumbnail. The adapter shows the list passed to the constructor, so other code's changes to that
 * list appear after notifyDataSetChanged.
 */
package live.free.tv_tw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

import live.free.tv_tw.R;
import live.free.tv_tw.classes.Channel;
import live.free.tv_tw.utils.AppUtils;

/**
 * Rows of the sort list: a drag handle (listitem_sort_drag_iv), the channel and a remove icon
 * (listitem_sort_remove_iv), the ids SortFragment's DragSortController watches.
 */
public class ChannelAdapter extends ArrayAdapter<Channel> {
    private final Context context;
    private final LayoutInflater inflater;

    public ChannelAdapter(Context context, List<Channel> channels) {
        super(context, 0, channels);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The icons are set only when a row is inflated, because every row shows the same two
        // icons and a recycled row already carries them.
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_sort, parent, false);
            // The drag handle uses gray60 and the remove icon uses sticker_red, both at 24dp.
            int gray = context.getResources().getColor(R.color.gray60);
            ((ImageView) view.findViewById(R.id.listitem_sort_drag_iv)).setImageDrawable(
                    new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_drag_handle).color(gray).sizeDp(24));
            ((ImageView) view.findViewById(R.id.listitem_sort_remove_iv)).setImageDrawable(
                    new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_remove_circle).color(context.getResources().getColor(R.color.sticker_red)).sizeDp(24));
        }
        // Name and thumbnail are set on every call, because a recycled row still holds the channel
        // it showed before.
        Channel channel = getItem(position);
        ((TextView) view.findViewById(R.id.listitem_sort_title_tv)).setText(channel.name);
        AppUtils.loadImage(context, channel.thumbnail, (ImageView) view.findViewById(R.id.listitem_sort_thumbnail_iv));
        return view;
    }
}
