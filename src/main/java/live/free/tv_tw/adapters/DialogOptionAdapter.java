/*
 * Shows a list of option strings with a blue check on the row whose position equals selected.
 * selected is fixed when the adapter is built, so showing a different choice needs a new adapter.
 * With -1, no position matches and no row shows the check.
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

/**
 * Options of a list dialog; the option at index selected carries a check mark (-1: none).
 */
public class DialogOptionAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final int selected;
    private final LayoutInflater inflater;

    public DialogOptionAdapter(Context context, List<String> options, int selected) {
        super(context, 0, options);
        this.context = context;
        this.selected = selected;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The check drawable is built only on inflate. A recycled row keeps it, so only its
        // visibility changes per row.
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_dialog_option, parent, false);
            ((ImageView) view.findViewById(R.id.listitem_dialog_option_iv)).setImageDrawable(
                    new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_check).color(context.getResources().getColor(R.color.freetv_blue)).sizeDp(20));
        }
        ((TextView) view.findViewById(R.id.listitem_dialog_option_tv)).setText(getItem(position));
        // The visibility is set on every call because a recycled row may still show the check from
        // its old position. INVISIBLE rather than GONE keeps the icon's space, so every row's text
        // lines up. For example, with selected 2, row 2 is VISIBLE and rows 0, 1 and 3 are
        // INVISIBLE.
        view.findViewById(R.id.listitem_dialog_option_iv).setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
