package com.belvomex.capture;

import com.belvomex.capture.types.DecodedData;
import com.belvomex.capture.types.Device;
import com.belvomex.capture.types.DiscoveredDevice;
import com.belvomex.json.JsonObject;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Immutable event from the service, written to JSON as {"id", "value"}; the id fixes the kind of
 * the value.
 */
public final class Event implements JsonObject {

    /** Value: the Device that arrived; a device manager arrives the same way. */
    public static final int DEVICE_ARRIVAL = 1;
    /** Value: the Device that is gone. */
    public static final int DEVICE_REMOVAL = 2;
    /** Value: the guid of the device's new owner. */
    public static final int DEVICE_OWNERSHIP = 3;
    /** Value: the DiscoveredDevice. */
    public static final int DEVICE_DISCOVERED = 4;
    /** Value: the DecodedData. */
    public static final int DECODED_DATA = 5;
    /** Value: an int. */
    public static final int POWER_STATE = 6;
    /** Value: the button state as an int. */
    public static final int BUTTONS = 7;
    /** Value: an int. */
    public static final int BATTERY_LEVEL = 8;
    /** No value. */
    public static final int DISCOVERY_END = 9;

    public final int id;
    @Nullable
    private final Object value;

    private Event(int id, @Nullable Object value) {
        this.id = id;
        this.value = value;
    }

    /**
     * "id" is required, and so is "value" for the ids of a device, guid, discovered device or
     * decoded data; other ids keep "value" as it is, or null.
     */
    public static Event valueOf(JSONObject jsonObject) {
        int id = jsonObject.getInt("id");
        switch (id) {
            case DEVICE_ARRIVAL:
            case DEVICE_REMOVAL:
                return new Event(id, Device.valueOf(jsonObject.getJSONObject("value")));
            case DEVICE_OWNERSHIP:
                return new Event(id, jsonObject.getString("value"));
            case DEVICE_DISCOVERED:
                return new Event(id, DiscoveredDevice.valueOf(jsonObject.getJSONObject("value")));
            case DECODED_DATA:
                return new Event(id, DecodedData.valueOf(jsonObject.getJSONObject("value")));
            default:
                return new Event(id, jsonObject.opt("value"));
        }
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject out = new JSONObject();
        out.put("id", id);
        out.put("value", value instanceof JsonObject ? ((JsonObject) value).toJsonObject() : value);
        return out;
    }

    /**
     * Throws ClassCastException when the value is not a number.
     */
    public int getInt() {
        return ((Number) value).intValue();
    }

    public byte getByte() {
        return (byte) getInt();
    }

    public String getString() {
        return (String) value;
    }

    public Device getDevice() {
        return (Device) value;
    }

    public DiscoveredDevice getDiscoveredDevice() {
        return (DiscoveredDevice) value;
    }

    public DecodedData getDecodedData() {
        return (DecodedData) value;
    }
}
