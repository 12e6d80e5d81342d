package live.free.tv_tw.classes;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.fragments.ChannelsFragment;
import live.free.tv_tw.utils.PreferenceStore;

/**
 * Runs the mbfreetv:// link MainPage keeps pending until the channels are loaded:
 * play?channel=&vector=&facebookChannel= plays the linked channel from its list, and
 * navigate?tab=&page= opens that tab at that page (pages count from 1 in section order).
 */
public class DeepLinkHandler {
    public Context context;
    public Uri pendingUri;

    public DeepLinkHandler(Context context) {
        this.context = context;
    }

    public boolean hasPendingLink() {
        return pendingUri != null;
    }

    /**
     * The link is dropped whether or not it could be run, except a navigate link to a tab whose
     * pages are not built yet: it waits for the reload that showing the tab starts.
     */
    public void handlePendingLink() {
        Uri uri = pendingUri;
        pendingUri = null;
        MainPage mainPage = (MainPage) context;
        if ("play".equals(uri.getHost())) {
            play(mainPage, uri);
        } else if ("navigate".equals(uri.getHost())) {
            navigate(mainPage, uri);
        }
    }

    /**
     * channel (or facebookChannel) names a channel by id, alternateId or ref. vector=favorites
     * plays it from the favorites; otherwise from the channels, then the dramas.
     */
    private void play(MainPage mainPage, Uri uri) {
        String channelParam = uri.getQueryParameter("channel");
        if (channelParam == null) {
            channelParam = uri.getQueryParameter("facebookChannel");
        }
        if (channelParam == null) {
            return;
        }
        String listName;
        Channel channel;
        if ("favorites".equals(uri.getQueryParameter("vector"))) {
            listName = mainPage.getString(R.string.channel_list_name_favorite);
            channel = find(loadFavorites(), channelParam);
        } else {
            listName = mainPage.getString(R.string.channel_list_name_channel);
            channel = find(mainPage.channels, channelParam);
            if (channel == null) {
                listName = mainPage.getString(R.string.channel_list_name_drama);
                channel = find(mainPage.dramaChannels, channelParam);
            }
        }
        if (channel != null) {
            mainPage.selectChannelList(listName);
            mainPage.playerContainer.playChannel(channel, null);
        }
    }

    /**
     * tab is channels, dramas, yours or settings; page selects a section page of the channels or
     * dramas tab.
     */
    private void navigate(MainPage mainPage, Uri uri) {
        String tab = uri.getQueryParameter("tab");
        int page = 0;
        try {
            page = Integer.parseInt(uri.getQueryParameter("page"));
        } catch (NumberFormatException e) {
            // No page: the first one.
        }
        if ("channels".equals(tab) || "dramas".equals(tab)) {
            ChannelsFragment fragment;
            if ("channels".equals(tab)) {
                mainPage.showChannelsTab();
                fragment = mainPage.channelsFragment;
            } else {
                mainPage.showDramasTab();
                fragment = mainPage.dramasFragment;
            }
            if (fragment.hasSections()) {
                fragment.selectTab(page);
            } else {
                pendingUri = uri;
            }
        } else if ("yours".equals(tab)) {
            mainPage.showYoursTab();
        } else if ("settings".equals(tab)) {
            mainPage.showSettingsTab();
        }
    }

    private List<Channel> loadFavorites() {
        List<Channel> favorites = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(PreferenceStore.getChannelsJson(context));
            for (int i = 0; i < array.length(); i++) {
                favorites.add(new Channel(array.getJSONObject(i).put("index", i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favorites;
    }

    private static Channel find(List<Channel> channels, String key) {
        for (Channel channel : channels) {
            if (key.equals(channel.id) || key.equals(channel.alternateId) || key.equals(channel.ref)) {
                return channel;
            }
        }
        return null;
    }
}
