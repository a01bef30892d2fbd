/*
 * Checks the DeviceType queries on known constants: class and interface type, barcode versus NFC
 * scanner, and whether a type counts as a BLE device.
 */
package com.belvomex.capture.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceTypeTest {

    @Test
    public void queriesReadTheirOwnByte() {
        assertEquals(DeviceType.ClassType.kDeviceManagerClass, DeviceType.retrieveClassType(DeviceType.kDeviceManagerBle));
        assertEquals(DeviceType.InterfaceType.kBle, DeviceType.retrieveInterfaceType(DeviceType.kModelScannerS370));
        assertTrue(DeviceType.isBarcodeScanner(DeviceType.kModelScannerS370));
        assertFalse(DeviceType.isNfcScanner(DeviceType.kModelScannerS370));
        assertTrue(DeviceType.isNfcScanner(DeviceType.kModelNfcS370));
        // A BLE device manager is expected not to count as a BLE device, unlike the D600 model.
        assertTrue(DeviceType.isBleDevice(DeviceType.kModelD600));
        assertFalse(DeviceType.isBleDevice(DeviceType.kDeviceManagerBle));
    }
}
