package com.sd.quantum.email.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the app's events on the default EventBus, sticky, so a screen that subscribes later still gets the
 * last one. The callers use several names for it.
 */
public class EventDispatcher {

    public static void post(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    public static void a(Object event) {
        post(event);
    }

    public static void postEvent(Object event) {
        post(event);
    }

    public static void sendEvent(Object event) {
        post(event);
    }
}
