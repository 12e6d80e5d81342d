package live.free.tv_tw.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import live.free.tv_tw.classes.ChannelListState;
import live.free.tv_tw.classes.ChannelPage;

/**
 * One page per ChannelListState. Three ChannelPage views are recycled: position p uses
 * pages.get(p % 3), which the ViewPager's default one page either side keeps apart.
 */
public class ChannelPagerAdapter extends PagerAdapter {
    private final Context context;
    public List<ChannelListState> states;
    public List<ChannelPage> pages = new ArrayList<>();

    public ChannelPagerAdapter(Context context, List<ChannelListState> states) {
        this.context = context;
        this.states = states;
    }

    @Override
    public int getCount() {
        return states.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChannelListState state = states.get(position);
        while (pages.size() <= position % 3) {
            pages.add(new ChannelPage(context, state));
        }
        ChannelPage page = pages.get(position % 3);
        page.setContent(state);
        // The tag names the position the page now shows, so destroyItem for an older position
        // leaves a reused page in place.
        page.setTag(position);
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        if (Integer.valueOf(position).equals(page.getTag())) {
            container.removeView(page);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so new states and the playing channel's
     * highlight show at once.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
