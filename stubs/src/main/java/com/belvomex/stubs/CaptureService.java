package com.belvomex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the capture service, the host program that commands the scanners; it is not that
 * service. It answers the JSON-RPC calls that the client library makes on
 * http://127.0.0.1:PORT/capture/v1/api, and plays devices that lines on its standard input drive:
 *
 * <pre>
 * arrive TYPE NAME            a device arrives (TYPE as 123 or 0x0005011B)
 * remove NAME                 it is gone
 * scan NAME TEXT              it reads TEXT
 * battery NAME LEVEL          its battery level changes
 * set NAME PROPERTY_JSON      it reports a property, e.g. {"id":65536,"type":3,"value":"1.2.3"}
 * button NAME STATE           its buttons change
 * discover NAME               a device is discovered
 * discoveryend                the discovery ends
 * troyget NAME PROPERTY_JSON  asks the clients that opened NAME for a property
 * troyset NAME PROPERTY_JSON  asks them to set it
 * </pre>
 */
public final class CaptureService {

    private static final String PATH = "/capture/v1/api";
    private static final int WAIT_SECONDS = 3;

    private final PrintStream out;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Queued notifications ({handle, event} and the like) by client handle. */
    private final Map<Integer, BlockingQueue<JSONObject>> clients = new ConcurrentHashMap<>();
    /** Present devices ({name, guid, type}) by name. */
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final Map<Integer, OpenDevice> openDevices = new HashMap<>();
    /** Properties set, by device guid or "client HANDLE" and property id. */
    private final Map<String, Map<Integer, JSONObject>> properties = new HashMap<>();
    private int nextHandle = 1;

    private static final class OpenDevice {
        final int client;
        final JSONObject device;

        OpenDevice(int client, JSONObject device) {
            this.client = client;
            this.device = device;
        }
    }

    /** An error answered to the client. */
    private static final class Fault extends RuntimeException {
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public CaptureService(int port, PrintStream out) throws IOException {
        this.out = out;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CaptureService service = new CaptureService(args.length > 0 ? Integer.parseInt(args[0]) : 18481, System.out);
        System.out.println("stand-in capture service on http://127.0.0.1:" + service.getPort() + PATH);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            service.command(line);
        }
        service.stop();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Takes one line of the device commands above and echoes it with what it did.
     */
    public synchronized void command(String line) {
        String[] words = line.trim().split("\\s+", 3);
        String done;
        try {
            done = run(words);
        } catch (RuntimeException e) {
            done = "refused: " + e.getMessage();
        }
        out.println("> " + line + ": " + done);
    }

    private String run(String[] words) {
        if (words[0].equals("arrive")) {
            JSONObject device = new JSONObject().put("name", words[2]).put("guid", UUID.randomUUID().toString())
                    .put("type", Integer.decode(words[1]));
            devices.put(words[2], device);
            toClients(event(1, device));
            return "arrived with guid " + device.getString("guid");
        }
        if (words[0].equals("discoveryend")) {
            toClients(event(9, null));
            return "discovery ended";
        }
        if (words[0].equals("discover")) {
            JSONObject found = new JSONObject().put("name", words[1])
                    .put("identifierUUID", UUID.randomUUID().toString()).put("serviceUUID", UUID.randomUUID().toString());
            toClients(event(4, found));
            return "discovered";
        }
        JSONObject device = devices.get(words[1]);
        if (device == null) {
            throw new IllegalArgumentException("no device " + words[1]);
        }
        switch (words[0]) {
            case "remove":
                devices.remove(words[1]);
                openDevices.values().removeIf(open -> open.device == device);
                toClients(event(2, device));
                return "removed";
            case "scan":
                JSONObject data = new JSONObject().put("data", new JSONArray(words[2].getBytes(StandardCharsets.UTF_8)))
                        .put("dataSource", new JSONObject().put("id", 15).put("status", 1));
                return toOpeners(device, "event", event(5, data));
            case "battery":
                int level = Integer.parseInt(words[2]);
                stored(device.getString("guid")).put(65803, new JSONObject().put("id", 65803).put("type", 1).put("value", level));
                return toOpeners(device, "event", event(8, level));
            case "button":
                return toOpeners(device, "event", event(7, Integer.parseInt(words[2])));
            case "set":
                JSONObject property = new JSONObject(words[2]);
                stored(device.getString("guid")).put(property.getInt("id"), property);
                return "kept";
            case "troyget":
                return toOpeners(device, "getproperty", new JSONObject().put("property", new JSONObject(words[2])));
            case "troyset":
                return toOpeners(device, "setproperty", new JSONObject().put("property", new JSONObject(words[2])));
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    private static JSONObject event(int id, Object value) {
        return new JSONObject().put("id", id).put("value", value);
    }

    private static JSONObject notification(int handle, JSONObject event) {
        return new JSONObject().put("handle", handle).put("event", event);
    }

    /** Queues the event to every client, with the client's handle. */
    private void toClients(JSONObject event) {
        clients.forEach((handle, queue) -> queue.add(notification(handle, event)));
    }

    /** Queues {handle: device handle, key: value} to each client that opened the device. */
    private String toOpeners(JSONObject device, String key, JSONObject value) {
        int count = 0;
        for (Map.Entry<Integer, OpenDevice> open : openDevices.entrySet()) {
            if (open.getValue().device == device) {
                clients.get(open.getValue().client).add(new JSONObject().put("handle", open.getKey()).put(key, value));
                count++;
            }
        }
        return "sent to " + count + " client(s)";
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject().put("jsonrpc", "2.0");
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply.put("id", request.opt("id"));
            reply.put("result", call(request.getString("method"), request.optJSONObject("params", new JSONObject())));
        } catch (Fault fault) {
            reply.put("error", new JSONObject().put("code", fault.code).put("message", fault.getMessage()));
        } catch (JSONException e) {
            reply.put("error", new JSONObject().put("code", -32602).put("message", e.getMessage()));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(body);
        }
    }

    private JSONObject call(String method, JSONObject params) {
        switch (method) {
            case "openclient":
                return openClient(params);
            case "waitforcaptureevent":
                return waitForEvent(params.getInt("handle"));
            case "opendevice":
                return openDevice(params.getInt("handle"), params.getString("guid"));
            case "close":
                return close(params.getInt("handle"));
            case "getproperty":
            case "setproperty":
                return property(method, params);
            default:
                throw new Fault(-32601, "no method " + method);
        }
    }

    private synchronized JSONObject openClient(JSONObject appKey) {
        for (String key : new String[]{"appId", "developerId", "appKey"}) {
            if (appKey.optString(key).isEmpty()) {
                throw new Fault(-32602, "the appkey has no " + key);
            }
        }
        if (!appKey.getString("appId").contains(":")) {
            throw new Fault(-93, "the appkey does not match the appId");
        }
        int handle = nextHandle++;
        BlockingQueue<JSONObject> queue = new LinkedBlockingQueue<>();
        devices.values().forEach(device -> queue.add(notification(handle, event(1, device))));
        clients.put(handle, queue);
        out.println("client " + handle + " opened for " + appKey.getString("appId"));
        return new JSONObject().put("handle", handle);
    }

    /** Waits for the next notification of the client; none within a few seconds is error 1. */
    private JSONObject waitForEvent(int handle) {
        BlockingQueue<JSONObject> queue = clients.get(handle);
        if (queue == null) {
            throw new Fault(-32602, "no client " + handle);
        }
        JSONObject next = null;
        try {
            next = queue.poll(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (next == null) {
            throw new Fault(1, "no event");
        }
        return next;
    }

    /** Opens the device for the client, which then owns it. */
    private synchronized JSONObject openDevice(int client, String guid) {
        JSONObject device = devices.values().stream().filter(d -> d.getString("guid").equals(guid)).findFirst()
                .orElseThrow(() -> new Fault(-32602, "no device " + guid));
        if (!clients.containsKey(client)) {
            throw new Fault(-32602, "no client " + client);
        }
        int handle = nextHandle++;
        openDevices.put(handle, new OpenDevice(client, device));
        // Ownership follows once the client has had time to take the answer, which carries the handle.
        BlockingQueue<JSONObject> queue = clients.get(client);
        CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS)
                .execute(() -> queue.add(notification(handle, event(3, UUID.randomUUID().toString()))));
        out.println(device.getString("name") + " opened as " + handle + " by client " + client);
        return new JSONObject().put("handle", handle);
    }

    private synchronized JSONObject close(int handle) {
        if (clients.remove(handle) != null) {
            openDevices.values().removeIf(open -> open.client == handle);
            out.println("client " + handle + " closed");
        } else if (openDevices.remove(handle) == null) {
            throw new Fault(-32602, "no handle " + handle);
        }
        return new JSONObject();
    }

    /**
     * A set stores the property of the open device or of the client and a get answers what is
     * stored. Params with an appId are a client's reply to a troyget or troyset; they are printed
     * and answered back.
     */
    private synchronized JSONObject property(String method, JSONObject params) {
        if (params.has("appId")) {
            out.println("reply to " + method + ": " + params);
            return params;
        }
        int handle = params.getInt("handle");
        OpenDevice open = openDevices.get(handle);
        if (open == null && !clients.containsKey(handle)) {
            throw new Fault(-32602, "no open device or client " + handle);
        }
        Map<Integer, JSONObject> stored = stored(open != null ? open.device.getString("guid") : "client " + handle);
        JSONObject property = params.getJSONObject("property");
        if (method.equals("setproperty")) {
            stored.put(property.getInt("id"), property);
        } else if (stored.containsKey(property.getInt("id"))) {
            property = stored.get(property.getInt("id"));
        } else {
            throw new Fault(-15, "property " + property.getInt("id") + " was never set");
        }
        return new JSONObject().put("property", property);
    }

    private Map<Integer, JSONObject> stored(String owner) {
        return properties.computeIfAbsent(owner, key -> new HashMap<>());
    }
}
