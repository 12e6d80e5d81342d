package live.free.tv_tw.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.classes.Channel;
import live.free.tv_tw.classes.Episode;
import live.free.tv_tw.classes.JsonResponseHandler;
import live.free.tv_tw.classes.items.BrandItem;
import live.free.tv_tw.classes.items.CarouselItem;
import live.free.tv_tw.classes.items.CenterTextItem;
import live.free.tv_tw.classes.items.ChannelDualItem;
import live.free.tv_tw.classes.items.ChannelItem;
import live.free.tv_tw.classes.items.DividerItem;
import live.free.tv_tw.classes.items.EmptyItem;
import live.free.tv_tw.classes.items.ListItem;
import live.free.tv_tw.classes.items.MarginItem;
import live.free.tv_tw.fragments.ChannelsFragment;

/**
 * The app's helpers: channel loading, list items, views, pushes and device facts.
 */
public class AppUtils {

    /**
     * Fetches the channel and drama sections for the stored country, fills MainPage.channels and
     * MainPage.dramaChannels and hands the items to both ChannelsFragments. Once both lists have
     * arrived, MainPage's syncCallback runs and the stored favorites and history are refreshed.
     */
    public static void notifyChannelsChanged(Context context) {
        if (!(context instanceof MainPage)) {
            return;
        }
        MainPage mainPage = (MainPage) context;
        // On a country change the old country's lists go at once, so a link waits for the new ones.
        if (!PreferenceStore.getCountry(mainPage).equals(mainPage.country)) {
            mainPage.channels.clear();
            mainPage.dramaChannels.clear();
        }
        int[] remaining = {2};
        loadChannelList(mainPage, "channels", remaining);
        loadChannelList(mainPage, "dramas", remaining);
    }

    /**
     * An answer for a country that is no longer stored is dropped: a later reload is on its way.
     */
    private static void loadChannelList(final MainPage mainPage, final String tab, final int[] remaining) {
        final boolean dramas = tab.equals("dramas");
        final ChannelsFragment fragment = dramas ? mainPage.dramasFragment : mainPage.channelsFragment;
        final String listName = mainPage.getString(dramas ? R.string.channel_list_name_drama : R.string.channel_list_name_channel);
        final String country = PreferenceStore.getCountry(mainPage);

        fragment.setRefreshing(true);
        ApiClient.get(ApiClient.getChannelsUrl(mainPage, tab), null, new JsonResponseHandler(mainPage) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                fragment.setRefreshing(false);
                if (responseBody == null || !country.equals(PreferenceStore.getCountry(mainPage))) {
                    return;
                }
                List<ListItem> sections = new ArrayList<>();
                List<Channel> channels = new ArrayList<>();
                try {
                    JSONArray items = new JSONObject(new String(responseBody))
                            .getJSONObject("getChannels").getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String type = item.optString("type");
                        if (type.equals("carousel")) {
                            JSONArray children = item.optJSONArray("items");
                            for (int j = 0; children != null && j < children.length(); j++) {
                                JSONObject child = children.getJSONObject(j);
                                if (isListItemType(child.optString("type"))) {
                                    child.put("channelListName", listName);
                                    child.put("index", channels.size());
                                    channels.add(new Channel(child));
                                }
                            }
                        } else if (isListItemType(type)) {
                            item.put("channelListName", listName);
                            item.put("index", channels.size());
                            channels.add(new Channel(item));
                        }
                        addItemToList(mainPage, item, sections);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // Filled in place: the player may hold these lists.
                List<Channel> target = dramas ? mainPage.dramaChannels : mainPage.channels;
                target.clear();
                target.addAll(channels);

                fragment.setSections(sections);
                fragment.showContinueWatching();

                remaining[0]--;
                if (remaining[0] == 0) {
                    mainPage.syncCallback.onSync();
                    mainPage.saveChannelLists();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                fragment.setRefreshing(false);
            }
        });
    }

    /**
     * True for the six channel types, the rows of a list.
     */
    public static boolean isListItemType(String type) {
        return type.equals("playlist") || type.equals("playlist_vimeo") || type.equals("webChannel")
                || type.equals("liveChannel") || type.equals("livestreamChannel") || type.equals("facebookChannel");
    }

    /**
     * Adds the list item for an item JSON: a divider, a carousel, a channel row, or one of the
     * other VectorAdapter row kinds ("channelDual", "brand", "margin", "centerText", "empty").
     * Other types add nothing.
     */
    public static void addItemToList(Context context, JSONObject item, List<ListItem> list) {
        String type = item.optString("type");
        if (type.equals("divider")) {
            list.add(new DividerItem(context, item));
        } else if (type.equals("carousel")) {
            list.add(new CarouselItem(context, item));
        } else if (isListItemType(type)) {
            list.add(new ChannelItem(context, item));
        } else if (type.equals("channelDual")) {
            list.add(new ChannelDualItem(context, item));
        } else if (type.equals("brand")) {
            list.add(new BrandItem(context, item));
        } else if (type.equals("margin")) {
            list.add(new MarginItem(context, item));
        } else if (type.equals("centerText")) {
            list.add(new CenterTextItem(context, item));
        } else if (type.equals("empty")) {
            list.add(new EmptyItem(item.optString("title")));
        }
    }

    /**
     * Adds search results as list items. Each item gets the category and channel list name before
     * it is added. vectorRef and extras are not read: the one caller (search) passes "" and null.
     */
    public static void addYoutubeItems(Context context, String category, String vectorRef, String channelListName,
                                       JSONArray items, List<ListItem> list, JSONObject extras) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            try {
                if (!item.has("category")) {
                    item.put("category", category);
                }
                item.put("channelListName", channelListName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            addItemToList(context, item, list);
        }
    }

    /**
     * The episodes of a getVector answer, in the answer's order.
     */
    public static ArrayList<Episode> parseEpisodes(JSONObject vector, String type) {
        ArrayList<Episode> episodes = new ArrayList<>();
        JSONArray items = vector.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                episodes.add(new Episode(item, i));
            }
        }
        return episodes;
    }

    /**
     * Fades a view from one alpha to another. It is shown first; it ends invisible when faded out.
     * Fading out a view that is not shown does nothing.
     */
    public static void fade(final View view, long duration, float from, final float to) {
        if (to == 0f && view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(from);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(to).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (to == 0f) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Scales a view about its centre and keeps the end scale; clearAnimation() cancels it.
     */
    public static void animateScale(View view, float fromX, float toX, float fromY, float toY) {
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /** Sets a view's width and height in pixels. */
    public static void setSize(View view, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = size;
        params.height = size;
        view.setLayoutParams(params);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int spToPx(Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /** Shows a white icon; a tint set by setTint stays on the view. */
    public static void setIcon(ImageView imageView, IIcon icon) {
        imageView.setImageDrawable(new IconicsDrawable(imageView.getContext()).icon(icon).color(Color.WHITE));
    }

    /** Tints the view's image with one colour. */
    public static void setTint(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** An empty URL clears the image. */
    public static void loadImage(Context context, String url, ImageView imageView) {
        if (url == null || url.equals("")) {
            imageView.setImageDrawable(null);
        } else {
            Picasso.with(context).load(url).into(imageView);
        }
    }

    /**
     * Fills an episode list header with the channel's name, description and thumbnail. Style 1
     * is the dark header (white text), 0 the light one.
     */
    public static void bindChannelHeader(Context context, Channel channel, View header, int style) {
        if (channel == null) {
            return;
        }
        TextView titleTextView = (TextView) header.findViewById(R.id.episode_header_title_tv);
        TextView subTitleTextView = (TextView) header.findViewById(R.id.episode_header_sub_title_tv);
        ImageView thumbnailImageView = (ImageView) header.findViewById(R.id.episode_header_thumbnail_iv);
        int textColor = context.getResources().getColor(style == 1 ? R.color.white : R.color.black);
        if (titleTextView != null) {
            titleTextView.setText(channel.name);
            titleTextView.setTextColor(textColor);
        }
        if (subTitleTextView != null) {
            subTitleTextView.setText(channel.description);
            subTitleTextView.setVisibility(channel.description.equals("") ? View.GONE : View.VISIBLE);
        }
        if (thumbnailImageView != null) {
            loadImage(context, channel.thumbnail, thumbnailImageView);
        }
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showComingSoon(Context context) {
        showToast(context, context.getString(R.string.coming_soon), Toast.LENGTH_SHORT);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void openFanPage(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.fan_page_url))));
        } catch (Exception e) {
            showToast(context, context.getString(R.string.try_again_later), Toast.LENGTH_SHORT);
        }
    }

    /** A new random device id. */
    public static String getDeviceId() {
        return UUID.randomUUID().toString();
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Installed package names, each with its version name. */
    public static JSONObject getInstalledApps(Context context) {
        JSONObject apps = new JSONObject();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            try {
                apps.put(info.packageName, info.versionName == null ? "" : info.versionName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return apps;
    }

    /**
     * Unlock when not yet unlocked and either one of the maker's other apps is installed or
     * unlocking by time is on and the stored unlock time has passed.
     */
    public static boolean shouldUnlock(Context context) {
        if (PreferenceStore.isUnlocked(context)) {
            return false;
        }
        if (PreferenceStore.isUnlockByTime(context)
                && System.currentTimeMillis() >= PreferenceStore.getTimestamp(context)) {
            return true;
        }
        try {
            String mixerboxApps = PreferenceStore.getMixerboxApps(context);
            if (!mixerboxApps.equals("")) {
                JSONArray apps = new JSONArray(mixerboxApps);
                JSONObject installed = getInstalledApps(context);
                for (int i = 0; i < apps.length(); i++) {
                    if (installed.has(apps.optString(i))) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Pushes received since the push center was last opened or left. */
    public static int getPushCount(Context context) {
        int count = 0;
        long seenTime = PreferenceStore.getPushCenterOpenedTime(context);
        try {
            JSONArray history = new JSONArray(PreferenceStore.getNotificationHistory(context));
            for (int i = 0; i < history.length(); i++) {
                if (history.getJSONObject(i).optLong("time") > seenTime) {
                    count++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    /** Marks every push so far as seen. */
    public static void clearPushBadge(Context context) {
        PreferenceStore.setPushCenterOpenedTime(context, System.currentTimeMillis());
    }

    public static int getNotificationIcon() {
        return R.drawable.notification_icon;
    }

    /** The push's deep link ("uri" in its data), "" when none. */
    public static String getNotificationUri(JSONObject customData) {
        if (customData == null) {
            return "";
        }
        return customData.optString("uri", "");
    }
}
