package live.free.tv_tw.classes;

import java.util.ArrayList;
import java.util.List;

import live.free.tv_tw.classes.items.ListItem;

/**
 * The items of one channel page with its saved scroll position. The items are copied, so the
 * caller may clear its list afterwards.
 */
public class ChannelListState {
    public List<ListItem> items;
    public int firstVisiblePosition = 0;
    public int offsetTop = 0;

    public ChannelListState(List<ListItem> items) {
        this.items = new ArrayList<>(items);
    }

    public void saveScrollPosition(int firstVisiblePosition, int offsetTop) {
        this.firstVisiblePosition = firstVisiblePosition;
        this.offsetTop = offsetTop;
    }
}
