/*
 * Checks that each Property kind, and DecodedData, survive a write to JSON text and a read back,
 * comparing ids, types and the rewritten JSON.
 */
package com.belvomex.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvomex.capture.types.DataSource;
import com.belvomex.capture.types.DecodedData;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

public class PropertyTest {

    /**
     * Goes through the JSON's string form, so the read sees only what parsing gives, such as plain
     * numbers for bytes; similar then compares the two JSON trees, and on failure the message
     * shows the written JSON.
     */
    private static Property roundTrip(Property property) {
        JSONObject json = property.toJsonObject();
        Property read = Property.valueOf(new JSONObject(json.toString()));
        assertEquals(property.id, read.id);
        assertEquals(property.type, read.type);
        assertTrue(json.toString(), json.similar(read.toJsonObject()));
        return read;
    }

    @Test
    public void everyKindReadsBackWhatWasWritten() {
        roundTrip(Property.create(65803));
        roundTrip(Property.create(196883, 0x3F));
        assertEquals(5, roundTrip(Property.create(1179653, (byte) 5)).getByte());
        roundTrip(Property.create(327936, "SocketCam C820"));
        roundTrip(Property.create(262430, new byte[]{2, 3, -1}));
        // A TYPE_OBJECT value is written as an empty object and read back as a fresh Object, so
        // only the id, the type and that empty object can match.
        roundTrip(Property.create(590105, new Object()));
        DataSource source = roundTrip(Property.create(7798788, DataSource.create(38, 1))).getDataSource();
        assertEquals(DataSource.create(38, 1), source);
    }

    @Test
    public void decodedDataReadsBackItsBytesAndSource() {
        // The é encodes to two bytes above 127, which are negative as Java bytes, so the JSON
        // array must carry signed values back.
        byte[] text = "é-123".getBytes(StandardCharsets.UTF_8);
        DecodedData data = new DecodedData(text, DataSource.create(DataSource.ID_CODE_128, 0));
        DecodedData read = DecodedData.valueOf(new JSONObject(data.toJsonObject().toString()));
        assertArrayEquals(text, read.getData());
        assertEquals(data.getDataSource(), read.getDataSource());
    }
}
