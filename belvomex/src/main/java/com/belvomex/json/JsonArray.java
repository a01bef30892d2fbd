/*
 * Contract for types that can present themselves as an org.json JSONArray.
 */
package com.belvomex.json;

import org.json.JSONArray;

public interface JsonArray {
    JSONArray toJsonArray();
}
