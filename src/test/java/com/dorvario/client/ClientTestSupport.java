/*
 * Helpers shared by the client tests. TestUseCase points requests at the path of a LocalServer
 * through the static baseUrl, which a test sets before it sends. LocalServer answers each path
 * with a fixed status and body, records what came in, and can hold its answers until a latch
 * opens. RecordingHandler records every callback as a string. waitFor runs the Robolectric main
 * looper until a condition holds, and setConnected fakes the network state and broadcasts the
 * change.
 */
package com.dorvario.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvario.client.exceptions.AuthFailedException;
import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.interfaces.ResponseHandler;
import com.dorvario.client.interfaces.UseCaseInterface;
import com.dorvario.client.responses.CoreResponse;
import com.dorvario.client.responses.ErrorResponse;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

final class ClientTestSupport {

    /** Use cases of the tests, sent to the local server at baseUrl. */
    enum TestUseCase implements UseCaseInterface {
        /**
         * CHECKIN and SOLVE report true from getLazySending and GET_DATA reports false; the flag
         * is the only difference besides the path.
         */
        CHECKIN("/checkin", true),
        SOLVE("/solve", true),
        GET_DATA("/data", false);

        /**
         * Shared by all constants. While it is "" getUrl returns only the path, e.g. "/checkin",
         * so a test sets it to LocalServer.baseUrl() before it sends.
         */
        static String baseUrl = "";

        private final String path;
        private final boolean lazy;

        TestUseCase(String path, boolean lazy) {
            this.path = path;
            this.lazy = lazy;
        }

        /**
         * The request name is the constant's name, e.g. "SOLVE"; every use case needs no
         * authentication, shows no offline message and has loading message 0.
         */
        @Override public String getRequestName() { return name(); }
        @Override public String getUrl() { return baseUrl + path; }
        @Override public int getLoadingMessage() { return 0; }
        @Override public boolean getNeedsAuthentication() { return false; }
        @Override public boolean getLazySending() { return lazy; }
        @Override public boolean getShowOfflineMessage() { return false; }
    }

    /** An HTTP server on a free localhost port; answers each path with a fixed status and body. */
    static final class LocalServer implements AutoCloseable {
        private final HttpServer server;
        /** "path body" of every request, in the order they came. */
        final List<String> received = Collections.synchronizedList(new ArrayList<>());
        /** When set, answers wait until it opens. */
        volatile CountDownLatch release;

        LocalServer() throws IOException {
            // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default;
            // the server is bound to the loopback address only.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.start();
        }

        String baseUrl() {
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }

        void answer(String path, int status, String body) {
            try {
                // removeContext throws IllegalArgumentException when the path has no handler yet,
                // so answer can be called again on a path to replace its answer.
                server.removeContext(path);
            } catch (IllegalArgumentException e) {
                // no answer yet for this path
            }
            server.createContext(path, exchange -> {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // Recorded before any wait, so a held request already shows in received. A
                // trailing "&" is cut off, e.g. body "a=1&" on /solve is recorded as "/solve a=1".
                received.add(exchange.getRequestURI().getPath() + " " + request.replaceAll("&$", ""));
                try {
                    // Waits at most 20 seconds and then answers anyway, because the result of
                    // await is not checked. An interrupt is rethrown as an IOException.
                    if (release != null) release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                // The length is taken from the UTF-8 bytes, not from the string, so bodies with
                // non-ASCII text get the right Content-Length.
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
        }

        /**
         * Serves raw bytes with status 200. It neither records the request nor waits on release,
         * and since createContext rejects a path that already has a handler, each path takes this
         * answer once per server.
         */
        void answer(String path, byte[] file) {
            server.createContext(path, exchange -> {
                exchange.sendResponseHeaders(200, file.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file);
                }
            });
        }

        @Override
        public void close() {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** Writes down every callback it gets: "worker {…}", "success {…}", "error", "auth", "offline", "exception". */
    static final class RecordingHandler implements ResponseHandler<CoreResponse> {
        /**
         * Synchronized because callbacks can add while the test thread reads.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Set by both the error and the auth callback, so after either one it holds the last
         * ErrorResponse received.
         */
        volatile ErrorResponse errorResponse;
        /** As the offline queue's handler: results come only through the worker callbacks. */
        volatile boolean workerOnly;
        volatile boolean showProgress;

        @Override public boolean getShowProgress() { return showProgress; }
        @Override public String getPathOfFileToUpload() { return ""; }
        /**
         * Reported as getDoWorkerResponseOnly; a test sets it to act as the offline queue's
         * handler.
         */
        @Override public boolean getDoWorkerResponseOnly() { return workerOnly; }

        @Override
        public CoreResponse createResponse(JsonObject jsonObject) {
            return new CoreResponse(jsonObject);
        }

        @Override
        public void onSuccess(CoreResponse response) {
            events.add("success " + response.getJson());
        }

        @Override
        public void onWorkerSuccess(CoreResponse response) {
            events.add("worker " + response.getJson());
        }

        @Override
        public void onErrorResponse(ErrorResponse errorResponse) {
            this.errorResponse = errorResponse;
            events.add("error");
        }

        @Override
        public void onAuthException(AuthFailedException exception, ErrorResponse errorResponse) {
            this.errorResponse = errorResponse;
            events.add("auth");
        }

        @Override
        public boolean onOfflineException(OfflineException offlineException) {
            events.add("offline");
            return false;
        }

        @Override
        public void onException(ClientException exception) {
            events.add("exception");
        }
    }

    /** Runs the main looper, where Volley and AsyncTask deliver, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 20 seconds, the same limit LocalServer waits on release.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Idling the main looper runs the callbacks posted to it, and the short sleep gives
            // the request threads time to move on between checks.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    static void setConnected(Context context, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a Wi-Fi network as the active network, CONNECTED or DISCONNECTED in both detailed
        // and plain state.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Broadcasting the connectivity action lets registered receivers see the change; idling
        // the looper right after delivers it before the method returns.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }
}
