package com.belvomex.capture.rpc;

/**
 * When subscribed to an RpcTransport instance, the transport expects *some* polling request
 * to keep-alive the connection with the transport layer.
 */
public interface RpcPollingRequestGenerator {

    /**
     * Return the waiting (polling) request when needed
     * @return should return the polling (waiting) request representing the underlying protocol/transport
     * communication
     */
    String getPollingRequest();
}
