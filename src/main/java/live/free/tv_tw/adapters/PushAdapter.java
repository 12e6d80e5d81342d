/*
 * Lists the stored notification history as rows, newest first. The list starts empty until
 * loadData runs. Each row shows the entry's title, content, formatted time and thumbnail, and a
 * tap passes the entry's uri to NavigateClickListener. After each reload, the owner's
 * DataChangeListener is told so it can react to the new count.
 */
package live.free.tv_tw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import live.free.tv_tw.R;
import live.free.tv_tw.classes.items.NavigateClickListener;
import live.free.tv_tw.utils.AppUtils;
import live.free.tv_tw.utils.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored push history, newest first. A tap opens the push's link.
 */
public class PushAdapter extends BaseAdapter {

    /**
     * Called after every loadData, even when the stored history failed to parse and the list is
     * empty.
     */
    public interface DataChangeListener {
        void onDataChanged();
    }

    private final Context context;
    private final DataChangeListener listener;
    private final LayoutInflater inflater;
    /**
     * Replaced whole by loadData, never edited in place.
     */
    private List<JSONObject> pushes = new ArrayList<>();

    public PushAdapter(Context context, DataChangeListener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Rereads the history entries the push extender stores ({title, content, uri, time,
     * promoted_thumbnail, ...}) and tells the listener.
     */
    public void loadData() {
        // Entries are collected into a fresh list, so a parse error partway through keeps the
        // entries already read. For example, if a three-entry history has a non-object at index 1,
        // only entry 2 is kept. If the stored string is not a JSON array at all, the list stays
        // empty.
        List<JSONObject> result = new ArrayList<>();
        try {
            JSONArray history = new JSONArray(PreferenceStore.getNotificationHistory(context));
            // Walks from the last stored entry back to the first, so history [A, B, C] becomes
            // rows C, B, A.
            for (int i = history.length() - 1; i >= 0; i--) {
                result.add(history.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The new list goes live before the listeners hear of it, so onDataChanged sees the new
        // getCount.
        pushes = result;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    @Override
    public int getCount() {
        return pushes.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return pushes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow an entry across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_push, parent, false);
        // A missing key reads as an empty string. A missing time reads as 0, the epoch, formatted
        // in the device's time zone and locale.
        JSONObject push = getItem(position);
        ((TextView) view.findViewById(R.id.listitem_push_title_tv)).setText(push.optString("title"));
        ((TextView) view.findViewById(R.id.listitem_push_content_tv)).setText(push.optString("content"));
        ((TextView) view.findViewById(R.id.listitem_push_time_tv)).setText(
                new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(push.optLong("time"))));
        // The thumbnail request runs on every bind, so a recycled row is pointed at its current
        // entry's image.
        AppUtils.loadImage(context, push.optString("promoted_thumbnail"), (ImageView) view.findViewById(R.id.listitem_push_thumbnail_iv));
        // A new listener is set on every call, so a recycled row opens its current entry's uri.
        view.setOnClickListener(new NavigateClickListener(context, push.optString("uri")));
        return view;
    }
}
