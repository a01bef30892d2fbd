package com.belvomex.capture.types;

import com.belvomex.json.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Immutable data read by a scanner, with the data source it was read from; written to JSON as
 * {"data": [bytes], "dataSource"}.
 */
public final class DecodedData implements JsonObject {

    private final byte[] data;
    private final DataSource dataSource;

    public DecodedData(byte[] data, DataSource dataSource) {
        this.data = data.clone();
        this.dataSource = dataSource;
    }

    /**
     * Both keys are required, and getJSONArray and getJSONObject throw when one is missing.
     */
    public static DecodedData valueOf(JSONObject jsonObject) {
        JSONArray array = jsonObject.getJSONArray("data");
        byte[] data = new byte[array.length()];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) array.getInt(i);
        }
        return new DecodedData(data, DataSource.valueOf(jsonObject.getJSONObject("dataSource")));
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject out = new JSONObject();
        out.put("data", new JSONArray(data));
        out.put("dataSource", dataSource.toJsonObject());
        return out;
    }

    public byte[] getData() {
        return data.clone();
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
