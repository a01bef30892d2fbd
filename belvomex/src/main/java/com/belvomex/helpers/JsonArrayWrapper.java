/*
 * Adapts a raw org.json JSONArray to the JsonArray interface. toJsonArray returns the stored
 * instance itself, so later changes made through either reference are visible to both.
 */
package com.belvomex.helpers;

import com.belvomex.json.JsonArray;

import org.json.JSONArray;

public final class JsonArrayWrapper implements JsonArray {

    final private JSONArray array;

    public JsonArrayWrapper() {
        this(new JSONArray());
    }

    public JsonArrayWrapper(final JSONArray array) {
        this.array = array;
    }

    @Override
    public final JSONArray toJsonArray() {
        return array;
    }
}
