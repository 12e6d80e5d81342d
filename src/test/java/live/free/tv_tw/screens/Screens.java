package live.free.tv_tw.screens;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.TestSupport;
import live.free.tv_tw.adapters.ChannelPagerAdapter;
import live.free.tv_tw.classes.items.ListItem;
import live.free.tv_tw.fragments.ChannelsFragment;
import live.free.tv_tw.utils.PreferenceStore;


/**
 * What the screen tests share: MainPage started by the host with both channel tabs loaded from
 * the API replacement, and reading or tapping what a screen shows.
 */
final class Screens {
    /** The host's handle on the last started MainPage. */
    static ActivityController<MainPage> controller;

    private Screens() {
    }

    /** country null: the first launch (Taiwan); else a later launch with that channel country. */
    static MainPage start(String country) throws Exception {
        TestSupport.startApi();
        Context app = RuntimeEnvironment.getApplication();
        if (country != null) {
            PreferenceStore.setLaunchCount(app, 1);
            PreferenceStore.setChannelCountry(app, country);
        }
        TestSupport.bindNowPlayingService();
        controller = Robolectric.buildActivity(MainPage.class).setup();
        final MainPage main = controller.get();
        TestSupport.idleUntil(() -> main.channelsFragment.hasSections() && main.dramasFragment.dataLoaded, 15000);
        return main;
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static void tap(MainPage main, int id) {
        tap(main.findViewById(id));
    }

    static void idle() {
        TestSupport.idleUntil(() -> true, 0);
    }

    static TabLayout tabs(ChannelsFragment fragment) {
        return (TabLayout) fragment.getView().findViewById(R.id.fragment_channels_tab_layout);
    }

    static ChannelPagerAdapter pager(ChannelsFragment fragment) {
        return (ChannelPagerAdapter) ((ViewPager) fragment.getView().findViewById(R.id.fragment_channels_view_pager)).getAdapter();
    }

    static List<String> tabTitles(ChannelsFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs(fragment).getTabCount(); i++) {
            titles.add(String.valueOf(tabs(fragment).getTabAt(i).getText()));
        }
        return titles;
    }

    /** Each item as "type:title", a channel row as its id; spacers left out. */
    static List<String> items(List<ListItem> items) {
        List<String> out = new ArrayList<>();
        for (ListItem item : items) {
            String type = item.getJson().optString("type");
            if (item.getJson().has("id")) {
                out.add(item.getJson().optString("id"));
            } else if (!type.equals("")) {
                out.add(type + ":" + item.getJson().optString("title"));
            }
        }
        return out;
    }

    /** The rows a list adapter draws (headers and footers left out). */
    static List<ListItem> listItems(ListView listView) {
        List<ListItem> out = new ArrayList<>();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ListItem) {
                out.add((ListItem) adapter.getItem(i));
            }
        }
        return out;
    }

    /** The view the list draws for a position. */
    static View row(ListView listView, int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View inDialog(int id) {
        return dialog().findViewById(id);
    }
}
