/*
 * Sends a solve for one text answer through RequestClient and checks that the offline queue
 * delivers it later. The app's OfflineQueueHandler must then announce it as a solution notify on
 * the event's websocket. SocketSession provides the event, the socket and the screen used as
 * context, and try-with-resources closes it. The mark taken before sending is passed to received,
 * tying the checks to messages after the request. The test Handler records each callback by name,
 * so the queued path shows as a single "offline" entry. The notify and the empty queue are each
 * awaited for up to 10 seconds.
 */
package com.dorvario.espotoquiz.client;

import static com.dorvario.espotoquiz.websockets.SocketSession.EVENT_ID;
import static com.dorvario.espotoquiz.websockets.SocketSession.waitFor;
import static org.junit.Assert.assertEquals;

import com.dorvario.client.RequestClient;
import com.dorvario.client.exceptions.AuthFailedException;
import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.interfaces.ResponseHandler;
import com.dorvario.client.responses.CoreResponse;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.websockets.SocketSession;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's OfflineQueueHandler, installed by the application, after the offline queue has sent a solve. */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueHandlerTest {

    @Test
    public void aQueuedSolveSentByTheQueueIsNotifiedOnTheEventSocket() throws Exception {
        try (SocketSession session = SocketSession.start()) {
            // The fields a solve controller sends for one text answer (SolveRequestParamsHolder and
            // the general fields AbstractServerRequestController adds).
            HashMap<String, String> params = new HashMap<>();
            // The token comes from the stored login, and the notify must carry the same one.
            params.put("token", SettingsPreference.getToken());
            params.put("eventId", String.valueOf(EVENT_ID));
            params.put("appId", DorvarioCoreApplication.APP_IDENTIFIER);
            params.put("appVersion", DorvarioCoreApplication.APP_VERSION);
            params.put("platform", "Android");
            params.put("lang", "en");
            params.put("waypointID", "101");
            // The date is the current server time as text from EventPreference, taking the
            // session's screen as its context.
            params.put("date", EventPreference.INSTANCE.getCurrentServerTimeAsString(session.screen));
            // One answer word is sent, and lsgwort holds its text.
            params.put("lsgwortCount", "1");
            params.put("lsgwort", "1887");
            Handler handler = new Handler();
            int mark = session.mark();

            RequestClient.INSTANCE.sendRequest(UseCase.SOLVE_WP, params, handler);
            // Only onOfflineException ran during sendRequest; no success, error or exception
            // callback fired at once.
            assertEquals("queued, not sent at once", List.of("offline"), handler.events);

            waitFor("solution notify", () -> !session.received(mark, "solution", "notify").isEmpty(), 10000);
            // The queue must also be empty afterwards, so the sent solve has left it.
            waitFor("queue empty", RequestClient.INSTANCE::queueIsEmpty, 10000);
            List<JSONObject> notifies = session.received(mark, "solution", "notify");
            // Exactly one notify: a single queued solve is announced once.
            assertEquals(1, notifies.size());
            // The request's waypointID comes back in the notify's param as eventwaypoint_id, with
            // the token and the event id at the top level.
            assertEquals("101", notifies.get(0).getJSONObject("param").getString("eventwaypoint_id"));
            assertEquals(SettingsPreference.getToken(), notifies.get(0).getString("token"));
            assertEquals(EVENT_ID, notifies.get(0).getInt("event"));
        }
    }

    /** The caller's handler; for a lazy use case it hears only that the request was queued. */
    private static final class Handler implements ResponseHandler<CoreResponse> {
        /**
         * CopyOnWriteArrayList lets callbacks add from any thread while the test reads the list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        /**
         * No progress display, no file to upload and no worker-only handling, so the request goes
         * through the plain path.
         */
        @Override public boolean getShowProgress() { return false; }
        @Override public String getPathOfFileToUpload() { return ""; }
        @Override public boolean getDoWorkerResponseOnly() { return false; }
        @Override public CoreResponse createResponse(JsonObject json) { return new CoreResponse(json); }
        @Override public void onSuccess(CoreResponse response) { events.add("success"); }
        @Override public void onWorkerSuccess(CoreResponse response) { events.add("worker"); }
        @Override public void onErrorResponse(ErrorResponse errorResponse) { events.add("error"); }
        @Override public void onAuthException(AuthFailedException e, ErrorResponse errorResponse) { events.add("auth"); }
        @Override public void onException(ClientException e) { events.add("exception"); }

        @Override
        public boolean onOfflineException(OfflineException e) {
            events.add("offline");
            return false;
        }
    }
}
