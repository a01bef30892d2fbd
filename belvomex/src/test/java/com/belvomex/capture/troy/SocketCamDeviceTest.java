/*
 * Drives a SocketCamDevice on capture port 7 and checks, through a Recorder listener, the answers
 * it gives to property sets and gets, in order. One test uses a C820 device and expects success
 * answers. The other uses Device.NONE and expects every request to fail with error code -15.
 */
package com.belvomex.capture.troy;

import static org.junit.Assert.assertEquals;

import com.belvomex.capture.Property;
import com.belvomex.capture.types.DataSource;
import com.belvomex.capture.types.Device;
import com.belvomex.capture.types.DeviceType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SocketCamDeviceTest {

    /** Records every answer the device gives, as text. */
    static class Recorder implements SocketCamDevice.SocketCamListener {
        /**
         * Each answer appends one line, and the tests compare the whole list, so an extra or
         * reordered callback fails them.
         */
        final List<String> calls = new ArrayList<>();

        public void triggerViewFinder(int capturePort, boolean onOff) {
            calls.add("viewFinder " + onOff);
        }

        /**
         * Accepts only the QR code source, so a request to change any other data source is
         * refused.
         */
        public boolean setDataSourceStatus(int dataSourceId, int status, int capturePort) {
            return dataSourceId == DataSource.ID_QR_CODE;
        }

        /**
         * Always reports enabled, whatever source or port is asked about.
         */
        public int getDataSourceStatus(int dataSourceId, int capturePort) {
            return DataSource.STATUS_ENABLED;
        }

        public long getBatteryLevel() {
            return 80;
        }

        public void onSetPropertyResponse(int capturePort, Property property) {
            calls.add(capturePort + " set " + property.id);
        }

        /**
         * Records the JSON "value"; a valueless answer would make get throw JSONException, because
         * put with a null value leaves the key out.
         */
        public void onGetPropertyResponse(int capturePort, Property property) {
            calls.add(capturePort + " get " + property.toJsonObject().get("value"));
        }

        public void onSetPropertyFailedResponse(int capturePort, Property property, PropertyError error) {
            calls.add(capturePort + " set failed " + error.mErrorCode);
        }

        public void onGetPropertyFailedResponse(int capturePort, Property property, PropertyError error) {
            calls.add(capturePort + " get failed " + error.mErrorCode);
        }
    }

    @Test
    public void answersSetAndGetThroughItsListener() {
        Recorder recorder = new Recorder();
        SocketCamDevice device = new SocketCamDevice(7,
                new Device(DeviceType.kModelSocketCamC820, "guid", "cam"), recorder);
        // The test expects this set to turn the view finder on before its own set answer arrives.
        device.setProperty(Property.create(1179653, (byte) 5));
        device.getProperty(Property.create(65803));
        device.getProperty(Property.create(327936));
        assertEquals(List.of("viewFinder true", "7 set 1179653", "7 get 80", "7 get SocketCam C820"), recorder.calls);
    }

    @Test
    public void unknownOrRefusedPropertyIsNotSupported() {
        Recorder recorder = new Recorder();
        SocketCamDevice device = new SocketCamDevice(7, Device.NONE, recorder);
        device.setProperty(Property.create(1, 1));
        device.setProperty(Property.create(1179653, (byte) 9));
        device.setProperty(Property.create(7798788, DataSource.create(DataSource.ID_AZTEC, 1)));
        // The one get is expected to fail with the same code as the three sets before it.
        device.getProperty(Property.create(65536));
        assertEquals(List.of("7 set failed -15", "7 set failed -15", "7 set failed -15", "7 get failed -15"),
                recorder.calls);
    }
}
