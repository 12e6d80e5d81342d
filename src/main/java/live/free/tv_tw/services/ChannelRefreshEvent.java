package live.free.tv_tw.services;

/**
 * Sticky EventBus event: store this channel country and reload the channel lists.
 */
public class ChannelRefreshEvent {
    public String country;

    public ChannelRefreshEvent(String country) {
        this.country = country;
    }
}
