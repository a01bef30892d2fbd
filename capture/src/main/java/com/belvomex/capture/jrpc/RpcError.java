package com.belvomex.capture.jrpc;

/**
 * Immutable error of a response: a code and its message.
 */
public final class RpcError {

    /**
     * The code that the client uses when the transport fails.
     */
    public static final int TRANSPORT_FAILURE = -32500;

    private final int code;
    private final String message;

    public RpcError(int code) {
        this(code, code == TRANSPORT_FAILURE ? "Transport failure" : "Error " + code);
    }

    public RpcError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
