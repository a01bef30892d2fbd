/*
 * Packs a device type into one int of four byte-wide fields: class in bits 24 to 31, interface in
 * bits 16 to 23, function in bits 8 to 15, and a product or manager id in bits 0 to 7. The nested
 * classes hold the values for each field, and the k-prefixed int constants are precomputed
 * combinations of them. The retrieve methods shift and mask to read one field back. The is-checks
 * build on those readers to classify a type value by interface, function and class.
 */
package com.belvomex.capture.types;

public final class DeviceType {

    /**
     * Each field is one byte wide, so a nested constant above 255 would spill into the
     * neighbouring field when combined.
     */
    public static final int MASK = 0xFF;
    /**
     * Shift distances for each field; the product or manager id needs no shift because it sits in
     * the low byte.
     */
    public static final int TYPE_CLASS = 24;
    public static final int TYPE_INTERFACE = 16;
    public static final int TYPE_FUNCTIONS = 8;

    /**
     * All three is-checks below require kDeviceClass, so a type with class kDeviceManagerClass
     * never passes any of them.
     */
    public static class ClassType {
        public static final int kDeviceClass = 0;
        public static final int kDeviceManagerClass = 1;
    }

    public static class InterfaceType {
        public static final int kNone = 0;
        public static final int kSD = 1;
        public static final int kCF = 2;
        public static final int kBluetooth = 3;
        public static final int kSerial = 4;
        public static final int kBle = 5;
        public static final int kNFC = 6;
    }

    public static class Functions {
        public static final int kLegacy = 0;
        public static final int kScanner = 1;
        public static final int kNFCReader = 2;
        public static final int kNFCWriter = 3;
    }

    /**
     * Manager ids share the low byte with ProductID, so one byte value reads as a product id or a
     * manager id depending on the class field; kModel7 and kDeviceManagerBle both have low byte 1.
     */
    public static class ManagerID {
        public static final int kDeviceManagerNone = 0;
        public static final int kDeviceManagerBle = 1;
        public static final int kDeviceManagerUnknown = 2;
    }

    /**
     * Visible only inside DeviceType, so outside code sees product ids only through the combined
     * constants or retrieveProductId. Its constructor throws, so the class cannot be instantiated
     * without an exception.
     */
    private static class ProductID {
        private static final int kNone = 0;
        private static final int kModel7 = 1;
        private static final int kModel7x = 2;
        private static final int kModel9 = 3;
        private static final int kModel7xi = 4;
        private static final int kModelSocketCamC820 = 5;
        private static final int kModelS800 = 6;
        private static final int kModelS850 = 7;
        private static final int kModelS840 = 8;
        private static final int kModelD700 = 9;
        private static final int kModelD730 = 10;
        private static final int kModelD740 = 11;
        private static final int kModelD750 = 12;
        private static final int kModelD760 = 13;
        private static final int kModelS700 = 14;
        private static final int kModelS730 = 15;
        private static final int kModelS740 = 16;
        private static final int kModelS750 = 17;
        private static final int kModelS760 = 18;
        private static final int kModelS860 = 19;
        private static final int kModelD790 = 20;
        private static final int kModelD600 = 21;
        private static final int kModelS550 = 22;
        private static final int kNFCTag = 23;
        private static final int kModelS720 = 24;
        private static final int kModelD720 = 25;
        private static final int kModelS820 = 26;
        /**
         * kModelS370 is used by two combined types, one with the scanner function and one with the
         * NFC reader function.
         */
        private static final int kModelS370 = 27;
        private static final int kModelS320 = 28;
        private static final int kUnknown = 29;

        private ProductID() {
            throw new UnsupportedOperationException(getClass().getSimpleName()
                    + " is a constants class. Do not instantiate.");
        }
    }

    /**
     * The mask after the arithmetic shift discards sign-extended bits, so a value with the top bit
     * set still yields a class from 0 to 255. For example, 0x80000000 shifts to 0xFFFFFF80 and
     * masks to 128.
     */
    public static int retrieveClassType(int deviceType) {
        return (deviceType >> TYPE_CLASS) & MASK;
    }

    public static int retrieveInterfaceType(int deviceType) {
        return (deviceType >> TYPE_INTERFACE) & MASK;
    }

    public static int retrieveFunctionType(int deviceType) {
        return (deviceType >> TYPE_FUNCTIONS) & MASK;
    }

    /**
     * Reads the low byte with no shift; for kModel7 (0x00030001) it returns 1.
     */
    public static int retrieveProductId(int deviceType) {
        return deviceType & MASK;
    }

    /**
     * Computes exactly what retrieveProductId computes; which meaning applies depends on the class
     * field.
     */
    public static int retrieveManagerId(int deviceType) {
        return deviceType & MASK;
    }

    /**
     * Zero decodes to class kDeviceClass, interface kNone, function kLegacy and product kNone.
     */
    public static final int kNone = 0;
    /**
     * Shift binds tighter than OR, so each term moves into its own field before the fields are
     * combined. Traced for kModel7: class 0, kBluetooth 3 shifted by 16 gives 0x30000, function 0
     * and product 1, so kModel7 is 0x00030001 (196609).
     */
    public static final int kModel7 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModel7;
    public static final int kModel7x = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModel7x;
    public static final int kModel9 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
        | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
        | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
        | DeviceType.ProductID.kModel9;
    public static final int kModel7xi = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
        | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
        | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
        | DeviceType.ProductID.kModel7xi;
    /**
     * With class, interface and function all zero, this constant equals its product id alone, 5.
     */
    public static final int kModelSocketCamC820 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kNone << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelSocketCamC820;
    public static final int kModelS800 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelS800;
    public static final int kModelS850 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelS850;
    public static final int kModelS840 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelS840;
    public static final int kModelD700 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelD700;
    public static final int kModelD730 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelD730;
    public static final int kModelD740 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelD740;
    public static final int kModelD750 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelD750;
    public static final int kModelD760 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelD760;
    public static final int kModelS700 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelS700;
    public static final int kModelS730 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelS730;
    public static final int kModelS740 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelS740;
    public static final int kModelS750 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
        | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
        | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
        | DeviceType.ProductID.kModelS750;
    public static final int kModelS760 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
        | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
        | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
        | DeviceType.ProductID.kModelS760;
    public static final int kModelS860 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelS860;
    public static final int kModelD790 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelD790;
    /**
     * Uses the BLE interface value 5 instead of Bluetooth, so isBleDevice returns true for it; the
     * packed value is 0x00050015.
     */
    public static final int kModelD600 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBle << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelD600;
    public static final int kModelS550 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBle << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelS550;
    /**
     * The only combined type with interface kNFC; 6 shifted by 16 plus product 23 gives
     * 0x00060017.
     */
    public static final int kNFCTag = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kNFC << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kNFCTag;
    public static final int kModelS720 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
        | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
        | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
        | DeviceType.ProductID.kModelS720;
    public static final int kModelD720 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
        | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
        | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
        | DeviceType.ProductID.kModelD720;
    public static final int kModelS820 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBluetooth << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelS820;
    /**
     * kModelScannerS370 is 0x0005011B and kModelNfcS370 is 0x0005021B. They differ only in the
     * function byte, which is what isBarcodeScanner and isNfcScanner test.
     */
    public static final int kModelScannerS370 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBle << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kScanner << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelS370;
    public static final int kModelNfcS370 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBle << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kNFCReader << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelS370;
    public static final int kModelS320 = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBle << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kModelS320;
    /**
     * Carries the BLE interface, so isBleDevice returns true for it even though its product is
     * kUnknown.
     */
    public static final int kUnknown = DeviceType.ClassType.kDeviceClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBle << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ProductID.kUnknown;
    /**
     * The only constant with the manager class: 1 shifted by 24, plus 5 shifted by 16, plus 1,
     * gives 0x01050001 (17104897). Its class is not kDeviceClass, so all three is-checks return
     * false for it although its interface is BLE.
     */
    public static final int kDeviceManagerBle = DeviceType.ClassType.kDeviceManagerClass << DeviceType.TYPE_CLASS
            | DeviceType.InterfaceType.kBle << DeviceType.TYPE_INTERFACE
            | DeviceType.Functions.kLegacy << DeviceType.TYPE_FUNCTIONS
            | DeviceType.ManagerID.kDeviceManagerBle;

    /**
     * The long is cast to int first, keeping the low 32 bits where all four fields live, and the
     * class test excludes manager types. For kModelS550 (0x00050016) both tests pass.
     */
    public static boolean isBleDevice(long toCheck) {
        return retrieveInterfaceType((int) toCheck) == InterfaceType.kBle
                && retrieveClassType((int) toCheck) == ClassType.kDeviceClass;
    }

    /**
     * Among the shown constants only kModelScannerS370 has function kScanner, so every other one
     * returns false here.
     */
    public static boolean isBarcodeScanner(long toCheck) {
        return retrieveFunctionType((int) toCheck) == Functions.kScanner
                && retrieveClassType((int) toCheck) == ClassType.kDeviceClass;
    }

    /**
     * Among the shown constants only kModelNfcS370 has function kNFCReader, so every other one
     * returns false here.
     */
    public static boolean isNfcScanner(long toCheck) {
        return retrieveFunctionType((int) toCheck) == Functions.kNFCReader
                && retrieveClassType((int) toCheck) == ClassType.kDeviceClass;
    }

}
