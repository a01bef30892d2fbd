/*
 * Checks that each Event kind read from JSON text writes back the same JSON and yields its value
 * through the matching getter.
 */
package com.belvomex.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvomex.capture.types.DataSource;
import com.belvomex.capture.types.DecodedData;
import com.belvomex.capture.types.Device;
import com.belvomex.capture.types.DeviceType;
import com.belvomex.capture.types.DiscoveredDevice;

import org.json.JSONObject;
import org.junit.Test;

public class EventTest {

    private static Event roundTrip(int id, Object value) {
        // For a null value put removes the key, so the DISCOVERY_END case sends an object with no
        // "value"; valueOf reads that as null, and toJsonObject leaves it out again.
        JSONObject json = new JSONObject().put("id", id).put("value", value);
        Event event = Event.valueOf(new JSONObject(json.toString()));
        assertEquals(id, event.id);
        assertTrue(json.toString(), json.similar(event.toJsonObject()));
        return event;
    }

    @Test
    public void eachKindReadsBackWhatWasWritten() {
        Device device = new Device(DeviceType.kModelD600, "g-1", "D600");
        // The read Device is compared with equals, so Device's equality decides the match.
        assertEquals(device, roundTrip(Event.DEVICE_ARRIVAL, device.toJsonObject()).getDevice());
        assertEquals("owner", roundTrip(Event.DEVICE_OWNERSHIP, "owner").getString());
        DiscoveredDevice found = new DiscoveredDevice("S370", "id-1", "svc-1");
        assertEquals(found, roundTrip(Event.DEVICE_DISCOVERED, found.toJsonObject()).getDiscoveredDevice());
        DecodedData data = new DecodedData(new byte[]{65, 66}, DataSource.create(15, 1));
        assertEquals(15, roundTrip(Event.DECODED_DATA, data.toJsonObject()).getDecodedData().getDataSource().id);
        assertEquals(55, roundTrip(Event.BATTERY_LEVEL, 55).getInt());
        // BUTTONS is read back through getByte, which narrows the int value 8 to a byte.
        assertEquals(8, roundTrip(Event.BUTTONS, 8).getByte());
        roundTrip(Event.DISCOVERY_END, null);
    }
}
