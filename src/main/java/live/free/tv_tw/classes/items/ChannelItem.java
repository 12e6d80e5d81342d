package live.free.tv_tw.classes.items;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.adapters.VectorAdapter;
import live.free.tv_tw.classes.Channel;
import live.free.tv_tw.utils.AppUtils;

import org.json.JSONObject;

/**
 * One channel row (any of the channel item types). A tap selects the row's channel list in the
 * player and plays the channel.
 */
public class ChannelItem extends ListItem {
    private final Context context;

    public ChannelItem(Context context, JSONObject json) {
        super(json);
        this.context = context;
    }

    @Override
    public int getViewType() {
        return VectorAdapter.RowType.CHANNEL_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, int position) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_channel, null);
        bindChannel(context, json, view);
        return view;
    }

    /**
     * Fills a view holding the listitem_channel_* ids (a row or a card) from channel JSON. The
     * title of the playing channel is drawn in the app's blue.
     */
    static void bindChannel(final Context context, final JSONObject channelJson, View view) {
        TextView titleTextView = (TextView) view.findViewById(R.id.listitem_channel_title_tv);
        String title = channelJson.optString("title", channelJson.optString("mainTitle"));
        titleTextView.setText(title);
        Channel playing = ((MainPage) context).playerContainer.getPlayingChannel();
        boolean isPlaying = playing != null && playing.id.equals(channelJson.optString("id"));
        titleTextView.setTextColor(context.getResources().getColor(isPlaying ? R.color.freetv_blue : R.color.black));

        TextView subTitleTextView = (TextView) view.findViewById(R.id.listitem_channel_sub_title_tv);
        if (subTitleTextView != null) {
            subTitleTextView.setText(channelJson.optString("subTitle"));
        }

        TextView tagTextView = (TextView) view.findViewById(R.id.listitem_channel_tag_tv);
        JSONObject tag = channelJson.optJSONObject("tag");
        if (tag != null && !tag.optString("text").equals("")) {
            tagTextView.setVisibility(View.VISIBLE);
            tagTextView.setText(tag.optString("text"));
            int color = context.getResources().getColor(R.color.sticker_red);
            try {
                color = Color.parseColor(tag.optString("color"));
            } catch (IllegalArgumentException e) {
                // no or bad colour: the sticker red stays
            }
            tagTextView.setBackgroundColor(color);
        } else {
            tagTextView.setVisibility(View.GONE);
        }

        AppUtils.loadImage(context, channelJson.optString("thumbnail"), (ImageView) view.findViewById(R.id.listitem_channel_thumbnail_iv));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(context, channelJson);
            }
        });
    }

    /**
     * The list name comes from the JSON's "channelListName" (Yours sets favorites or history,
     * search results carry theirs); without it the channels list is selected.
     */
    static void play(Context context, JSONObject channelJson) {
        MainPage mainPage = (MainPage) context;
        mainPage.selectChannelList(channelJson.optString("channelListName", context.getString(R.string.channel_list_name_channel)));
        mainPage.playerContainer.playChannel(new Channel(channelJson), null);
    }
}
