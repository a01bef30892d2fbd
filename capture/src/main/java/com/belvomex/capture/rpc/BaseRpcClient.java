package com.belvomex.capture.rpc;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.Event;
import com.belvomex.capture.Notification;
import com.belvomex.capture.Property;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.jrpc.RpcFormatter;
import com.belvomex.capture.jrpc.RpcRequest;
import com.belvomex.capture.jrpc.RpcResponse;
import com.belvomex.capture.troy.PropertyError;
import com.belvomex.capture.troy.PropertyRequest;
import com.belvomex.helpers.JsonObjectWrapper;
import com.belvomex.utils.StringUtils;

import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base implementation of {@link RpcClient} that can be specialized in {@link RpcTransport} and
 * {@link RpcFormatter} implementations.
 */
@SuppressWarnings("WeakerAccess")
public abstract class BaseRpcClient
        implements RpcClient, RpcTransport.Listener, RpcPollingRequestGenerator {

    /**
     * Logger named after this class; request and notification bodies go out only at fine, finer
     * and finest levels.
     */
    private final static Logger log = Logger.getLogger(BaseRpcClient.class.getName());
    private final Listener listener;
    private final RpcTransport transport;
    private final RpcFormatter formatter;

    /**
     * Last id handed out by getNextRequestId, shared by every request type so ids stay distinct
     * until the range wraps.
     */
    private int requestCounter;

    // Request IDs
    private int REQID_OPEN;
    /**
     * Ids of the latest close and polling requests; only REQID_OPEN is ever compared against a
     * reply.
     */
    private int REQID_CLOSE;
    private int REQID_WAIT;

    /**
     * Handle from the openclient result, used by the close and polling requests; onTransportClosed
     * does not reset it.
     */
    private int handle;
    /**
     * Connection marker: non-zero means connected, as isConnected checks, and onTransportClosed
     * sets it back to 0. It is also the handle sent by getProperty, setProperty and openDevice.
     */
    private int clientHandle;
    /**
     * App id of the last AppKey given to connect, copied into every property reply.
     */
    private String appId;

    /**
     * Returns even ids from 4 up to 998, then wraps: a counter at 998 becomes 1000, which is over
     * 999, so 2 is returned instead and the cycle starts again from there.
     */
    private int getNextRequestId() {
        requestCounter += 2;
        if(requestCounter>999) {
            requestCounter = 2;
        }
        return requestCounter;
    }

    /**
     * Stores the collaborators only; nothing is sent until connect is called.
     */
    protected BaseRpcClient(RpcTransport transport,
                            RpcFormatter formatter,
                            Listener listener) {
        this.listener = listener;
        this.transport = transport;
        this.formatter = formatter;

        // Starting at 2 makes the first id handed out 4.
        requestCounter = 2;
    }





    // =====================================================================================
    // Public API
    // =====================================================================================


    @Override
    public void connect(AppKey appKey) {
        log.fine("connect() called with: appKey = [" + appKey + "]");

        // An incomplete key fails synchronously, before appId or any request id is touched and
        // before anything is sent.
        if(appKey.isIncomplete()) {
            // Appkey is missing: log a major warning to the console
            log.severe(
                "\uD83D\uDE2F\n" +
                "****************************************************************************\n" +
                "******************       __  ____             __    __    ******************\n" +
                "******************      / / / / /_     ____  / /_  / /    ******************\n" +
                "******************     / / / / __ \\   / __ \\/ __ \\/ /     ******************\n" +
                "******************    / /_/ / / / /  / /_/ / / / /_/      ******************\n" +
                "******************    \\____/_/ /_/   \\____/_/ /_(_)       ******************\n" +
                "****************************************************************************\n" +
                "*                                                                          *\n" +
                "* Action required!                                                         *\n" +
                "*                                                                          *\n" +
                "* The Capture client needs a valid appkey to connect to the service.       *\n" +
                "* Please visit https://www.acmecorp.example/appkey to generate an appkey   *\n" +
                "* for your app.                                                            *\n" +
                "*                                                                          *\n" +
                "*                              End of message                              *\n" +
                "****************************************************************************"
            );
            throw new IllegalArgumentException("Missing appkey");
        }
        // Stored before sending so that property replies built later carry this app id.
        appId = appKey.getAppId();
        // Kept in a field so the response callback can tell the reply to this open request from
        // any other body.
        REQID_OPEN = getNextRequestId();
        String openRequest = formatter.renderRpcRequest(new RpcRequest.Builder()
                .setMethod("openclient")
                .setId(REQID_OPEN)
                .setParams(appKey)
                .build());
        // The transport answers asynchronously; the outcome reaches the listener as onConnected or
        // onConnectionFailure, except for error code -93, which throws.
        transport.send(openRequest, new RpcTransport.Callback() {
            @Override
            public void onResponse(@Nonnull String responseBody) {
                RpcResponse rpcResponse = formatter.parseRpcResponse(responseBody);

                // Only a response whose id matches the pending open request is handled; a null or
                // foreign response is a connection failure.
                if(rpcResponse != null && REQID_OPEN == (Integer) rpcResponse.getId()) {
                    log.fine(String.format("Received REQID_OPEN = %d response", REQID_OPEN));
                    if (rpcResponse.getResult() != null) {
                        JSONObject result = rpcResponse.getResult();
                        // optInt yields 0 when "handle" is absent, which leaves the client
                        // reporting isConnected false even though onConnected fires.
                        handle = result.optInt("handle");
                        // Subscribing first starts polling and notification delivery; clientHandle
                        // is set next so isConnected is already true when the listener hears
                        // onConnected.
                        transport.subscribe(BaseRpcClient.this, BaseRpcClient.this);
                        clientHandle = handle;
                        listener.onConnected(clientHandle);
                    } else {
                        // No result means the reply carries an error, which is logged with its
                        // code and message.
                        RpcError error = rpcResponse.getError();
                        log.severe(StringUtils.format(
                                "Unable to open Capture client. Caused by error %d: %s",
                                error.getCode(),
                                error.getMessage()
                        ));
                        // For code -93 the app key is dumped as indented JSON for comparison, and
                        // the IllegalArgumentException thrown from inside the transport callback
                        // means onConnectionFailure is not called.
                        if(error.getCode() == -93) {
                            log.severe("\uD83D\uDE2F\n" +
                                       "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::\n" +
                                       ":::::::::::::::::::::::::::::::              :::::::::::::::::::::::::::::::\n" +
                                       ":::::::::::::::::::::::::::::::  Attention!  :::::::::::::::::::::::::::::::\n" +
                                       "::::::::::::::::::::::::::::::: ^^^^^^^^^^^^ :::::::::::::::::::::::::::::::\n" +
                                       "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::\n"
                            );
                            log.severe("Please make sure the following matches your appkey from the developer portal:");
                            log.severe(StringUtils.format("%s", appKey.toJsonObject().toString(2)));
                            // An appId with no colon gets an extra hint about the expected
                            // "<platform>:<applicationId>" form.
                            if(!appKey.getAppId().contains(":")) {
                                log.severe("" +
                                    "Is your appId missing its platform prefix? The value should match the\n" +
                                    "pattern \"<platform>:<applicationId>\""
                                );
                            }
                            throw new IllegalArgumentException(error.getMessage());
                        }
                        // Any other error code is passed to the listener as a connection failure.
                        connectionFailure(error);
                    }
                } else {
                    // A body that does not parse or whose id differs from REQID_OPEN is handled
                    // like a transport error, so the listener gets TRANSPORT_FAILURE.
                    onError();
                }
            }

            @Override
            public void onError() {
                connectionFailure(new RpcError(RpcError.TRANSPORT_FAILURE));
            }

        });
    }

    // Disconnect
    @Override
    public void disconnect() {
        log.fine("disconnect() called");
        // While connected, a "close" request is sent with the stored handle; success and transport
        // error both end in onTransportClosed, so the listener always hears onDisconnected, and
        // straight away when not connected.
        if(isConnected()) {
            REQID_CLOSE = getNextRequestId();
            String closeRequest = formatter.renderRpcRequest(new RpcRequest.Builder()
                    .setMethod("close")
                    .setId(REQID_CLOSE)
                    .setParams(new JsonObjectWrapper(new JSONObject("{\"handle\":" + handle + "}")))
                    .build());
            transport.send(closeRequest, new RpcTransport.Callback() {
                @Override
                public void onResponse(@Nonnull String responseBody) {
                    onTransportClosed();
                }

                @Override
                public void onError() {
                    onTransportClosed();
                }
            });
        } else {
            onTransportClosed();
        }
    }

    /**
     * Order matters: the client handle is cleared first so isConnected is false, the transport
     * stops polling, and only then is the listener told.
     */
    private void onTransportClosed() {
        log.fine("onTransportClosed() called");
        clientHandle = 0;
        transport.unsubscribe();
        listener.onDisconnected();
    }

    @Override
    public void getProperty(Property property, RpcRequest.Callback callback) {
        log.fine(
                "getProperty() called with: property = [" + property + "], callback = [" +
                        callback + "]"
        );

        // Targets the client itself by passing the client handle in place of a device handle.
        getDeviceProperty(clientHandle, property, callback);
    }

    @Override
    public void setProperty(Property property, RpcRequest.Callback callback) {
        log.fine(
                "setProperty() called with: property = [" + property + "], callback = [" +
                callback + "]"
        );

        // Same as getProperty, routed through the device variant with the client handle.
        setDeviceProperty(clientHandle, property, callback);
    }

    // Open device
    @Override
    public void openDevice(String guid, RpcRequest.Callback callback) {
        log.fine("openDevice() called with: guid = [" + guid + "], callback = [" + callback + "]");

        // The open request carries the client handle plus the device guid; the device handle comes
        // back in the response passed to the callback.
        JSONObject params = new JSONObject();
        try {
            params.put("handle", clientHandle);
            params.put("guid", guid);
        } catch (JSONException e) {
            //shall not happen
        }
        String request = formatter.renderRpcRequest(new RpcRequest.Builder()
                .setId(getNextRequestId())
                .setMethod("opendevice")
                .setParams(new JsonObjectWrapper(params))
                .build()
        );

        // wrap turns transport failures and unparseable bodies into an error RpcResponse, so the
        // callback is invoked in every case that the transport reports.
        transport.send(request, wrap(callback));
    }

    // Close device
    @Override
    public void closeDevice(int handle,RpcRequest.Callback callback) {
        // Uses the same "close" method as disconnect, but with the caller's device handle, and
        // does not touch the client's own connection state.
        log.fine("closeDevice() called with: handle = [" + handle + "], callback = [" + callback + "]");

        JSONObject params = new JSONObject();
        try {
            params.put("handle", handle);
        } catch (JSONException e) {
            //shall not happen
        }
        String request = formatter.renderRpcRequest(new RpcRequest.Builder()
                .setId(getNextRequestId())
                .setMethod("close")
                .setParams(new JsonObjectWrapper(params))
                .build()
        );

        transport.send(request, wrap(callback));
    }

    // Get DeviceProperty
    @Override
    public void getDeviceProperty(int handle, Property property, RpcRequest.Callback callback) {
        log.fine(
                "getDeviceProperty() called with: handle = [" + handle + "], property = [" +
                        property + "], callback = [" + callback + "]"
        );

        // Each call takes a fresh id; the body is handle plus the property serialized as JSON.
        String request = createPropertyRequest(
                "getproperty",
                getNextRequestId(),
                handle,
                property
        );

        transport.send(request, wrap(callback));
    }

    // SetDeviceProperty
    @Override
    public void setDeviceProperty( int handle,
                                   Property property,
                                   RpcRequest.Callback callback) {
        log.fine(
                "setDeviceProperty() called with: handle = [" + handle + "], property = [" +
                property + "], callback = [" + callback + "]"
        );

        String request = createPropertyRequest(
                "setproperty",
                getNextRequestId(),
                handle,
                property
        );

        transport.send(request, wrap(callback));
    }

    /**
     * Answers a get property request of the service with the property, or with the error when one
     * is given.
     */
    @Override
    public void getDeviceProperty(int handle,
                                  Property property,
                                  @Nullable PropertyError error,
                                  RpcRequest.Callback callback) {
        // Unlike the request variant above, this answers a request that came from the service, so
        // the error, which may be null, and the appId travel with the property.
        transport.send(createPropertyReply("getproperty", handle, property, error), wrap(callback));
    }

    /**
     * Answers a set property request of the service with the property, or with the error when one
     * is given.
     */
    @Override
    public void setDeviceProperty(int handle,
                                  Property property,
                                  @Nullable PropertyError error,
                                  RpcRequest.Callback callback) {
        // Same as the get reply above, using the "setproperty" method name.
        transport.send(createPropertyReply("setproperty", handle, property, error), wrap(callback));
    }

    @Override
    public boolean isConnected() {
        // Reads only clientHandle, so it turns true after a successful open and false after
        // onTransportClosed.
        return clientHandle != 0;
    }

    // =====================================================================================
    // Transport.Listener
    // =====================================================================================

    @Override
    public void transportReceivedNotification(String notificationBody) {
        log.finest("transportReceivedNotification() called with: notificationBody = [" +
        notificationBody + "]");

        // Notifications that fail to parse are dropped without reaching the listener.
        RpcResponse response = formatter.parseRpcResponse(notificationBody);

        if(response == null) return;

        RpcError rpcError = response.getError();
        JSONObject result = response.getResult();

        if (rpcError != null) {
            // Error code 1 is filtered out here; every other error is logged and passed to
            // onError.
            if(rpcError.getCode() == 1) {
                // error code 1 is not reported to the listener
                return;
            }
            log.severe("ERR: " + rpcError);
            listener.onError(rpcError);
        }
        else if(result != null){
            log.fine("Notification received from transport");
            // A property request of the service goes to a TROY listener as it came.
            if (listener instanceof TroyRpcClientListener && result.has("getproperty")) {
                ((TroyRpcClientListener) listener).onGetPropertyRequest(result);
                return;
            }
            if (listener instanceof TroyRpcClientListener && result.has("setproperty")) {
                ((TroyRpcClientListener) listener).onSetPropertyRequest(result);
                return;
            }
            // getInt and getJSONObject throw JSONException when "handle" or "event" is absent, so
            // a result without them does not reach onNotification.
            int handle = result.getInt("handle");
            JSONObject event = result.getJSONObject("event");
            Notification notification = Notification.create(handle, Event.valueOf(event));
            listener.onNotification(notification);
        }
    }

    @Override
    public void transportConnectionFailure() {
        log.fine("transportConnectionFailure() called");
        // A transport failure after subscribing is reported exactly like a failed open, with
        // TRANSPORT_FAILURE.
        connectionFailure(new RpcError(RpcError.TRANSPORT_FAILURE));
    }



    // =====================================================================================
    // Helpers
    // =====================================================================================

    private void connectionFailure(RpcError error) {
        // Single path for all connection failures, whether from the open reply, a transport error
        // or a lost subscription.
        listener.onConnectionFailure(error);
    }

    // Rpc Property Request
    private String createPropertyRequest(String methodName,int id, int handle, Property property) {

        // The params are built here; the method name and id come from the caller, which takes the
        // id from getNextRequestId.
        JSONObject params = new JSONObject();
        try {
            params.put("handle", handle);
            params.put("property", property.toJsonObject());
        } catch (JSONException e) {
            //shall not happen
        }
        return formatter.renderRpcRequest(new RpcRequest.Builder()
                .setId(id)
                .setMethod(methodName)
                .setParams(new JsonObjectWrapper(params))
                .build()
        );
    }

    // Reply to a property request of the service, with the appId of the connected AppKey
    private String createPropertyReply(String methodName, int handle, Property property,
                                       @Nullable PropertyError error) {
        // Each reply gets its own fresh id, and appId is whatever connect stored, or null before
        // the first connect.
        return formatter.renderRpcRequest(new RpcRequest.Builder()
                .setId(getNextRequestId())
                .setMethod(methodName)
                .setParams(new PropertyRequest.Builder()
                        .setHandle(handle)
                        .setAppId(appId)
                        .setProperty(property)
                        .setError(error)
                        .build())
                .build()
        );
    }

    /**
     * Adapts a string-level transport callback into one that always delivers a parsed RpcResponse.
     */
    private RpcTransport.Callback wrap(final RpcRequest.Callback callback) {
        return new RpcTransport.Callback() {
            @Override
            public void onResponse(String responseBody) {
                RpcResponse response = formatter.parseRpcResponse(responseBody);
                // A body that cannot be parsed is answered like a transport failure.
                if (response == null) {
                    onError();
                    return;
                }
                // Logs the parsed response only at finer level before handing it over.
                log.finer(response.toJsonString());
                callback.onResponse(response);
            }

            @Override
            public void onError() {
                // A response holding only the error is built so callers handle transport failures
                // with the same code path as error replies.
                RpcError error = new RpcError(RpcError.TRANSPORT_FAILURE);
                callback.onResponse(new RpcResponse.Builder()
                        .setError(error)
                        .build());
            }
        };
    }

    // =====================================================================================
    // Polling
    // =====================================================================================
    @Override
    public String getPollingRequest() {
        // Called by the subscribed transport whenever it needs a polling request; each call takes
        // a new id and sends the handle stored by connect.
        REQID_WAIT = getNextRequestId();
        return formatter.renderRpcRequest(new RpcRequest.Builder()
                .setId(REQID_WAIT)
                .setMethod("waitforcaptureevent")
                .setParams(new JsonObjectWrapper(new JSONObject("{\"handle\":" + handle + "}")))
                .build());
    }
}
