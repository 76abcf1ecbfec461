// Working replacement of the bundled event bus: hands on to greenrobot EventBus 2.4.0 and adds
// isregister.
package com.external.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {
    private static final EventBus defaultInstance = new EventBus();

    public static EventBus getDefault() {
        return defaultInstance;
    }

    public boolean isregister(Object subscriber) {
        return isRegistered(subscriber);
    }
}
