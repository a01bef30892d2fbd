/*
 * Builds an RPC client that talks over HTTP by handing a transport, a formatter and an optional
 * listener to BaseRpcClient. The Builder supplies a BasicRpcFormatter and a default-endpoint
 * HttpRpcTransport for whichever of those two was not set.
 */
package com.belvomex.capture.rpc.http;

import com.belvomex.capture.jrpc.BasicRpcFormatter;
import com.belvomex.capture.jrpc.RpcFormatter;
import com.belvomex.capture.rpc.BaseRpcClient;
import com.belvomex.capture.rpc.RpcClient;

/**
 * Standard Capture RPC client implementation that uses HTTP as the underlying transport.
 *
 * The default endpoint DSN will be http://localhost:18481/capture/v1/api
 */
public final class HttpRpcClient extends BaseRpcClient {
    /**
     * Private, so instances can only be made through Builder.build().
     */
    private HttpRpcClient(HttpRpcTransport transport, RpcFormatter formatter, RpcClient.Listener listener) {
        super(transport, formatter, listener);
    }

    /**
     * Builder class for creating {@link HttpRpcClient} instances.
     */
    public static class Builder {
        private HttpRpcTransport transport;
        private RpcFormatter formatter;
        private RpcClient.Listener listener;

        public Builder setTransport(HttpRpcTransport transport) {
            this.transport = transport;
            return this;
        }

        public Builder setFormatter(RpcFormatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder setListener(RpcClient.Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Defaults are written back into the builder's fields, so calling build() a second time
         * reuses the same transport and formatter instead of making new ones. The listener is
         * passed through unchanged and may be null.
         */
        public HttpRpcClient build() {
            if (formatter == null) {
                formatter = new BasicRpcFormatter();
            }
            if (transport == null) {
                transport = new HttpRpcTransport.Builder().build();
            }
            return new HttpRpcClient(transport, formatter, listener);
        }
    }
}
