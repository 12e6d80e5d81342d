package live.free.tv_tw.classes.items;

import android.view.LayoutInflater;
import android.view.View;

import org.json.JSONObject;

/**
 * One row of a VectorAdapter list, built from an item of the API's item JSON.
 */
public abstract class ListItem {
    protected final JSONObject json;

    protected ListItem(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    /**
     * The item's JSON; never null. Callers may write flags into it (divider "uri", "moreEnable").
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * A VectorAdapter.RowType ordinal.
     */
    public abstract int getViewType();

    /**
     * convertView, when not null, was made by an item of the same view type.
     */
    public abstract View getView(LayoutInflater inflater, View convertView, int position);
}
