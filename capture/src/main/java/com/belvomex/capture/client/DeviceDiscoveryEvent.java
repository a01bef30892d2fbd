/*
 * Copies the DeviceClient's DiscoveredDevice reference at construction; a client built from a
 * Device gives null here.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.types.DiscoveredDevice;

public final class DeviceDiscoveryEvent {

    private DiscoveredDevice discoveredDevice ;

    public DeviceDiscoveryEvent(DeviceClient deviceClient) {
        this.discoveredDevice = deviceClient.getDiscoveredDevice();
    }

    public DiscoveredDevice getDiscoveredDevice() {
        return discoveredDevice;
    }
}
