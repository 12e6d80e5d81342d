/*
 * Keeps recently played channels without duplicate ids, oldest first, capped at 20.
 */
package live.free.tv_tw.classes;

import java.util.ArrayList;

public class TvRecentPlayedChannelList extends ArrayList<Channel> {
    private int maxSize = -1;

    @Override
    public boolean add(Channel channel) {
        return addRecent(channel);
    }

    public TvRecentPlayedChannelList() {
        super();
        this.maxSize = 20;
    }

    public final boolean addRecent(Channel channel) {
        for(int i = 0; i < this.size(); i++) {
            if(this.get(i).id.equals(channel.id)) {
                this.remove(i);
                // Steps back after a removal so the element shifted into slot i is still checked.
                i--;
            }
        }
        if(maxSize != -1 && this.size() == maxSize) {
            // Drops the oldest entry; the new channel is then appended at the end.
            this.remove(0);
        }
        return super.add(channel);
    }
}
