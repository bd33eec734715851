/*
 * Checks the offline queue in RequestClient: while the device reports no connection, sendRequest
 * only queues the request and tells the handler it is offline. Connecting again sends the queued
 * requests to a LocalServer in the order they were added. Each result goes to the queue handler
 * set with setQueueHandler rather than to the caller's handler. Along the way it checks lookup by
 * request name and parameter key, cancelling by the returned tag, clearing, and that two
 * startQueue calls in a row send the head of the queue only once.
 */
package com.dorvario.client;

import static com.dorvario.client.ClientTestSupport.setConnected;
import static com.dorvario.client.ClientTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorvario.client.ClientTestSupport.LocalServer;
import com.dorvario.client.ClientTestSupport.RecordingHandler;
import com.dorvario.client.ClientTestSupport.TestUseCase;
import com.dorvario.client.exceptions.AuthFailedException;
import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.interfaces.OfflineQueueHandlerInterface;
import com.dorvario.client.interfaces.OfflineRequestObjectInterface;
import com.dorvario.client.responses.CoreResponse;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.DorvarioCoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorvarioCoreApplication.class)
public class OfflineQueueTest {

    /**
     * Builds a single-entry parameter map, the form sendRequest takes.
     */
    private static HashMap<String, String> params(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    @Test
    public void lazyRequestsWaitInTheQueueUntilOnlineAndThenGoOutInOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RequestClient client = RequestClient.INSTANCE;
        try (LocalServer server = new LocalServer()) {
            // CHECKIN is refused with an array error and SOLVE succeeds, so one queued run covers
            // both queue handler paths.
            server.answer("/checkin", 400, "{\"errors\":[\"event_is_inactive\"]}");
            server.answer("/solve", 200, "{\"data\":{}}");
            TestUseCase.baseUrl = server.baseUrl();
            // Going offline first makes the following sendRequest calls queue instead of reaching
            // the network.
            setConnected(context, false);

            // Synchronized because the queue handler is called from a thread other than the test
            // thread.
            List<String> outcomes = Collections.synchronizedList(new ArrayList<>());
            // The handler lives on the shared client, so it also receives results from requests
            // queued later in this test.
            client.setQueueHandler(new OfflineQueueHandlerInterface<CoreResponse>() {
                @Override
                public void onWorkerSuccess(OfflineRequestObjectInterface request, CoreResponse response) {
                    outcomes.add("sent " + request.getRequestName() + " " + request.getParameters());
                }

                @Override
                public void onErrorResponse(OfflineRequestObjectInterface request, ErrorResponse errorResponse) {
                    outcomes.add("refused " + request.getRequestName() + " " + errorResponse.getErrors());
                }

                @Override
                public void onAuthException(OfflineRequestObjectInterface request, AuthFailedException e, ErrorResponse errorResponse) {
                }

                @Override
                public void onException(OfflineRequestObjectInterface request, ClientException e) {
                }
            });
            RecordingHandler handler = new RecordingHandler();

            client.sendRequest(TestUseCase.CHECKIN, params("waypointID", "7"), handler);
            // sendRequest returns a tag that identifies this queued entry for cancelRequest.
            String solveTag = client.sendRequest(TestUseCase.SOLVE, params("answer", "42"), handler);
            // While offline, each call reports one offline event to the caller's handler and
            // nothing else.
            assertEquals(List.of("offline", "offline"), handler.events);
            assertTrue(client.queueContains(TestUseCase.CHECKIN));
            // A parameter key lookup must match a key exactly, so waypoint does not match
            // waypointID, and it applies only to requests with the given name.
            assertTrue(client.queueContains(TestUseCase.CHECKIN, "waypointID"));
            assertFalse(client.queueContains(TestUseCase.CHECKIN, "teamName"));
            assertFalse(client.queueContains(TestUseCase.CHECKIN, "waypoint"));
            assertFalse(client.queueContains(TestUseCase.SOLVE, "waypointID"));

            // Cancelling by tag removes only the SOLVE entry and leaves CHECKIN queued.
            client.cancelRequest(solveTag);
            assertEquals(1, client.queueGetSize());
            assertFalse(client.queueContains(TestUseCase.SOLVE));

            client.clearQueue();
            assertTrue(client.queueIsEmpty());

            client.sendRequest(TestUseCase.CHECKIN, params("waypointID", "7"), handler);
            client.sendRequest(TestUseCase.SOLVE, params("answer", "42"), handler);
            assertEquals(2, client.queueGetSize());
            // Nothing reached the server while offline, including the entries later cancelled or
            // cleared.
            assertEquals(List.of(), server.received);

            // Reconnecting starts the queue without any further call from the test.
            setConnected(context, true);
            waitFor(() -> outcomes.size() == 2 && client.queueIsEmpty());
            assertEquals(List.of("/checkin waypointID=7", "/solve answer=42"), server.received);
            // The refused CHECKIN does not stop the run: SOLVE still goes out after it, and the
            // array error arrives keyed as error0.
            assertEquals(List.of("refused CHECKIN {error0=event_is_inactive}", "sent SOLVE {answer=42}"), outcomes);

            // Two callers in a row (a queued answer, a screen change) start one run, which sends the head once.
            client.stopQueue();
            // Queued while the queue is stopped, so it waits for startQueue even though the device
            // is online.
            client.sendRequest(TestUseCase.SOLVE, params("answer", "43"), handler);
            client.startQueue();
            client.startQueue();
            waitFor(() -> outcomes.size() == 3 && client.queueIsEmpty());
            // Gives a duplicate send time to reach the server before its received list is checked.
            Thread.sleep(500);
            // The answer=43 request appears exactly once after the two earlier ones.
            assertEquals(List.of("/checkin waypointID=7", "/solve answer=42", "/solve answer=43"), server.received);
        }
    }
}
