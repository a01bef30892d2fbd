/*
 * Keeps the client side of a capture session: it opens the RPC connection with the app key, then
 * turns each notification into changes to a list of DeviceClients and into calls on the app's
 * Listener. Arrivals create DeviceClients filed as devices or device managers, while removals and
 * connection loss take them out. Ownership changes and other device events go to the DeviceClient
 * found by the notification's handle. DeviceClients report state changes back here, and a device
 * with a non-zero handle is then marked open. The methods that touch the list are synchronized on
 * this client, so notifications and state changes apply one at a time.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Event;
import com.belvomex.capture.Notification;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.rpc.RpcClient;
import com.belvomex.capture.rpc.http.HttpRpcClient;
import com.belvomex.capture.rpc.http.HttpRpcTransport;
import com.belvomex.capture.types.DeviceType;

import java.net.URL;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Connects the app to the capture service and turns the service's notifications into DeviceClients
 * and their events. Listener calls come from the transport's threads.
 */
public final class CaptureClient implements RpcClient.Listener, DeviceClient.StateListener {

    private static final Logger log = Logger.getLogger(CaptureClient.class.getName());

    public interface Listener {
        /** A device arrived (AVAILABLE), was opened (OPEN, READY), closed or is GONE. */
        void onDeviceStateEvent(DeviceStateEvent event);

        void onDeviceManagerStateEvent(DeviceManagerStateEvent event);

        void onDeviceDiscoveryEvent(DeviceDiscoveryEvent event);

        void onDeviceDiscoveryCompleteEvent(DeviceDiscoveryCompleteEvent event);

        void onError(CaptureError error);
    }

    private final AppKey appKey;
    private final Listener listener;
    private final RpcClient rpcClient;
    /**
     * Read and changed only inside synchronized methods, so every access holds this client's lock.
     */
    private final DeviceClientList devices = new DeviceClientList();

    /**
     * @param endpoint the service's URL, or null for the HttpRpcTransport default
     */
    public CaptureClient(AppKey appKey, Listener listener, @Nullable URL endpoint) {
        this.appKey = appKey;
        this.listener = listener;
        // The client passes itself as the listener, so its RpcClient.Listener methods receive the
        // connection's notifications, errors and disconnects.
        this.rpcClient = new HttpRpcClient.Builder()
                .setTransport(new HttpRpcTransport.Builder().setEndpoint(endpoint).build())
                .setListener(this)
                .build();
    }

    /**
     * Throws IllegalArgumentException at once for an incomplete appkey.
     */
    public void connect() {
        rpcClient.connect(appKey);
    }

    /**
     * Every device is GONE once the service has answered.
     */
    public void disconnect() {
        rpcClient.disconnect();
    }

    /**
     * Decides routing for both arrivals and state events: a DeviceClient whose class type is a
     * device manager goes to the manager list and the manager events.
     */
    private static boolean isDeviceManager(DeviceClient device) {
        return DeviceType.retrieveClassType(device.getDeviceType()) == DeviceType.ClassType.kDeviceManagerClass;
    }

    // =====================================================================================
    // DeviceClient.StateListener
    // =====================================================================================

    @Override
    public synchronized void onDeviceStateChange(DeviceClient device, DeviceState state) {
        // A zero handle is taken as not opened, so only a device that has a handle is recorded as
        // open; the state event goes out either way.
        if (device.getHandle() != 0) {
            devices.markAsOpen(device);
        }
        // The same state change reaches the app as either a manager event or a device event,
        // chosen by the class type read from the device type.
        if (isDeviceManager(device)) {
            listener.onDeviceManagerStateEvent(new DeviceManagerStateEvent(device, state));
        } else {
            listener.onDeviceStateEvent(new DeviceStateEvent(device, state));
        }
    }

    /**
     * Not synchronized, and touches no shared state; the DeviceClient is passed on as it is.
     */
    @Override
    public void onDeviceDiscovered(DeviceClient device) {
        listener.onDeviceDiscoveryEvent(new DeviceDiscoveryEvent(device));
    }

    // =====================================================================================
    // RpcClient.Listener
    // =====================================================================================

    @Override
    public void onConnected(int handle) {
        // The client handle is only logged, never kept.
        log.fine("onConnected() called with: handle = [" + handle + "]");
    }

    @Override
    public synchronized void onNotification(Notification notification) {
        Event event = notification.getEvent();
        switch (event.id) {
            case Event.DEVICE_ARRIVAL:
                DeviceClient device = new DeviceClient(event.getDevice(), rpcClient, this);
                if (isDeviceManager(device)) {
                    devices.addDeviceManager(device);
                } else {
                    devices.add(device);
                }
                break;
            case Event.DEVICE_REMOVAL:
                devices.remove(event.getDevice());
                break;
            case Event.DEVICE_OWNERSHIP:
                // The ownership event names the device by the notification's handle, not by a
                // Device value as arrival and removal do.
                devices.get(notification.getHandle()).updateOwnership(event.getString());
                break;
            case Event.DEVICE_DISCOVERED:
                // A discovered device gets a DeviceClient that is not added to the list, so later
                // notifications cannot reach it by handle.
                new DeviceClient(event.getDiscoveredDevice(), rpcClient, this).updateDeviceDiscovered();
                break;
            case Event.DISCOVERY_END:
                // The completion event always carries true here.
                listener.onDeviceDiscoveryCompleteEvent(new DeviceDiscoveryCompleteEvent(true));
                break;
            default:
                // Data, power state, buttons and battery level concern the open device of the handle.
                devices.get(notification.getHandle()).dispatch(event);
                break;
        }
    }

    @Override
    public void onError(RpcError error) {
        // An error leaves the device list as it is; only the app is told.
        listener.onError(new CaptureError(error));
    }

    @Override
    public synchronized void onDisconnected() {
        devices.removeAll();
    }

    @Override
    public synchronized void onConnectionFailure(RpcError error) {
        // The list is emptied before the app hears of the failure.
        devices.removeAll();
        listener.onError(new CaptureError(error));
    }
}
