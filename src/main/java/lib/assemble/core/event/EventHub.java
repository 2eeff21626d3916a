package lib.assemble.core.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: subscribers get EventMessages posted anywhere in the app.
 */
public class EventHub {
    private EventHub() {
    }

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
