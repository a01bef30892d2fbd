package com.belvomex.capture.jrpc;

import com.belvomex.json.JsonString;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Immutable response: the id of its request and either a result or an error.
 */
public final class RpcResponse implements JsonString {

    @Nullable
    private final Object id;
    @Nullable
    private final JSONObject result;
    @Nullable
    private final RpcError error;

    private RpcResponse(@Nullable Object id, @Nullable JSONObject result, @Nullable RpcError error) {
        this.id = id;
        this.result = result;
        this.error = error;
    }

    /**
     * A missing "id", "result" or "error" reads as null.
     */
    static RpcResponse valueOf(JSONObject jsonObject) {
        JSONObject error = jsonObject.optJSONObject("error");
        return new RpcResponse(
                jsonObject.opt("id"),
                jsonObject.optJSONObject("result"),
                error == null ? null : new RpcError(error.getInt("code"), error.optString("message")));
    }

    @Nullable
    public Object getId() {
        return id;
    }

    @Nullable
    public JSONObject getResult() {
        return result;
    }

    @Nullable
    public RpcError getError() {
        return error;
    }

    @Override
    public String toJsonString() {
        JSONObject out = new JSONObject();
        out.put("jsonrpc", "2.0");
        out.put("id", id);
        out.put("result", result);
        if (error != null) {
            out.put("error", new JSONObject().put("code", error.getCode()).put("message", error.getMessage()));
        }
        return out.toString();
    }

    /**
     * Builds a response made here, such as the error response for a failed transport.
     */
    public static class Builder {
        private RpcError error;

        public Builder setError(RpcError error) {
            this.error = error;
            return this;
        }

        public RpcResponse build() {
            return new RpcResponse(null, null, error);
        }
    }
}
