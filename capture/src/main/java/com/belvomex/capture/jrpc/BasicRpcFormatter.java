/*
 * Renders requests as JSON-RPC 2.0 objects with version, id, method and params, and parses reply
 * text, turning any parse failure into null rather than an exception.
 */
package com.belvomex.capture.jrpc;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-RPC 2.0 formatter.
 */
public final class BasicRpcFormatter implements RpcFormatter {

    @Override
    public String renderRpcRequest(RpcRequest request) {
        JSONObject out = new JSONObject();
        out.put("jsonrpc", "2.0");
        out.put("id", request.getId());
        out.put("method", request.getMethod());
        out.put("params", request.getParams().toJsonObject());
        return out.toString();
    }

    /**
     * Returns null for text that is no JSON object, or an object with neither "result" nor
     * "error".
     */
    @Override
    @Nullable
    public RpcResponse parseRpcResponse(String text) {
        try {
            JSONObject response = new JSONObject(text);
            // A message with neither key, such as a JSON-RPC request, is not taken as a response.
            if (!response.has("result") && !response.has("error")) {
                return null;
            }
            return RpcResponse.valueOf(response);
        } catch (JSONException e) {
            return null;
        }
    }
}
