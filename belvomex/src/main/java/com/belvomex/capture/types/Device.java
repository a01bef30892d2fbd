/*
 * Describes a device by numeric type, guid and name; it cannot change once built. It is read from
 * and written to JSON under the same three keys and compared by all three fields.
 */
package com.belvomex.capture.types;

import com.belvomex.json.JsonObject;

import org.json.JSONObject;

public final class Device implements JsonObject {

    /**
     * Placeholder device with type 0 and empty guid and name.
     */
    public static final Device NONE = new Device(0, "", "");

    public final int type;
    public final String guid;
    public final String name;

    /**
     * All three keys are required, and a missing or mistyped one makes the getter throw instead of
     * falling back to a default.
     */
    public static Device valueOf(JSONObject jsonObject) {
        int type = jsonObject.getInt("type");
        String guid = jsonObject.getString("guid");
        String name = jsonObject.getString("name");
        return new Device(type, guid, name);
    }

    /**
     * The constructor does no checking, and equals and hashCode call methods on guid and name, so
     * both are expected to be non-null.
     */
    public Device(int type, String guid, String name) {
        this.type = type;
        this.guid = guid;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Device device = (Device) o;

        if (type != device.type) return false;
        if (!guid.equals(device.guid)) return false;
        return name.equals(device.name);
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + guid.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    public JSONObject toJsonObject() {
        JSONObject out = new JSONObject();
        out.put("name", name);
        out.put("guid", guid);
        out.put("type", type);
        return out;
    }

    public int getType() {
        return type;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }
}
