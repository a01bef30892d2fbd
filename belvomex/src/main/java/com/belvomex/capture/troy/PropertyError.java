/*
 * Carries an integer error code and a message, built through the Builder or read from a JSON
 * object with "code" and "message" keys. toJsonObject writes it back out under the same keys.
 * Instances cannot change once built.
 */
package com.belvomex.capture.troy;

import com.belvomex.json.JsonObject;

import org.json.JSONObject;

public class PropertyError implements JsonObject {

    /**
     * SocketCamDevice uses this code for each property it rejects, in both its set and get paths.
     */
    public static final int PROPERTY_NOT_SUPPORTED = -15;

    public final int mErrorCode;
    public final String mErrorMessage;

    /**
     * Fields left unset keep their defaults, so build() without setErrorCode yields code 0 and
     * without setErrorMessage a null message.
     */
    public static class Builder {
        private int mErrorCode;
        private String mErrorMessage;

        public Builder setErrorCode(int errorCode) {
            mErrorCode = errorCode;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            mErrorMessage = errorMessage;
            return this;
        }

        public PropertyError build() {
            return new PropertyError(mErrorCode, mErrorMessage);
        }
    }

    private PropertyError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    /**
     * Both keys are read with the throwing getters, so a JSON object missing either key fails here
     * instead of producing a partial error.
     */
    public static PropertyError valueOf(JSONObject jsonObject) {
        int code = jsonObject.getInt("code");
        String message = jsonObject.getString("message");
        return new PropertyError(code, message);
    }

    public JSONObject toJsonObject() {
        JSONObject propertyError = new JSONObject();
        propertyError.put("code", mErrorCode);
        propertyError.put("message", mErrorMessage);
        return propertyError;
    }
}
