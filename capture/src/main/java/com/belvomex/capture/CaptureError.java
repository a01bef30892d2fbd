package com.belvomex.capture;

import com.belvomex.capture.jrpc.RpcError;

/**
 * Error reported to the app: the code and message of a failed request.
 */
public final class CaptureError {

    private final int code;
    private final String message;

    public CaptureError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public CaptureError(RpcError error) {
        this(error.getCode(), error.getMessage());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
