/*
 * Adapts a raw org.json JSONObject to the JsonObject interface. toJsonObject returns the stored
 * instance itself, so later changes made through either reference are visible to both.
 */
package com.belvomex.helpers;

import com.belvomex.json.JsonObject;

import org.json.JSONObject;

public final class JsonObjectWrapper implements JsonObject {

    final private JSONObject obj;

    public JsonObjectWrapper() {
        this(new JSONObject());
    }

    public JsonObjectWrapper(final JSONObject jsonObject) {
        obj = jsonObject;
    }

    @Override
    public final JSONObject toJsonObject() {
        return obj;
    }
}
