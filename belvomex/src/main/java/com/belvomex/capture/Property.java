package com.belvomex.capture;

import com.belvomex.capture.types.DataSource;
import com.belvomex.json.JsonObject;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Immutable property of a device or of the client: an id and a value of one of the TYPE_ kinds,
 * written to JSON as {"id", "type", "value"}.
 */
public final class Property implements JsonObject {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_BYTE = 2;
    public static final int TYPE_STRING = 3;
    public static final int TYPE_ARRAY = 4;
    public static final int TYPE_DATASOURCE = 5;
    /**
     * A value of no other kind; it has no JSON form, so it is written as an empty object.
     */
    public static final int TYPE_OBJECT = 6;

    public final int id;
    public final int type;
    @Nullable
    private final Object value;

    private Property(int id, int type, @Nullable Object value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    /**
     * A property without a value, as used to ask for one.
     */
    public static Property create(int id) {
        return new Property(id, TYPE_NONE, null);
    }

    public static Property create(int id, int value) {
        return new Property(id, TYPE_INT, value);
    }

    public static Property create(int id, byte value) {
        return new Property(id, TYPE_BYTE, value);
    }

    public static Property create(int id, String value) {
        return new Property(id, TYPE_STRING, value);
    }

    public static Property create(int id, byte[] value) {
        return new Property(id, TYPE_ARRAY, value.clone());
    }

    public static Property create(int id, DataSource value) {
        return new Property(id, TYPE_DATASOURCE, value);
    }

    public static Property create(int id, Object value) {
        return new Property(id, TYPE_OBJECT, value);
    }

    /**
     * "id" and, for every kind but TYPE_NONE and TYPE_OBJECT, "value" are required; a missing
     * "type" reads as TYPE_NONE.
     */
    public static Property valueOf(JSONObject jsonObject) {
        int id = jsonObject.getInt("id");
        switch (jsonObject.optInt("type")) {
            case TYPE_INT:
                return create(id, jsonObject.getInt("value"));
            case TYPE_BYTE:
                return create(id, (byte) jsonObject.getInt("value"));
            case TYPE_STRING:
                return create(id, jsonObject.getString("value"));
            case TYPE_ARRAY:
                JSONArray array = jsonObject.getJSONArray("value");
                byte[] bytes = new byte[array.length()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) array.getInt(i);
                }
                return create(id, bytes);
            case TYPE_DATASOURCE:
                return create(id, DataSource.valueOf(jsonObject.getJSONObject("value")));
            case TYPE_OBJECT:
                return create(id, new Object());
            default:
                return create(id);
        }
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject out = new JSONObject();
        out.put("id", id);
        out.put("type", type);
        if (type == TYPE_ARRAY) {
            out.put("value", new JSONArray(value));
        } else if (type == TYPE_DATASOURCE) {
            out.put("value", ((DataSource) value).toJsonObject());
        } else if (type == TYPE_OBJECT) {
            out.put("value", new JSONObject());
        } else {
            // A null value, as for TYPE_NONE, leaves "value" out.
            out.put("value", value);
        }
        return out;
    }

    /**
     * Throws ClassCastException when the value is not a number.
     */
    public byte getByte() {
        return ((Number) value).byteValue();
    }

    /**
     * Throws ClassCastException when the property is not of TYPE_DATASOURCE.
     */
    public DataSource getDataSource() {
        return (DataSource) value;
    }
}
