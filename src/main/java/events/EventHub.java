package events;

import org.greenrobot.eventbus.EventBus;

/**
 * The app-wide event hub: events posted here go to the subscribers of EventBus's default bus.
 */
public class EventHub {
    private static final EventHub instance = new EventHub();

    public static EventHub getInstance() {
        return instance;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
