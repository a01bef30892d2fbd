package com.belvomex.capture;

/**
 * An event from the service with the handle it concerns: a device handle for device events, the
 * client handle otherwise.
 */
public final class Notification {

    private final int handle;
    private final Event event;

    private Notification(int handle, Event event) {
        this.handle = handle;
        this.event = event;
    }

    public static Notification create(int handle, Event event) {
        return new Notification(handle, event);
    }

    public int getHandle() {
        return handle;
    }

    public Event getEvent() {
        return event;
    }
}
