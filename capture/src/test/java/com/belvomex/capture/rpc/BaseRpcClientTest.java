/*
 * Connects a BaseRpcClient through an in-memory RpcTransport whose send answers at once with a
 * fixed body. It records which listener callbacks fire, to check that a failed open ends in
 * onConnectionFailure and never in onConnected.
 */
package com.belvomex.capture.rpc;

import static org.junit.Assert.assertEquals;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.Notification;
import com.belvomex.capture.jrpc.BasicRpcFormatter;
import com.belvomex.capture.jrpc.RpcError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Connects through a transport that answers every request with the given body.
 */
public class BaseRpcClientTest {

    /**
     * Only onConnected and onConnectionFailure write here, and the list is shared by every connect
     * in a test, so it must be cleared between them.
     */
    private final List<String> reports = new ArrayList<>();

    private final RpcClient.Listener listener = new RpcClient.Listener() {
        public void onConnected(int handle) {
            reports.add("connected " + handle);
        }

        public void onNotification(Notification notification) {
        }

        public void onError(RpcError error) {
        }

        public void onDisconnected() {
        }

        public void onConnectionFailure(RpcError error) {
            reports.add("failure " + error.getCode());
        }
    };

    private List<String> connectAnswered(final String body) {
        RpcTransport transport = new RpcTransport() {
            public void send(String request, Callback callback) {
                // The callback runs on the caller's thread, so the listener has already been told
                // by the time connect returns.
                callback.onResponse(body);
            }

            public void subscribe(RpcPollingRequestGenerator generator, Listener listener) {
            }

            public void unsubscribe() {
            }
        };
        // The empty braces make an anonymous subclass, and the only answers connect sees come from
        // the transport above.
        new BaseRpcClient(transport, new BasicRpcFormatter(), listener) {
        }.connect(new AppKey("java:test", "dev", "key"));
        return reports;
    }

    @Test
    public void failedOpenIsNotReportedAsConnected() {
        // An error response to the open passes its own code, -32602 here, to onConnectionFailure.
        assertEquals(List.of("failure -32602"),
                connectAnswered("{\"jsonrpc\":\"2.0\",\"id\":4,\"error\":{\"code\":-32602,\"message\":\"no\"}}"));
        reports.clear();
        // A body that is not JSON is expected to be reported as code -32500.
        assertEquals(List.of("failure -32500"), connectAnswered("not json"));
    }
}
