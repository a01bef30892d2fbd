package com.belvomex.capture.rpc;

import java.util.EventListener;

/**
 * NOTE: All processing specifics are left to the implementer
 *
 * Implementation of this interface and re-implementation of the RpcFormatter interface can make
 * for a very different and efficient implementation with a similar code-base
 *
 * RPC Transport interface specifying a minimal set of functions required to interface the
 * RpcClient implementation to the Capture Client.
 *
 */
public interface RpcTransport {

    /**
     * An interface to receive notifications from the transport
     */
    interface ConnectionFailureListener extends EventListener {

        /**
         * Triggered when the RPC transport fails transmission entirely (networking failure, device
         * issue - technically this would be communication failure and not a response)
         */
        void transportConnectionFailure();
    }

    /**
     * An extension of the {@link ConnectionFailureListener} interface to receive notifications upon
     * RPC transport lifecycle events
     */
    interface Listener extends ConnectionFailureListener, EventListener {

        /**
         * Triggered when the RPC transport receives a notification response (after polling)
         * @param notificationBody the notification body received
         */
        void transportReceivedNotification(String notificationBody);
    }


    /**
     * Callback interface for calls initiated from {@link #send}
     *
     * {@link #onError()} only denotes communication failure
     *
     * Processing of result is determined entirely by the implementer
     */
    interface Callback {

        /**
         * Receives the raw response body; parsing is left to the caller.
         */
        void onResponse(String responseBody);

        /**
         * Called only when communication fails, not for error responses, which still arrive
         * through onResponse.
         */
        void onError();
    }

    /**
     * @param request Json-formatted String used as a request
     * @param callback Callback object
     */
    void send(String request, Callback callback);

    /**
     * @param generator a class implementing the {@link RpcPollingRequestGenerator} callback
     *                  interface to generate polling request when queried
     * @param listener the listener to send notifications events to
     */
    void subscribe(RpcPollingRequestGenerator generator, Listener listener);

    /**
     * Avoid any further polling and ensure the transport stops communicating and releases
     */
    void unsubscribe();

}
