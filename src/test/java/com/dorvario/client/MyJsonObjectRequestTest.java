package com.dorvario.client;

import static com.dorvario.client.ClientTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dorvario.client.ClientTestSupport.LocalServer;
import com.dorvario.client.ClientTestSupport.RecordingHandler;
import com.dorvario.client.ClientTestSupport.TestUseCase;
import com.dorvario.client.requests.MyJsonObjectRequest;
import com.dorvario.client.responses.CoreResponse;
import com.dorvario.core.DorvarioCoreApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorvarioCoreApplication.class)
public class MyJsonObjectRequestTest {

    private LocalServer server;
    private RequestQueue queue;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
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
        server.answer("/data", status, body);
        RecordingHandler handler = new RecordingHandler();
        AtomicBoolean completed = new AtomicBoolean();
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", "3");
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
        assertEquals(List.of("worker " + json, "success " + json), handler.events);
        assertEquals(List.of("/data eventId=3"), server.received);
    }

    @Test
    public void errorEnvelopesReachTheErrorPathWithTheirCodes() throws Exception {
        RecordingHandler keyed = send(400, "{\"errors\":{\"email\":\"emailAddressInvalidFormat\"}}");
        assertEquals(List.of("error"), keyed.events);
        assertEquals(Map.of("email", "emailAddressInvalidFormat"), keyed.errorResponse.getErrors());

        RecordingHandler listed = send(500, "{\"errors\":[\"event_is_inactive\",\"cant_play_again\"]}");
        assertEquals(List.of("error"), listed.events);
        assertEquals(Map.of("error0", "event_is_inactive", "error1", "cant_play_again"), listed.errorResponse.getErrors());
    }

    @Test
    public void unauthorizedReachesTheAuthFailedPathWithTheErrorResponse() throws Exception {
        RecordingHandler handler = send(401, "{\"errors\":{\"token\":\"invalid\"}}");
        assertEquals(List.of("auth"), handler.events);
        assertEquals(Map.of("token", "invalid"), handler.errorResponse.getErrors());
    }
}
