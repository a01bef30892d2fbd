/*
 * Checks that BasicRpcFormatter renders an RpcRequest as JSON-RPC 2.0 text and parses response
 * text into an RpcResponse, returning null for text it cannot use.
 */
package com.belvomex.capture.jrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvomex.helpers.JsonObjectWrapper;

import org.json.JSONObject;
import org.junit.Test;

public class BasicRpcFormatterTest {

    private final BasicRpcFormatter formatter = new BasicRpcFormatter();

    @Test
    public void rendersJsonRpc2Request() {
        // The rendered text is parsed back with org.json rather than compared as a string, so key
        // order and spacing don't affect the test.
        String text = formatter.renderRpcRequest(new RpcRequest.Builder()
                .setMethod("opendevice")
                .setId(6)
                .setParams(new JsonObjectWrapper(new JSONObject().put("handle", 3)))
                .build());
        JSONObject request = new JSONObject(text);
        assertEquals("2.0", request.getString("jsonrpc"));
        assertEquals(6, request.getInt("id"));
        assertEquals("opendevice", request.getString("method"));
        assertEquals(3, request.getJSONObject("params").getInt("handle"));
    }

    @Test
    public void parsesResultAndError() {
        // A response with "result" yields the result object and a null error.
        RpcResponse result = formatter.parseRpcResponse("{\"jsonrpc\":\"2.0\",\"id\":4,\"result\":{\"handle\":9}}");
        assertEquals(4, result.getId());
        assertEquals(9, result.getResult().getInt("handle"));
        assertNull(result.getError());

        // With "error" instead, getResult is null and the code and message come from the error
        // object.
        RpcResponse error = formatter.parseRpcResponse("{\"jsonrpc\":\"2.0\",\"id\":4,\"error\":{\"code\":-93,\"message\":\"no\"}}");
        assertNull(error.getResult());
        assertEquals(-93, error.getError().getCode());
        assertEquals("no", error.getError().getMessage());
    }

    @Test
    public void unparseableTextGivesNull() {
        // Text that is not JSON at all gives null rather than an exception.
        assertNull(formatter.parseRpcResponse("<html>busy</html>"));
        // Valid JSON-RPC with an id but neither result nor error also gives null, not an empty
        // response.
        assertNull(formatter.parseRpcResponse("{\"jsonrpc\":\"2.0\",\"id\":4}"));
    }
}
