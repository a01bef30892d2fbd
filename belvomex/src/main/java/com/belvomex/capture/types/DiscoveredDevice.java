/*
 * Records a device found during discovery, holding its name, unique identifier and service UUID as
 * strings; it cannot change once built. It is read from JSON, with missing keys defaulting to
 * empty strings, and written back under the same keys. Equality and the hash use all three fields.
 */
package com.belvomex.capture.types;

import com.belvomex.json.JsonObject;

import org.json.JSONObject;

public final class DiscoveredDevice implements JsonObject {

    /**
     * Placeholder with all three fields empty, the same values valueOf produces for a JSON object
     * that has none of the keys.
     */
    public final static DiscoveredDevice NONE = new DiscoveredDevice("", "", "");

    public final String name;
    public final String uniqueIdentifier;
    public final String serviceUuid;

    public static DiscoveredDevice valueOf(JSONObject jsonObject) {
        // Each key is checked with has first, so an absent key becomes "" instead of throwing. The
        // JSON key identifierUUID maps to uniqueIdentifier and serviceUUID maps to serviceUuid.
        String uuid = jsonObject.has("identifierUUID") ? jsonObject.getString("identifierUUID") : "";
        String name = jsonObject.has("name") ? jsonObject.getString("name") : "";
        String service = jsonObject.has("serviceUUID") ? jsonObject.getString("serviceUUID") : "";
        return new DiscoveredDevice(name, uuid, service);
    }

    /**
     * The argument order is name, identifier, service, which differs from the order valueOf reads
     * the keys in.
     */
    public DiscoveredDevice(String name,
                            String uniqueIdentifier,
                            String serviceUuid) {
        this.name = name;
        this.uniqueIdentifier = uniqueIdentifier;
        this.serviceUuid = serviceUuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DiscoveredDevice that = (DiscoveredDevice) o;

        // All three strings take part, so the same identifier seen with a different name counts as
        // a different device.
        if (!uniqueIdentifier.equals(that.uniqueIdentifier)) return false;
        if (!serviceUuid.equals(that.serviceUuid)) return false;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = uniqueIdentifier.hashCode();
        result = 31 * result + serviceUuid.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject out = new JSONObject();
        out.put("name", name);
        out.put("identifierUUID", uniqueIdentifier);
        out.put("serviceUUID", serviceUuid);
        return out;
    }

    public String getName() {
        return name;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }
}
