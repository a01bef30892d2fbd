package com.belvomex.capture.rpc;

import org.json.JSONObject;

/**
 * Extends RpcClient.Listener interface with specialized methods related to TROY feature
 */
public interface TroyRpcClientListener extends RpcClient.Listener {

    /**
     * Callback method which is called when device wants to get data concerning the property
     * @param param JSON data concerning the request.
     */
    void onGetPropertyRequest(JSONObject param);

    /**
     * Callback method which is called on a set property request
     * @param param JSON data concerning the request.
     */
    void onSetPropertyRequest(JSONObject param);
}
