/*
 * Draws a brand row from its JSON through the list adapter, reusing a recycled row when one is
 * offered. The row's title, image and click target all come from the item's JSON.
 */
package live.free.tv_tw.classes.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import live.free.tv_tw.R;
import live.free.tv_tw.adapters.VectorAdapter;
import live.free.tv_tw.utils.AppUtils;

import org.json.JSONObject;

/**
 * A brand banner: its "thumbnail" with its "title"; a tap opens its "uri".
 */
public class BrandItem extends ListItem {
    private final Context context;

    public BrandItem(Context context, JSONObject json) {
        super(json);
        this.context = context;
    }

    @Override
    public int getViewType() {
        // The ordinal serves as the adapter view type, so only brand rows are passed back here as
        // convertView.
        return VectorAdapter.RowType.BRAND_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, int position) {
        // A recycled row already has this layout, so only its contents are rebound.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_brand, null);
        ((TextView) view.findViewById(R.id.listitem_brand_title_tv)).setText(json.optString("title"));
        AppUtils.loadImage(context, json.optString("thumbnail"), (ImageView) view.findViewById(R.id.listitem_brand_iv));
        // A new listener is set on every bind, so a recycled row never keeps the previous brand's
        // uri.
        view.setOnClickListener(new NavigateClickListener(context, json.optString("uri")));
        return view;
    }
}
