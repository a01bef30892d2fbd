/*
 * Keeps the clients known to the service: every added client goes in a list, and open ones are
 * indexed both by handle and by GUID so they can be found and dropped. markAsOpen must run after
 * the client has its handle, because it copies the current value into both maps. remove and
 * removeAll mark clients gone, and lookups that miss return DeviceClient.NONE instead of null.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.types.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

final class DeviceClientList {

    private static final Logger log = Logger.getLogger(DeviceClientList.class.getName());

    private final List<DeviceClient> devices ;

    private final Map<Integer,DeviceClient> openDevices;
    private final Map<String, Integer> handles ;
    /**
     * Set by addDeviceManager and kept outside devices, so removeAll does not mark it gone.
     */
    private DeviceClient bleDeviceManager;

    public DeviceClientList() {
        devices = new ArrayList<>();
        openDevices = new HashMap<>();
        handles = new HashMap<>();
    }

    public void add( DeviceClient device){
        devices.add( device);
    }

    /**
     * special handling for device manager
     */
    /* package */ void addDeviceManager( DeviceClient deviceManager){
        this.bleDeviceManager = deviceManager;
    }

    /**
     *
     * @param handle handle corresponding to an open device
     * @return the device corresponding to the handle if any or DeviceClient.NONE when not found
     */
    public DeviceClient get(int handle) {
        // An unknown handle yields NONE instead of null.
        final boolean handleExists = openDevices.containsKey(handle);
        return handleExists ? openDevices.get(handle) : DeviceClient.NONE;
    }

    /* package */ Collection<DeviceClient> getAllOpen() {
        // This is the live values view of the HashMap, so it changes as entries are put or
        // removed.
        return openDevices.values();
    }

    /* package */ void markAsOpen(DeviceClient device) {
        // A second client with the same handle replaces the first in openDevices, and the GUID
        // entry keeps the handle value as it is at this moment.
        openDevices.put(device.getHandle(), device);
        handles.put(device.getDeviceGuid(), device.getHandle());
    }

    /* package */ DeviceClient remove(Device device) {
        // Lookup goes through the GUID, so a client that was added but never marked open stays in
        // devices and the call returns NONE.
        final Integer handle = handles.remove(device.guid);
        if (handle != null) {
            final DeviceClient deviceClient = openDevices.remove(handle); // !! can be null if not found
            devices.remove( deviceClient);
            deviceClient.gone();
            return deviceClient;
        } else {
            return DeviceClient.NONE;
        }
    }

    /* package */ void removeAll() {

        log.fine( "removeAll : devices = " + devices);

        // The copy lets each listed client be marked gone after all three collections are already
        // cleared.
        ArrayList<DeviceClient> copyDevices = new ArrayList<>(devices);

        handles.clear();
        openDevices.clear();
        devices.clear() ;

        for ( DeviceClient d : copyDevices){
            if ( d != null){
                d.gone();
            }
        }
    }

}
