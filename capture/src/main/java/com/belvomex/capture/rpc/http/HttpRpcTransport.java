/*
 * Carries JSON RPC messages over HTTP POST to one endpoint, using two separate OkHttp clients.
 * send() posts a single request asynchronously and hands the response body, or an error, to the
 * caller's callback. subscribe() starts a Consumer that runs a Wait poll on a scheduled executor.
 * Each poll asks a request generator for a body, posts it synchronously, and reports the result to
 * the Consumer. The Consumer passes a non-empty successful body on as a notification and anything
 * else as a connection failure. unsubscribe() drops the listener, cancels in-flight polls and ends
 * the loop, so a later subscribe() starts a fresh loop.
 */
package com.belvomex.capture.rpc.http;

import com.belvomex.capture.rpc.RpcPollingRequestGenerator;
import com.belvomex.capture.rpc.RpcTransport;
import com.belvomex.utils.LogExceptionRunnable;
import com.belvomex.utils.StringUtils;
import com.belvomex.utils.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * Concrete implementation of RpcTransport that uses the standard Capture neosocket backend as the
 * underlying carrier of RPC data.
 *
 * The default endpoint DSN will be http://localhost:18481/capture/v1/api
 */
public final class HttpRpcTransport implements RpcTransport {
    private static final Logger log = Logger.getLogger(HttpRpcTransport.class.getName());

    /**
     * makeUrl turns MalformedURLException into a RuntimeException so this constant can be a plain
     * static initializer. A bad literal would make class initialization fail.
     */
    private static final URL DEFAULT_API_ENDPOINT = makeUrl("http://localhost:18481/capture/v1/api");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    // how long to wait for connection
    private final static int CONNECTION_TIMEOUT_MS = 600;
    // how long to wait for the server to send data
    private final static int READ_TIMEOUT_MS = 60000;

    private final URL apiEndpoint;
    private final OkHttpClient okClient;
    private final Consumer consumer;

    /**
     * send() and polling get separate clients, so cancelling the polling client's calls in stop()
     * leaves any send() in flight untouched.
     */
    private HttpRpcTransport(URL endpoint) {
        this.apiEndpoint = endpoint;

        // Short-lived HTTP client for send()
        this.okClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();

        // Retry on connection failure keeps the OkHttp default here, unlike the send() client.
        // stop() cancels calls through this client's dispatcher, which also tracks the synchronous
        // calls made by Wait.
        OkHttpClient longLivedHttpClient = new OkHttpClient.Builder()
                .dispatcher(new Dispatcher(Executors.newSingleThreadExecutor()))
                .connectTimeout(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();
        // Long-running HTTP client for background thread
        this.consumer = new Consumer(apiEndpoint, longLivedHttpClient);
    }

    private static URL makeUrl(String urlString) {
        try {
            return new URL(urlString);
        } catch (MalformedURLException e) {
            // Should actually never happen
            throw new RuntimeException("Invalid DEFAULT_API_ENDPOINT");
        }
    }

    @Override
    public void send(@Nonnull final String requestBody, @Nonnull final Callback callback) {
        log.finer(StringUtils.format("▶︎ REQ: %s", requestBody));
        // The request is posted as JSON with a UTF-8 charset.
        RequestBody rb = RequestBody.create(JSON, requestBody);
        Request request = new Request.Builder()
                .url(apiEndpoint)
                .post(rb)
                .build();
        // The callback runs on an OkHttp thread. A non-2xx status or an empty body calls onError.
        okClient.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The IOException is dropped; the callback only learns that the call
                        // failed.
                        callback.onError();
                    }

                    @Override
                    public void onResponse(Call call, Response okResponse) throws IOException {
                        // isSuccessful() is true only for 2xx status codes.
                        if (okResponse.isSuccessful()) {
                            // readResponseBody returns an empty string for a missing body or a
                            // read error, so both cases fall through to onError below.
                            String responseBody = Ok.readResponseBody(okResponse);
                            log.finer(StringUtils.format("◀︎ RES: %s", responseBody));
                            if (!TextUtils.isEmpty(responseBody)) {
                                callback.onResponse(responseBody);
                                return;
                            }
                        }
                        // Closing releases the connection on the error path. On the success path,
                        // string() has already consumed and closed the body.
                        okResponse.close();
                        callback.onError();
                    }
                });
    }

    @Override
    public void subscribe(@Nonnull RpcPollingRequestGenerator requestGenerator, @Nonnull Listener listener) {
        log.finer("subscribe() called with: RequestGenerator listener = [" + listener + "]");
        // While a poll loop is running, a new generator and listener are ignored and the first
        // ones stay in use.
        if (!this.consumer.isRunning()) {
            consumer.start(requestGenerator, listener);
        }
    }

    @Override
    public void unsubscribe() {
        log.finer("unsubscribe() called");
        // Only the polling side is stopped; calls started by send() run on a different client and
        // still complete.
        this.consumer.stop();
    }

    /**
     * Builder class for creating {@link HttpRpcTransport} instances.
     */
    public static class Builder {
        private URL endpoint;

        public Builder setEndpoint(URL endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        /**
         * Each build() makes a new transport with its own pair of clients and its own polling
         * state.
         */
        public HttpRpcTransport build() {
            if (this.endpoint == null) {
                this.endpoint = DEFAULT_API_ENDPOINT;
            }
            return new HttpRpcTransport(endpoint);
        }
    }

    /**
     * Acts both as the source of poll calls and as the sink for poll results for the Wait task it
     * schedules. Its fields are written by start() and stop() on the caller's thread and read on
     * the executor thread.
     */
    private static class Consumer implements Wait.Listener, HttpCallGenerator {
        private final URL endpoint;
        private final OkHttpClient okClient;

        /**
         * A non-null thread means a loop is running. It is set together with executor in start()
         * and cleared in stop().
         */
        private ScheduledFuture<?> thread;
        private ScheduledExecutorService executor;
        private Listener listener;
        private RpcPollingRequestGenerator requestGenerator;

        Consumer(URL endpoint, OkHttpClient client) {
            this.endpoint = endpoint;
            this.okClient = client;
        }

        @Override
        public void onError() {
            // Reading the field once into a local means a concurrent stop() that nulls listener
            // cannot cause a null dereference between the check and the call.
            Listener l = listener;
            if (l != null) {
                l.transportConnectionFailure();
            }
        }

        @Override
        public void onResponse(String response) {
            Listener l = listener;
            if (l != null) {
                l.transportReceivedNotification(response);
            }
        }

        boolean isRunning() {
            // Running state depends only on the scheduled future, not on whether a listener is
            // present.
            return this.thread != null;
        }

        @Override
        public Call getNextCall() {
            // A null call here makes Wait.run report an error.
            if (requestGenerator == null) {
                return null;
            }
            // If the generator returns null, every cycle reports a connection failure. With the 50
            // ms delay that is about 20 failures a second for as long as it keeps returning null.
            String restBody = requestGenerator.getPollingRequest();
            if (restBody != null) {
                RequestBody rb = RequestBody.create(HttpRpcTransport.JSON, restBody);
                return okClient.newCall(new Request.Builder()
                        .url(endpoint)
                        .post(rb)
                        .build());
            } else {
                return null;
            }
        }

        // Will call listener methods from another thread
        void start(RpcPollingRequestGenerator requestGenerator, Listener listener) {
            if(isRunning()) {
                return;
            }
            this.listener = listener;
            this.requestGenerator = requestGenerator;
            // Runs Wait every 50 ms after the previous run ends, so polls never overlap. A fresh
            // executor is made on each start and shut down by stop().
            this.executor = Executors.newSingleThreadScheduledExecutor();
            this.thread = executor
                    .scheduleWithFixedDelay(new LogExceptionRunnable(new Wait(this, this)), 0, 50, TimeUnit.MILLISECONDS);
        }

        /**
         * Order matters: listener is cleared first, so polls aborted by cancelAll() end in an
         * onError that reaches no one. stop() is also safe to call when no loop is running.
         */
        void stop() {
            // Listener can no longer be called
            this.listener = null;

            // Kill any pending HTTP operations
            okClient.dispatcher().cancelAll();

            // Kill polling loop if running
            if(this.isRunning()) {
                // cancel(true) interrupts a running poll. shutdownNow() ends the executor, which
                // is why start() must build a new one.
                this.thread.cancel(true);
                this.thread = null;
                this.executor.shutdownNow();
            }
        }
    }

    /**
     * Performs one poll cycle and reports exactly one outcome per run: onResponse for a non-empty
     * 2xx body, onError in every other case.
     */
    private static class Wait implements Runnable {
        private final Listener listener;
        private final HttpCallGenerator callGenerator;

        Wait(HttpCallGenerator callGenerator, Listener listener) {
            this.listener = listener;
            this.callGenerator = callGenerator;
        }

        interface Listener {
            void onResponse(String response);

            void onError();
        }

        @Override
        public void run() {
            // With no generator the cycle goes straight to onError at the end.
            if (callGenerator != null) {
                Call okHttpCall = callGenerator.getNextCall();
                if (okHttpCall == null) {
                    listener.onError();
                    return;
                }
                // The request body is read out only for the log line below.
                String requestBody = Ok.readRequestBody(okHttpCall);
                try {
                    log.finest(StringUtils.format("▸ REQ: %s", requestBody));
                    // clone() runs a copy of the generated call, so the call object returned by
                    // the generator is never executed itself.
                    Response response = okHttpCall.clone().execute();
                    if (response.isSuccessful()) {
                        String responseBody = Ok.readResponseBody(response);
                        log.finest(StringUtils.format("◂ RES: %s", responseBody));
                        if (!TextUtils.isEmpty(responseBody)) {
                            listener.onResponse(responseBody);
                            return;
                        }
                    }
                    // Releases the connection when the status is not 2xx or the body was empty.
                    response.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            listener.onError();
        }
    }

    /**
     * Implemented by Consumer so that Wait can get a fresh call on each cycle.
     */
    protected interface HttpCallGenerator {
        Call getNextCall();
    }

    /**
     * Read helpers that map a missing body or a read failure to an empty string instead of
     * throwing.
     */
    private static class Ok {
        static String readResponseBody(Response response) {
            ResponseBody rb = response.body();
            if (rb == null) {
                return "";
            }
            try {
                // string() reads the whole body into memory and closes it.
                return rb.string();
            } catch (IOException e) {
                return "";
            }
        }

        /**
         * Copies the request body into an in-memory buffer and decodes it as UTF-8. A body without
         * content yields an empty string.
         */
        static String readRequestBody(Call okHttpCall) {
            Buffer body = new Buffer();
            try {
                RequestBody rb = okHttpCall.request().body();
                if (rb == null) {
                    return "";
                }
                rb.writeTo(body);
                return body.readUtf8();
            } catch (IOException e) {
                return "";
            }
        }
    }
}
