/*
 * Runs an HttpRpcClient against a local CaptureService and follows a property request from the
 * service to the app and back. When the arrival of a device is notified, the listener opens it and
 * wraps the returned handle in a SocketCamDevice. A troyget or troyset from the service is then
 * passed to that SocketCam, whose answer goes back through getDeviceProperty or setDeviceProperty.
 * The service prints these replies and echoes them as the call's result, and the result lands in a
 * queue that the test thread reads.
 */
package com.belvomex.capture.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.Event;
import com.belvomex.capture.Notification;
import com.belvomex.capture.Property;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.jrpc.RpcRequest;
import com.belvomex.capture.rpc.http.HttpRpcClient;
import com.belvomex.capture.rpc.http.HttpRpcTransport;
import com.belvomex.capture.troy.PropertyError;
import com.belvomex.capture.troy.SocketCamDevice;
import com.belvomex.capture.types.Device;
import com.belvomex.stubs.CaptureService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The stand-in service asks the app's SocketCam for properties; the app answers through the
 * PropertyError overloads of BaseRpcClient.
 */
public class TroyRequestTest {

    /**
     * Receives the opendevice answer and every echoed reply in order; callbacks run off the test
     * thread, so the test waits on this queue instead of on shared fields.
     */
    private final BlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();
    /**
     * Shared by all four camListener methods, so every answer to the service ends up in replies.
     */
    private final RpcRequest.Callback toReplies = response -> replies.add(response.getResult());
    /**
     * Volatile because the test thread assigns it while callbacks on other threads read it.
     */
    private volatile RpcClient rpcClient;
    /**
     * Assigned in the opendevice callback and read in the request callbacks, which may run on
     * different threads.
     */
    private volatile SocketCamDevice socketCam;

    /** Answers of the SocketCam, sent back to the service. */
    private final SocketCamDevice.SocketCamListener camListener = new SocketCamDevice.SocketCamListener() {
        public void triggerViewFinder(int capturePort, boolean onOff) {
        }

        public boolean setDataSourceStatus(int dataSourceId, int status, int capturePort) {
            return true;
        }

        public int getDataSourceStatus(int dataSourceId, int capturePort) {
            return 1;
        }

        public long getBatteryLevel() {
            return 64;
        }

        public void onSetPropertyResponse(int capturePort, Property property) {
            // A null PropertyError sends the property as a successful answer.
            rpcClient.setDeviceProperty(capturePort, property, null, toReplies);
        }

        public void onGetPropertyResponse(int capturePort, Property property) {
            rpcClient.getDeviceProperty(capturePort, property, null, toReplies);
        }

        public void onSetPropertyFailedResponse(int capturePort, Property property, PropertyError error) {
            // The same call with a PropertyError carries the failure, and the test expects its
            // code under "error" in the echoed reply.
            rpcClient.setDeviceProperty(capturePort, property, error, toReplies);
        }

        public void onGetPropertyFailedResponse(int capturePort, Property property, PropertyError error) {
            rpcClient.getDeviceProperty(capturePort, property, error, toReplies);
        }
    };

    /** Opens the SocketCam when it arrives and hands it the service's requests. */
    private final TroyRpcClientListener troyListener = new TroyRpcClientListener() {
        public void onGetPropertyRequest(JSONObject param) {
            // The service queues {handle, getproperty: {property: ...}}, so the property sits two
            // levels below the parameter.
            socketCam.getProperty(Property.valueOf(param.getJSONObject("getproperty").getJSONObject("property")));
        }

        public void onSetPropertyRequest(JSONObject param) {
            socketCam.setProperty(Property.valueOf(param.getJSONObject("setproperty").getJSONObject("property")));
        }

        public void onConnected(int handle) {
        }

        public void onNotification(Notification notification) {
            Event event = notification.getEvent();
            // Only arrivals matter here; openclient queues an arrival for every device already
            // present, which is why the test arrives the device before connecting.
            if (event.id == Event.DEVICE_ARRIVAL) {
                Device device = event.getDevice();
                rpcClient.openDevice(device.guid, response -> {
                    // socketCam must exist before any troyget reaches the listener; the test waits
                    // for this reply before issuing one.
                    socketCam = new SocketCamDevice(response.getResult().getInt("handle"), device, camListener);
                    replies.add(response.getResult());
                });
            }
        }

        public void onError(RpcError error) {
        }

        public void onDisconnected() {
        }

        public void onConnectionFailure(RpcError error) {
        }
    };

    private JSONObject nextReply() throws InterruptedException {
        // The 10-second bound turns a lost reply into an assertion failure instead of a hang or a
        // NullPointerException.
        JSONObject reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull(reply);
        return reply;
    }

    @Test
    public void socketCamAnswersReachTheService() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free port, which getPort reads back; the service's
        // printing goes to a buffer rather than the console.
        CaptureService service = new CaptureService(0, new PrintStream(printed, true));
        try {
            URL endpoint = new URL("http://127.0.0.1:" + service.getPort() + "/capture/v1/api");
            rpcClient = new HttpRpcClient.Builder()
                    .setTransport(new HttpRpcTransport.Builder().setEndpoint(endpoint).build())
                    .setListener(troyListener)
                    .build();
            service.command("arrive 5 SocketCam");
            rpcClient.connect(new AppKey("java:troy", "dev", "key"));
            // The first reply is the opendevice result, so its handle is the one every later reply
            // must carry.
            int handle = nextReply().getInt("handle");

            service.command("troyget SocketCam {\"id\":327936}");
            JSONObject reply = nextReply();
            // The reply has to carry the device handle and the appkey's appId; having an appId is
            // what makes the service treat these params as a reply and echo them.
            assertEquals(handle, reply.getInt("handle"));
            assertEquals("java:troy", reply.getString("appId"));
            assertEquals(SocketCamDevice.DEVICE_NAME_SOCKET_CAM_C820, reply.getJSONObject("property").getString("value"));

            service.command("troyset SocketCam {\"id\":1,\"type\":1,\"value\":3}");
            reply = nextReply();
            assertEquals(1, reply.getJSONObject("property").getInt("id"));
            // The test expects SocketCam to refuse property id 1 with PROPERTY_NOT_SUPPORTED, and
            // the reply keeps both the property id and the error code.
            assertEquals(PropertyError.PROPERTY_NOT_SUPPORTED, reply.getJSONObject("error").getInt("code"));
            rpcClient.disconnect();
        } finally {
            // Stopped in finally so the HTTP server and its threads end even when an assertion
            // fails.
            service.stop();
        }
    }
}
