package com.belvomex.capture.jrpc;

import javax.annotation.Nullable;

/**
 * Turns requests into the text of a protocol and that protocol's text into responses.
 */
public interface RpcFormatter {

    String renderRpcRequest(RpcRequest request);

    /**
     * @return the response, or null for text that is not a response of this protocol
     */
    @Nullable
    RpcResponse parseRpcResponse(String text);
}
