/*
 * Groups a handle, an app id, a Property and an optional PropertyError into one request that
 * cannot change once built. It is assembled through the Builder and serialised to JSON, and the
 * error is written only when present.
 */
package com.belvomex.capture.troy;

import com.belvomex.capture.Property;
import com.belvomex.json.JsonObject;

import org.json.JSONObject;

public class PropertyRequest implements JsonObject {

    public final int mHandle;
    public final String mAppId;
    public final Property mProperty;
    public final PropertyError mError;

    /**
     * Unset fields stay at 0 or null, and build() does no checking, so a missing property only
     * shows up when toJsonObject runs.
     */
    public static class Builder {
        private int mHandle;
        private String mAppId;
        private Property mProperty;
        private PropertyError mError;

        public Builder setHandle(int handle) {
            mHandle = handle;
            return this;
        }

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setProperty(Property property) {
            mProperty = property;
            return this;
        }

        public Builder setError(PropertyError error) {
            mError = error;
            return this;
        }

        public PropertyRequest build() {
            return new PropertyRequest(mHandle, mAppId, mProperty, mError);
        }
    }

    private PropertyRequest(int handle, String appId, Property property, PropertyError error) {
        mHandle = handle;
        mAppId = appId;
        mProperty = property;
        mError = error;
    }

    public JSONObject toJsonObject() {
        JSONObject out = new JSONObject();
        out.put("handle", mHandle);
        out.put("appId", mAppId);
        // The property must be set: it is serialised through its own toJsonObject, so a null
        // mProperty throws here.
        out.put("property", mProperty.toJsonObject());
        // A request without an error leaves out the "error" key entirely instead of writing a null
        // value.
        if (mError != null) {
            out.put("error", mError.toJsonObject());
        }
        return out;
    }
}
