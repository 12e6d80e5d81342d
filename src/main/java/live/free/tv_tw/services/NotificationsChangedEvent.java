package live.free.tv_tw.services;

/**
 * Sticky EventBus event: the push history changed, so badges and the push center refresh.
 */
public class NotificationsChangedEvent {
}
