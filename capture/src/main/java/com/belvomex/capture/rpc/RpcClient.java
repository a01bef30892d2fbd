package com.belvomex.capture.rpc;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.Notification;
import com.belvomex.capture.Property;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.jrpc.RpcRequest;
import com.belvomex.capture.troy.PropertyError;

import java.util.EventListener;

/**
 * RPC client interface specifying a minimal set of functions required to interface with the
 * Capture Client.
 */
@SuppressWarnings("UnusedDeclaration")
public interface RpcClient {

    /**
     * An interface to receive notifications upon RPC client lifecycle events
     */
    interface Listener extends EventListener {
        /**
         * Trigger a callback to by the client to notify the parent/delegate class of RPC event and
         * responses
         * @param handle result of the request
         */
        void onConnected(int handle);

        /**
         * Trigger a callback to by the client to notify the parent/delegate class of RPC event and
         * responses
         * @param notification notification
         */
        void onNotification(Notification notification);

        /**
         * Trigger a callback to by the client to notify the parent/delegate class of RPC errors
         * @param error {@link RpcError} instance describing the error received
         */
        void onError(RpcError error);

        /**
         * Triggered when the client has disconnected
         */
        void onDisconnected();

        /**
         * Triggered when the client has failed connecting or has connected but lost its connection
         */
        void onConnectionFailure(RpcError error);
    }

    /**
     * Initiate the connection process with the remote endpoint
     * @param appKey the appKey to use for that connection
     */
    void connect(AppKey appKey);

    /**
     * Check if the client is connected using a valid appKey
     * @return true if the appKey has been accepted by the remote endpoint
     */
    boolean isConnected();

    /**
     * Disconnect client from the remote transport
     */
    void disconnect();

    // Request API

    /**
     * General property queries that will return the given property for all attached devices
     * @param property the property requested
     * @param callback the callback associated with the property results
     */
    void getProperty(Property property, RpcRequest.Callback callback);

    /**
     * General property queries that will set the given property for all attached devices
     * @param property the property to set
     * @param callback the callback associated with the set results
     */
    void setProperty(Property property, RpcRequest.Callback callback);

    /**
     * Ask the remote endpoint to open the device by GUID for further property interactions
     * @param guid the guid of the device to open
     * @param callback the callback associated with the creation & open request results
     */
    void openDevice(String guid, RpcRequest.Callback callback);

    /**
     * Close an open device given by handle
     * @param handle the handle of the device to close
     * @param callback the callback associated with the close result
     */
    void closeDevice(int handle, RpcRequest.Callback callback);

    /**
     * Obtain a device property from the open device given by handle
     * @param handle the handle of the device to use
     * @param property the property requested
     * @param callback the callback associated with the returned property
     */
    void getDeviceProperty(int handle,
                           Property property,
                           RpcRequest.Callback callback);

    /**
     * Set a device property from the open device given by handle
     * @param handle the handle of the device to use
     * @param property the device property requested
     * @param callback the callback associated with the returned property
     */
    void setDeviceProperty(int handle,
                           Property property,
                           RpcRequest.Callback callback);

    /**
     * Obtain a device property from the open device
     * @param handle the handle of the device to use
     * @param property the property requested
     * @param error the property error
     * @param callback the callback associated with the returned property
     */
    void getDeviceProperty(int handle,
                           Property property,
                           PropertyError error,
                           RpcRequest.Callback callback);

    /**
     * Set a device property from the open device
     * @param handle the handle of the open device
     * @param property the device property to set
     * @param error the property error
     * @param callback the callback associated with the returned property
     */
    void setDeviceProperty(int handle,
                           Property property,
                           PropertyError error,
                           RpcRequest.Callback callback);
}
