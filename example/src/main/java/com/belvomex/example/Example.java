/*
 * Runs a console client that connects a CaptureClient to an endpoint and prints everything its
 * listener receives. A device is opened when it reports AVAILABLE. When it later reports OPEN, a
 * Printer is subscribed to its events and its battery level and firmware version are requested.
 * The main thread blocks reading standard input until end of stream, then disconnects and forces
 * the process to exit.
 */
package com.belvomex.example;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Property;
import com.belvomex.capture.client.CaptureClient;
import com.belvomex.capture.client.DeviceClient;
import com.belvomex.capture.client.DeviceDiscoveryCompleteEvent;
import com.belvomex.capture.client.DeviceDiscoveryEvent;
import com.belvomex.capture.client.DeviceManagerStateEvent;
import com.belvomex.capture.client.DeviceState;
import com.belvomex.capture.client.DeviceStateEvent;
import com.belvomex.capture.client.callbacks.PropertyCallback;
import com.belvomex.capture.types.DecodedData;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Connects to the capture service, opens each device that becomes available, prints its events,
 * its battery level and firmware version, and disconnects when standard input closes.
 *
 * Arguments, all optional: endpoint URL, appId, developerId, appkey.
 */
public final class Example {

    public static void main(String[] args) throws Exception {
        // Each missing argument falls back to its default, so with no arguments the client uses
        // port 18481 on localhost.
        URL endpoint = new URL(arg(args, 0, "http://localhost:18481/capture/v1/api"));
        // With a single argument only the endpoint changes; appId, developerId and appkey keep
        // their defaults.
        AppKey appKey = new AppKey(arg(args, 1, "java:com.belvomex.example"), arg(args, 2, "example-developer"),
                arg(args, 3, "example-appkey"));
        CaptureClient client = new CaptureClient(appKey, new CaptureClient.Listener() {
            @Override
            public void onDeviceStateEvent(DeviceStateEvent event) {
                DeviceClient device = event.getDevice();
                int state = event.getState().intValue();
                System.out.println(device.getDeviceName() + " state " + state);
                // One callback covers both steps: open() is requested on AVAILABLE, and the
                // subscription and queries wait for a later event whose state is OPEN.
                if (state == DeviceState.AVAILABLE) {
                    device.open();
                } else if (state == DeviceState.OPEN) {
                    device.subscribe(new Printer(device.getDeviceName()));
                    device.getBatteryLevel(answer(device.getDeviceName() + " battery level"));
                    device.getFirmwareVersion(answer(device.getDeviceName() + " firmware version"));
                }
            }

            @Override
            public void onDeviceManagerStateEvent(DeviceManagerStateEvent event) {
                System.out.println("device manager " + event.getDevice().getDeviceName() + " state "
                        + event.getState().intValue());
            }

            @Override
            public void onDeviceDiscoveryEvent(DeviceDiscoveryEvent event) {
                System.out.println("discovered " + event.getDiscoveredDevice().getName());
            }

            @Override
            public void onDeviceDiscoveryCompleteEvent(DeviceDiscoveryCompleteEvent event) {
                System.out.println("discovery complete");
            }

            @Override
            public void onError(CaptureError error) {
                System.out.println("error " + error.getCode() + ": " + error.getMessage());
            }
        }, endpoint);

        client.connect();
        System.out.println("connecting to " + endpoint + "; close standard input (Ctrl-D) to stop");
        // Typed input is read and discarded; only end of stream, -1, ends the loop.
        while (System.in.read() != -1) {
            // runs until standard input closes
        }
        client.disconnect();
        // The transport's threads do not end by themselves.
        Thread.sleep(500);
        // Exit is forced after a half-second pause, so whatever the disconnect started gets that
        // long to run before every thread stops.
        System.exit(0);
    }

    private static String arg(String[] args, int index, String fallback) {
        // For example, with two arguments index 3 is past the end, so the fallback is returned.
        return args.length > index ? args[index] : fallback;
    }

    private static PropertyCallback answer(String what) {
        // The error decides which line is printed, and the property is only read when the error is
        // null.
        return (CaptureError error, Property property) -> System.out.println(error != null
                ? what + ": error " + error.getCode() + " " + error.getMessage()
                : what + ": " + property.toJsonObject());
    }

    /** Prints the data, battery, power and button events of one device. */
    private static final class Printer extends DeviceClient.OmniListener {
        /**
         * Set once at subscription so every printed line names the device it came from.
         */
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        @Override
        public void onData(DecodedData decodedData) {
            // The raw bytes of the read are printed as UTF-8 text.
            System.out.println(name + " data: " + new String(decodedData.getData(), StandardCharsets.UTF_8));
        }

        @Override
        public void onBatteryLevelChanged(int batteryLevel) {
            System.out.println(name + " battery level " + batteryLevel);
        }

        @Override
        public void onPowerStateChanged(int powerState) {
            System.out.println(name + " power state " + powerState);
        }

        @Override
        protected void onButtonEvent(DeviceClient.ButtonEvent buttonEvent) {
            System.out.println(name + " " + buttonEvent);
        }
    }
}
