/*
 * Tests CaptureClient end to end: each test starts a CaptureService on port 0, builds the endpoint
 * from the port it reports, scripts it with text commands and waits on the client's callbacks. The
 * listener turns every callback into a line in a blocking queue, and expect takes the next line
 * within ten seconds, so reports must arrive in the order asserted. Property answers go through a
 * second queue that answer reads.
 */
package com.belvomex.capture.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Property;
import com.belvomex.capture.rpc.BaseRpcClient;
import com.belvomex.capture.rpc.RpcClient;
import com.belvomex.capture.rpc.http.HttpRpcClient;
import com.belvomex.capture.rpc.http.HttpRpcTransport;
import com.belvomex.capture.types.DiscoveredDevice;
import com.belvomex.stubs.CaptureService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs CaptureClient against the stand-in capture service on a free port.
 */
public class CaptureClientTest {

    private CaptureService service;
    private URL endpoint;
    /** What the client reported, as text. */
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    /**
     * Written on the transport's threads and read by the test thread, so it is volatile.
     */
    private volatile DeviceClient lastDevice;

    private final CaptureClient.Listener listener = new CaptureClient.Listener() {
        public void onDeviceStateEvent(DeviceStateEvent event) {
            // Set before the report is queued, so once expect takes the AVAILABLE report, the test
            // reads the device that sent it.
            lastDevice = event.getDevice();
            reports.add(event.getDevice().getDeviceName() + " state " + event.getState().intValue());
        }

        public void onDeviceManagerStateEvent(DeviceManagerStateEvent event) {
            reports.add("manager state " + event.getState().intValue());
        }

        public void onDeviceDiscoveryEvent(DeviceDiscoveryEvent event) {
            reports.add("discovered " + event.getDiscoveredDevice().getName());
        }

        public void onDeviceDiscoveryCompleteEvent(DeviceDiscoveryCompleteEvent event) {
            reports.add("discovery complete");
        }

        public void onError(CaptureError error) {
            reports.add("error " + error.getCode());
        }
    };

    @Before
    public void startService() throws Exception {
        // Port 0 lets the system pick a free port; the service's output goes to an in-memory
        // stream that is never read.
        service = new CaptureService(0, new PrintStream(new ByteArrayOutputStream(), true));
        endpoint = new URL("http://127.0.0.1:" + service.getPort() + "/capture/v1/api");
    }

    @After
    public void stopService() {
        service.stop();
    }

    private void expect(String report) throws InterruptedException {
        // poll returns null on timeout, so a report that never comes fails the assertion instead
        // of blocking the test.
        assertEquals(report, reports.poll(10, TimeUnit.SECONDS));
    }

    private String answer(BlockingQueue<Object> answers) throws InterruptedException {
        Object answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(answer);
        // A CaptureError becomes "error <code>", and a Property becomes its JSON value as text,
        // for example "Front desk" or "80".
        return answer instanceof CaptureError ? "error " + ((CaptureError) answer).getCode()
                : ((Property) answer).toJsonObject().get("value").toString();
    }

    @Test
    public void deviceArrivesOpensAnswersReadsAndGoes() throws Exception {
        // The device arrives before any client exists, and the test still expects its AVAILABLE
        // report after connect.
        service.command("arrive 0x0005011B S370");
        CaptureClient client = new CaptureClient(new AppKey("java:test", "dev", "key"), listener, endpoint);
        client.connect();
        expect("S370 state " + DeviceState.AVAILABLE);
        DeviceClient device = lastDevice;

        device.open();
        expect("S370 state " + DeviceState.OPEN);
        // Opening is expected to report OPEN and then READY, in that order.
        expect("S370 state " + DeviceState.READY);

        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        device.getProperty(Property.create(327936), (error, property) -> answers.add(error != null ? error : property));
        // Before any set, the get is expected to fail with error -15; the set then echoes the new
        // value, and a later get reads it back.
        assertEquals("error -15", answer(answers));
        device.setProperty(Property.create(327936, "Front desk"), (error, property) -> answers.add(error != null ? error : property));
        assertEquals("Front desk", answer(answers));
        device.getProperty(Property.create(327936), (error, property) -> answers.add(error != null ? error : property));
        assertEquals("Front desk", answer(answers));
        // The battery level is set on the service side first, so the device's answer is expected
        // to be 80.
        service.command("battery S370 80");
        device.getBatteryLevel((error, property) -> answers.add(error != null ? error : property));
        assertEquals("80", answer(answers));

        // The cast gives the lambda the DataListener type; decoded bytes are queued as UTF-8 text,
        // so the scanned digits come back as one report.
        device.subscribe((DeviceClient.DataListener) data -> reports.add(new String(data.getData(), StandardCharsets.UTF_8)));
        service.command("scan S370 4006381333931");
        expect("4006381333931");

        service.command("discover S550");
        expect("discovered S550");
        service.command("remove S370");
        expect("S370 state " + DeviceState.GONE);
        client.disconnect();
    }

    @Test
    public void discoveredDeviceIsNamedAndOpens() {
        RpcClient rpcClient = new HttpRpcClient.Builder()
                .setTransport(new HttpRpcTransport.Builder().setEndpoint(endpoint).build())
                .build();
        // A null state listener is passed and no CaptureClient is involved; the name and guid are
        // expected to come from the DiscoveredDevice's first two arguments.
        DeviceClient found = new DeviceClient(new DiscoveredDevice("S550", "id-1", "svc-1"), rpcClient, null);
        found.open();
        assertEquals("S550", found.getDeviceName());
        assertEquals("id-1", found.getDeviceGuid());
    }

    @Test
    public void serviceAnsweringNotFoundIsReportedAsError() throws Exception {
        // Resolving "/elsewhere" against the endpoint keeps the host and port but replaces the
        // path, and the failure is expected as RpcError.TRANSPORT_FAILURE, -32500.
        new CaptureClient(new AppKey("java:test", "dev", "key"), listener, new URL(endpoint, "/elsewhere")).connect();
        expect("error -32500");
    }

    @Test
    public void deviceManagerArrivesAsManager() throws Exception {
        // A type whose class is a device manager is expected to reach onDeviceManagerStateEvent
        // rather than onDeviceStateEvent.
        service.command("arrive 0x01050001 BleManager");
        new CaptureClient(new AppKey("java:test", "dev", "key"), listener, endpoint).connect();
        expect("manager state " + DeviceState.AVAILABLE);
    }

    @Test
    public void appKeyOfAnotherAppIsRefused() throws Exception {
        BlockingQueue<String> severe = new LinkedBlockingQueue<>();
        // Collects the unformatted messages logged by BaseRpcClient's logger.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                severe.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger log = Logger.getLogger(BaseRpcClient.class.getName());
        log.addHandler(handler);
        try {
            service.command("arrive 0x0005011B S370");
            // Only the appId differs from the other tests' keys, and the service is expected to
            // refuse it with error -93.
            new CaptureClient(new AppKey("test", "dev", "key"), listener, endpoint).connect();
            assertEquals("Unable to open Capture client. Caused by error -93: the appkey does not match the appId",
                    severe.poll(10, TimeUnit.SECONDS));
            // No device is ever announced to a refused client.
            assertEquals(null, reports.poll(1, TimeUnit.SECONDS));
        } finally {
            // Removed in finally, because the logger is shared by name across tests and must not
            // keep the handler after a failure.
            log.removeHandler(handler);
        }
    }

    @Test
    public void incompleteAppKeyIsRefusedBeforeSending() {
        // An empty key, like a null one, makes isIncomplete true.
        CaptureClient client = new CaptureClient(new AppKey("java:test", "dev", ""), listener, endpoint);
        assertThrows(IllegalArgumentException.class, client::connect);
    }
}
