/*
 * Drives MyJsonObjectRequest through a real Volley queue against a LocalServer and checks which
 * handler callbacks each status and body reach, in what order, and with which parsed errors.
 * Before each test a fresh server and queue are built, and TestUseCase.baseUrl is pointed at the
 * server so GET_DATA resolves to its /data path. The send helpers post one request and block until
 * its completion callback runs, so the assertions read a handler whose events are final. One test
 * uses RequestClient.INSTANCE instead and moves a screen through its lifecycle between sending a
 * request and counting down server.release.
 */
package com.dorvario.client;

import static com.dorvario.client.ClientTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dorvario.client.ClientTestSupport.LocalServer;
import com.dorvario.client.ClientTestSupport.RecordingHandler;
import com.dorvario.client.ClientTestSupport.TestUseCase;
import com.dorvario.client.requests.MyJsonObjectRequest;
import com.dorvario.client.responses.CoreResponse;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.DorvarioCoreApplicationTest.ScreenActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

/**
 * The application under test is the real DorvarioCoreApplication, so activity tracking and the
 * progress dialog behave as in the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorvarioCoreApplication.class)
public class MyJsonObjectRequestTest {

    private LocalServer server;
    /**
     * A new queue per test; stop() shuts it down so its threads do not outlive the server they
     * talk to.
     */
    private RequestQueue queue;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        // baseUrl is static, so it must be set before any request is built or the request would
        // target a previous test's closed server.
        TestUseCase.baseUrl = server.baseUrl();
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        queue.stop();
        server.close();
    }

    /** Sends GET_DATA to a server answering with this status and body; returns the handler once the request is done. */
    private RecordingHandler send(int status, String body) throws InterruptedException {
        return send(status, body, new RecordingHandler());
    }

    /**
     * Blocks the test thread on waitFor until the completion lambda sets the flag, whichever
     * handler path the response took.
     */
    private RecordingHandler send(int status, String body, RecordingHandler handler) throws InterruptedException {
        // The answer is registered before the request is queued, so the request cannot reach /data
        // before a reply is set.
        server.answer("/data", status, body);
        AtomicBoolean completed = new AtomicBoolean();
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", "3");
        // The completion callback is a Kotlin lambda, so it has to return Unit.INSTANCE.
        queue.add(new MyJsonObjectRequest<CoreResponse>(Request.Method.POST, TestUseCase.GET_DATA, params, handler, () -> {
            completed.set(true);
            return Unit.INSTANCE;
        }));
        waitFor(completed::get);
        return handler;
    }

    @Test
    public void successEnvelopeReachesTheHandlerOnTheWorkerAndThenOnTheUiThread() throws Exception {
        String json = "{\"message\":\"ok\",\"data\":{\"id\":5}}";
        RecordingHandler handler = send(200, json);
        // The worker event must come before the success event, and both carry the raw body
        // unchanged.
        assertEquals(List.of("worker " + json, "success " + json), handler.events);
        // The server sees the request path and its form parameters, which shows the POST params
        // reached the wire.
        assertEquals(List.of("/data eventId=3"), server.received);
    }

    @Test
    public void errorEnvelopesReachTheErrorPathWithTheirCodes() throws Exception {
        RecordingHandler keyed = send(400, "{\"errors\":{\"email\":\"emailAddressInvalidFormat\"}}");
        assertEquals(List.of("error"), keyed.events);
        // An errors object keeps its own keys and values.
        assertEquals(Map.of("email", "emailAddressInvalidFormat"), keyed.errorResponse.getErrors());

        RecordingHandler listed = send(500, "{\"errors\":[\"event_is_inactive\",\"cant_play_again\"]}");
        assertEquals(List.of("error"), listed.events);
        // An errors array is turned into a map keyed by position, so index 0 becomes error0 and
        // index 1 becomes error1.
        assertEquals(Map.of("error0", "event_is_inactive", "error1", "cant_play_again"), listed.errorResponse.getErrors());
    }

    @Test
    public void bodiesThatAreNoJsonObjectStillReachTheHandler() throws Exception {
        // An empty body with status 200 is read as an empty object and takes the normal
        // worker-then-success path.
        assertEquals(List.of("worker {}", "success {}"), send(200, "").events);
        // A JSON array with status 200 is not an object, so it ends on the exception path instead
        // of success.
        assertEquals(List.of("exception"), send(200, "[\"ok\"]").events);
        // The same kind of array with status 500 still reaches the error path, not exception.
        assertEquals(List.of("error"), send(500, "[\"event_is_inactive\"]").events);

        RecordingHandler workerOnly = new RecordingHandler();
        workerOnly.workerOnly = true;
        // With workerOnly set, a truncated object body still ends on the exception path, and no
        // success event follows.
        assertEquals(List.of("exception"), send(200, "{\"data\":", workerOnly).events);
    }

    @Test
    public void anArrayGivenAsJsonNullReadsAsMissing() {
        // A tags field given as JSON null comes back as null, the same as a missing field, rather
        // than as an empty list.
        assertNull(new TagsResponse(JsonParser.parseString("{\"tags\":null}").getAsJsonObject()).tags());
        assertEquals(List.of("a", "b"), new TagsResponse(JsonParser.parseString("{\"tags\":[\"a\",\"b\"]}").getAsJsonObject()).tags());
    }

    /** A response reading one string array, as the app's responses do. */
    private static class TagsResponse extends CoreResponse {
        TagsResponse(JsonObject json) {
            super(json);
        }

        /**
         * Reads through the base class helper on the stored JSON, as a real response subclass
         * would.
         */
        List<String> tags() {
            return getArrayValuesString(getJson(), "tags");
        }
    }

    @Test
    public void aRequestEndingWhileTheScreenIsStoppedLetsTheNextOneShowItsProgress() throws Exception {
        // A resumed screen is needed so the progress dialog has a window to show in.
        ActivityController<ScreenActivity> screen = Robolectric.buildActivity(ScreenActivity.class).setup();
        server.answer("/data", 200, "{\"data\":{}}");
        // The latch is counted down only after the dialog check and the screen stop, so the
        // request ends while the screen is stopped.
        server.release = new CountDownLatch(1);
        RecordingHandler handler = new RecordingHandler();
        handler.showProgress = true;
        RequestClient.INSTANCE.sendRequest(TestUseCase.GET_DATA, new HashMap<>(), handler);
        // Runs the queued main-thread work so the dialog opened by sendRequest is actually shown
        // before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        screen.pause().stop();
        server.release.countDown();
        // Waits for two events from the first handler, then idles the main looper so their UI work
        // runs before the screen restarts.
        waitFor(() -> handler.events.size() == 2);
        ShadowLooper.idleMainLooper();
        screen.restart().resume();

        server.release = new CountDownLatch(1);
        RecordingHandler next = new RecordingHandler();
        next.showProgress = true;
        RequestClient.INSTANCE.sendRequest(TestUseCase.GET_DATA, new HashMap<>(), next);
        ShadowLooper.idleMainLooper();
        // The second request must show a dialog again after the screen came back, which is the
        // point of this test.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        server.release.countDown();
        waitFor(() -> next.events.size() == 2);
    }

    @Test
    public void unauthorizedReachesTheAuthFailedPathWithTheErrorResponse() throws Exception {
        RecordingHandler handler = send(401, "{\"errors\":{\"token\":\"invalid\"}}");
        // Status 401 gives only the auth event, not the general error event, yet the error body is
        // still parsed and handed over.
        assertEquals(List.of("auth"), handler.events);
        assertEquals(Map.of("token", "invalid"), handler.errorResponse.getErrors());
    }
}
