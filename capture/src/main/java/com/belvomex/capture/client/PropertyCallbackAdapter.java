/*
 * Converts an RpcResponse into a PropertyCallback call. A response without error must carry a
 * "property" object in its result, which Property.valueOf parses; a JSON failure or an RPC error
 * becomes a CaptureError with a null property. DeviceClient wraps every getProperty and
 * setProperty callback in one of these.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Property;
import com.belvomex.capture.client.callbacks.PropertyCallback;
import com.belvomex.capture.jrpc.RpcRequest;
import com.belvomex.capture.jrpc.RpcResponse;
import com.belvomex.utils.ExceptionUtils;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyCallbackAdapter implements RpcRequest.Callback {

    private static final Logger logger = Logger.getLogger(PropertyCallbackAdapter.class.getName());
    private final PropertyCallback callback;


    public PropertyCallbackAdapter(PropertyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse( RpcResponse response) {

        if (response.getError() == null) {

            JSONObject result = response.getResult();

            try {
                logger.fine("PropertyCallbackAdapter onResponse " + response.getError());
                // A missing "property" key throws JSONException, which the catch turns into an
                // error passed to the callback instead of letting it propagate.
                JSONObject property = result.getJSONObject("property");
                callback.onComplete(null, Property.valueOf(property));
            } catch (JSONException e) {
                logger.severe(ExceptionUtils.getStackTraceString(e));
                callback.onComplete(new CaptureError(123, e.getMessage()), null);
            }
        } else {
            // The RPC error is wrapped as it comes, and the property is null.
            callback.onComplete(new CaptureError(response.getError()), null);
        }
    }
}
