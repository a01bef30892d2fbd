/*
 * Holds a single boolean that is fixed at construction and returned by isComplete.
 */
package com.belvomex.capture.client;

public final class DeviceDiscoveryCompleteEvent {

    private boolean isComplete;

    public DeviceDiscoveryCompleteEvent(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public boolean isComplete() {
        return isComplete;
    }
}
