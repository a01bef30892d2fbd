package com.belvomex.capture.jrpc;

import com.belvomex.helpers.JsonObjectWrapper;
import com.belvomex.json.JsonObject;

/**
 * Immutable request: a method, an id matching it to its response, and the params.
 */
public final class RpcRequest {

    /**
     * Receives the response to a request, or an error response when the transport failed.
     */
    public interface Callback {
        void onResponse(RpcResponse response);
    }

    private final String method;
    private final int id;
    private final JsonObject params;

    private RpcRequest(String method, int id, JsonObject params) {
        this.method = method;
        this.id = id;
        this.params = params;
    }

    public String getMethod() {
        return method;
    }

    public int getId() {
        return id;
    }

    public JsonObject getParams() {
        return params;
    }

    /**
     * Unset params are an empty object; the method must be set.
     */
    public static class Builder {
        private String method;
        private int id;
        private JsonObject params = new JsonObjectWrapper();

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setParams(JsonObject params) {
            this.params = params;
            return this;
        }

        public RpcRequest build() {
            return new RpcRequest(method, id, params);
        }
    }
}
