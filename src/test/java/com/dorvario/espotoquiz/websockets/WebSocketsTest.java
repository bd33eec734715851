/*
 * Runs the app's event socket (reached through WebSocketMaster.getInstance()) and its chat storage
 * against a local server on ports 18080 (HTTP) and 18081 (chat socket). Each test gets a freshly
 * logged-in SocketSession from logIn and closes it in logOut. Most tests first take a mark, an
 * index into the messages the server has received, and then count only later messages with a given
 * channel and action. The queue tests then poll getMessageCountInQueue until it reaches zero and
 * count the sends. The other team is played through callOverHttp and logInOverHttp and a raw
 * ChatConnection socket.
 */
package com.dorvario.espotoquiz.websockets;

import static com.dorvario.espotoquiz.websockets.SocketSession.BLUE_TEAM;
import static com.dorvario.espotoquiz.websockets.SocketSession.EVENT_ID;
import static com.dorvario.espotoquiz.websockets.SocketSession.RED_TEAM;
import static com.dorvario.espotoquiz.websockets.SocketSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvario.espotoquiz.controller.teamcontroller.SendTeamNameController;
import com.dorvario.espotoquiz.database.ChatDBHelper;
import com.dorvario.espotoquiz.model.TeamNameInformation;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.system.Security;
import com.dorvario.websocket.interfaces.IOnSocketMessage;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The app's event and chat sockets (WebSocketMaster and its slaves) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketsTest {

    /**
     * Shared by each test method; it is set before every test and closed after it.
     */
    private SocketSession session;

    @Before
    public void logIn() throws Exception {
        // The first test reads the register messages that this start sends, so they must come from
        // here and not from the test body.
        session = SocketSession.start();
    }

    @After
    public void logOut() throws Exception {
        session.close();
    }

    @Test
    public void theLoginRegistersTheChannelsAndAConfirmedMessageLeavesTheQueueAfterOneSend() throws Exception {
        List<String> registered = new ArrayList<>();
        // No mark is taken here, so every message since the session started is scanned, including
        // the login's registrations.
        for (JSONObject message : session.receivedMessages()) {
            if (message.optString("action").equals("register")) {
                assertEquals(SettingsPreference.getToken(), message.getString("token"));
                assertEquals(EVENT_ID, message.getInt("event"));
                registered.add(message.getString("channel"));
            }
        }
        // List equality checks order too, so the four channels must be registered exactly once
        // each and in this order.
        assertEquals(List.of("event", "quizzie", "solution", "highscore"), registered);

        // Messages the server received before this index are ignored by received(mark, ...), so
        // earlier traffic cannot be counted.
        int mark = session.mark();
        WebSocketMaster.getInstance().sendGetHighScore(String.valueOf(RED_TEAM));
        // Well before the first resend (about 7.5 s after a send).
        waitFor("queue empty", () -> !session.received(mark, "highscore", "get").isEmpty()
                && WebSocketMaster.getInstance().getMessageCountInQueue() == 0, 3000);
        // The wait needs both conditions: the get has arrived and the queue has emptied, which
        // means the server's confirm removed it. Exactly one send within the 3 s window shows that
        // no resend happened.
        List<JSONObject> sent = session.received(mark, "highscore", "get");
        assertEquals(1, sent.size());
        // The team id travels as a string under param.team_id, as sendGetHighScore was given it.
        assertEquals(String.valueOf(RED_TEAM), sent.get(0).getJSONObject("param").getString("team_id"));
    }

    @Test
    public void aMessageWhoseConfirmIsLostStaysQueuedAndIsSentAgain() throws Exception {
        int mark = session.mark();
        // Given 1, the server loses one event-socket confirm, so the next message stays
        // unconfirmed in the queue.
        session.server.loseEventConfirms(1);
        // The stand-in answers a solution notify with its confirm only.
        WebSocketMaster.getInstance().sendSolutionNotify("101");
        waitFor("first send", () -> session.received(mark, "solution", "notify").size() == 1, 3000);
        // After 2 s there is still one send and the message is still queued: an unconfirmed
        // message is neither dropped nor resent early.
        Thread.sleep(2000);
        assertEquals(1, session.received(mark, "solution", "notify").size());
        assertEquals(1, WebSocketMaster.getInstance().getMessageCountInQueue());

        // SocketClient sends the unconfirmed head again once its wait has grown past 4 s: about
        // 7.5 s after the first send.
        waitFor("resent and confirmed", () -> WebSocketMaster.getInstance().getMessageCountInQueue() == 0, 12000);
        // Exactly two sends with identical JSON show that the resend repeats the same message,
        // including its id, and the second confirm then clears it.
        List<JSONObject> sent = session.received(mark, "solution", "notify");
        assertEquals(2, sent.size());
        assertEquals(sent.get(0).toString(), sent.get(1).toString());
    }

    @Test
    public void theAppsConfirmOfAReplyDoesNotEndTheWaitForTheLostConfirmOfItsRequest() throws Exception {
        int mark = session.mark();
        session.server.loseEventConfirms(1);
        // The stand-in answers a highscore request with its reply, which the app confirms.
        WebSocketMaster.getInstance().sendGetHighScore(String.valueOf(RED_TEAM));
        // optString gives "" for a missing key, so only messages with system "confirm" match; such
        // a confirm shows the reply reached the app.
        waitFor("reply confirmed", () -> session.receivedMessages().stream().skip(mark)
                .anyMatch(m -> m.optString("system").equals("confirm")), 3000);
        Thread.sleep(2000);
        // Still one get after the app's confirm, so that confirm did not empty the queue; the
        // entry is cleared only after the request itself is resent and confirmed.
        assertEquals(1, session.received(mark, "highscore", "get").size());

        waitFor("resent and confirmed", () -> WebSocketMaster.getInstance().getMessageCountInQueue() == 0, 12000);
        assertEquals(2, session.received(mark, "highscore", "get").size());
    }

    @Test
    public void aTeamRenamedThroughTheAppIsPushedToARegisteredListenerAndConfirmed() throws Exception {
        // The listener adds messages on the socket's thread while find iterates them on the test
        // thread, so a copy-on-write list avoids concurrent-modification failures.
        List<JSONObject> heard = new CopyOnWriteArrayList<>();
        IOnSocketMessage listener = heard::add;
        WebSocketMaster.getInstance().registerWebSocketMessageListener(listener);
        // The master is a single instance used by every test, so a listener left registered would
        // keep collecting messages in later tests; finally removes it even when an assertion
        // fails.
        try {
            TeamNameInformation name = new TeamNameInformation();
            name.teamname = "Red Herrings";
            name.want_to_change = TeamNameInformation.ANSWER_YES;
            // The rename goes through the app's own controller; the test then waits for the
            // server's team/update push on the socket.
            new SendTeamNameController(session.screen, name).execute();

            // A one-slot array lets the lambda keep the matched message, because locals captured
            // by a lambda must be effectively final.
            JSONObject[] push = new JSONObject[1];
            waitFor("team update pushed", () -> (push[0] = find(heard, "team", "update")) != null, 10000);
            // The push carries the team as the first element of message.team.
            JSONObject team = push[0].getJSONObject("message").getJSONArray("team").getJSONObject(0);
            assertEquals(RED_TEAM, team.getInt("id_team"));
            assertEquals("Red Herrings", team.getString("name"));

            // The app's confirm must carry the same id as the push, so that id is matched, not
            // just any confirm.
            String pushId = push[0].getString("id");
            waitFor("push confirmed", () -> session.receivedMessages().stream().anyMatch(m ->
                    m.optString("system").equals("confirm") && m.optString("id").equals(pushId)), 3000);
        } finally {
            WebSocketMaster.getInstance().unregisterWebSocketMessageListener(listener);
        }
    }

    @Test
    public void aChatMessageOfTheOtherTeamIsStoredInTheChatDatabase() throws Exception {
        // The second team's token, which the chat socket puts in every message it sends.
        String blueToken = logInOverHttp("blue@team.example");
        ChatConnection blue = new ChatConnection(blueToken);
        // connectBlocking returns false if the socket is not open within 5 s, which fails the test
        // before anything is sent.
        assertTrue(blue.connectBlocking(5, TimeUnit.SECONDS));
        try {
            blue.sendTyped("online", new JSONObject().put("online", true).put("info", true));
            blue.sendTyped("chat_create", new JSONObject()
                    .put("team_ids", new JSONArray().put(RED_TEAM)).put("chatname", "Harbour talk"));
            JSONObject[] room = new JSONObject[1];
            // The server answers chat_create on the creating socket; its message.chattoken names
            // the room that the chat message and the database lookup both use.
            waitFor("room created", () -> (room[0] = blue.find("chat_create")) != null, 5000);
            String chatToken = room[0].getJSONObject("message").getString("chattoken");

            // The message token is the sender's token plus the current milliseconds, so it differs
            // on every run.
            blue.sendTyped("chat", new JSONObject()
                    .put("messagetoken", blueToken + "_" + System.currentTimeMillis())
                    .put("chattoken", chatToken).put("text", "Ahoy, Red Foxes!")
                    .put("from", BLUE_TEAM).put("time", 0));

            // Polled because the app stores the message asynchronously; exactly one row is
            // required, so a duplicate store would also fail.
            waitFor("message stored", () -> storedRows(chatToken).size() == 1, 10000);
            JSONObject row = storedRows(chatToken).get(0);
            assertEquals("Ahoy, Red Foxes!", row.getString("message"));
            assertEquals(BLUE_TEAM, row.getInt("sender"));
            // The message was sent with time 0, so a positive timeserver shows the stored value is
            // not the sender's time field.
            assertTrue("server time stored", row.getLong("timeserver") > 0);
        } finally {
            // Closed in finally so the second team's socket does not outlive the test.
            blue.closeBlocking();
        }
    }

    /**
     * Returns the first message in list order with both the channel and the action, or null;
     * optString yields "" for absent keys, so messages without them never match a non-empty name.
     */
    private static JSONObject find(List<JSONObject> messages, String channel, String action) {
        for (JSONObject message : messages) {
            if (channel.equals(message.optString("channel")) && action.equals(message.optString("action"))) {
                return message;
            }
        }
        return null;
    }

    /** The rows the app's chat database holds for the room, as JSON objects of their columns. */
    private List<JSONObject> storedRows(String chatToken) {
        // A new helper and cursor are opened on every call, so each poll by waitFor reads the
        // database afresh, and both are closed before returning.
        List<JSONObject> rows = new ArrayList<>();
        ChatDBHelper helper = new ChatDBHelper(session.screen);
        try (SQLiteDatabase db = helper.getReadableDatabase();
             Cursor cursor = helper.getEntriesForChatroom(db, EVENT_ID, chatToken)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                row.put("message", cursor.getString(cursor.getColumnIndexOrThrow(ChatDBHelper.COLUMN_MESSAGE)));
                row.put("sender", cursor.getInt(cursor.getColumnIndexOrThrow(ChatDBHelper.COLUMN_FROM)));
                row.put("timeserver", cursor.getLong(cursor.getColumnIndexOrThrow(ChatDBHelper.COLUMN_TIME_SERVER)));
                rows.add(row);
            }
        } catch (org.json.JSONException e) {
            // JSONObject.put declares a checked JSONException; rethrowing it as an AssertionError
            // lets callers such as the waitFor lambda call this without handling it.
            throw new AssertionError(e);
        } finally {
            helper.close();
        }
        return rows;
    }

    /** The other team's login, the request the app's login screen makes; returns its token. */
    static String logInOverHttp(String email) throws Exception {
        String form = "email=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
                + "&password=" + Security.hash("quizpass" + email, "SHA-1") + "&eventId=0";
        // The token is read from the answer's data object; a missing key throws.
        return callOverHttp("appuser/login", form).getString("token");
    }

    /** A request to the stand-in's HTTP API in the app's form, e.g. another team's; returns the answer's data. */
    static JSONObject callOverHttp(String useCase, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:18080/api/" + useCase + "/gametype/2/").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 fails here, before the body is read.
            assertEquals(200, connection.getResponseCode());
            String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // The answer's payload is under "data"; a missing data object throws JSONException.
            return new JSONObject(body).getJSONObject("data");
        } finally {
            // Disconnected in finally, so a failed assertion does not leave the connection open.
            connection.disconnect();
        }
    }

    /** The other team's chat socket, speaking the message forms ChatSlave speaks. */
    static final class ChatConnection extends WebSocketClient {
        private final String token;
        /**
         * Written by the socket's thread in onMessage and read by the test thread in find, hence
         * the copy-on-write list.
         */
        final List<JSONObject> received = new CopyOnWriteArrayList<>();

        ChatConnection(String token) {
            super(URI.create("ws://localhost:18081/chat"));
            this.token = token;
        }

        void sendTyped(String type, JSONObject message) throws org.json.JSONException {
            // Every chat message goes in one envelope: the token, the event id, the type and the
            // type-specific message object.
            send(new JSONObject().put("token", token).put("event", EVENT_ID).put("type", type)
                    .put("message", message).toString());
        }

        /**
         * Returns the first received message of the type, or null until one has arrived; callers
         * poll it through waitFor.
         */
        JSONObject find(String type) {
            for (JSONObject message : received) {
                if (type.equals(message.optString("type"))) {
                    return message;
                }
            }
            return null;
        }

        /**
         * Opening, closing and errors are ignored, so a failure shows up only as connectBlocking
         * returning false or a waitFor timing out.
         */
        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String text) {
            try {
                // Each incoming text must be a JSON object; any other text raises an
                // AssertionError on the socket's thread, not the test's.
                received.add(new JSONObject(text));
            } catch (org.json.JSONException e) {
                throw new AssertionError(text, e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
