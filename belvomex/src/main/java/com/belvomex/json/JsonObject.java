/*
 * Contract for types that can present themselves as an org.json JSONObject.
 */
package com.belvomex.json;

import org.json.JSONObject;

public interface JsonObject {
    JSONObject toJsonObject();
}
