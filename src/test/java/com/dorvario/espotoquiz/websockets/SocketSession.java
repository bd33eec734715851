package com.dorvario.espotoquiz.websockets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dorvario.client.RequestClient;
import com.dorvario.espotoquiz.AppTestSupport;
import com.dorvario.espotoquiz.EasyEventSelection;
import com.dorvario.espotoquiz.MainActivity;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.Splash;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.preferences.WSClientQueuePreference;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import quizserver.QuizServer;

/**
 * The app against a freshly started stand-in, brought where MainActivity brings it after start:
 * a team logged in on the login screen, the main event checked in on the event screen, the offline
 * queue started and WebSocketMaster logged in with the stored token and event. close() logs the sockets out,
 * disconnects them and stops the stand-in.
 */
public final class SocketSession implements AutoCloseable {

    /**
     * Ids the tests expect in the app's messages and in database rows. They must agree with the
     * server's data for the red and blue logins.
     */
    public static final int EVENT_ID = 7;
    public static final int RED_TEAM = 3;
    public static final int BLUE_TEAM = 4;

    public final QuizServer server;
    /** The screen that stays the app's current activity during the test. */
    public final Activity screen;
    /** The main screen's controller when the app was started from Splash (openMainScreen), else null. */
    public final ActivityController<MainActivity> main;

    private SocketSession(QuizServer server, Activity screen, ActivityController<MainActivity> main) {
        this.server = server;
        this.screen = screen;
        this.main = main;
    }

    /** Logs in the red team and waits until its event socket login is confirmed. */
    public static SocketSession start() throws InterruptedException {
        // Started first, so any failure before the session exists can stop it here. After that,
        // close() is in charge of stopping it.
        QuizServer server = QuizServer.start();
        SocketSession session;
        try {
            // Messages left unsent by an earlier test's app would go out with a stale token first.
            WSClientQueuePreference.getInstance().clear(RuntimeEnvironment.getApplication());

            AppTestSupport.logIn();
            EasyEventSelection selection = AppTestSupport.chooseMainEvent();
            session = new SocketSession(server, selection, null);
        } catch (RuntimeException | Error | InterruptedException e) {
            server.stop();
            throw e;
        }
        // From here the session exists, so a failure runs the full close(): logout, disconnect,
        // queue clearing and server stop.
        try {
            // As MainActivity.doAfterAppStart: the login stopped the offline queue for the new player.
            RequestClient.INSTANCE.startQueue();
            WebSocketMaster.getInstance().login(SettingsPreference.getToken(), SettingsPreference.getSelectedEvent(),
                    EventPreference.INSTANCE.getEventResponse() != null);
            // The login's last message asks for the team list; then wait for the traffic to settle.
            // The socket client waits 0.5, 2.5, 4.5 s ... between passes while it gets no answer.
            waitFor("event socket login", () -> !session.received(0, "team", "get").isEmpty()
                    && WebSocketMaster.getInstance().getTotalMessageCountInQueue() == 0, 20000);
            long[] seen = {-1, 0}; // the count last seen, and since when
            // Quiet means the received count is unchanged and the app's queue is empty for 300 ms
            // in a row. Any new or still pending message restarts the 300 ms. seen[0] starts at
            // -1, so the first pass always sets the start time; otherwise the time since 0 would
            // count as quiet at once.
            waitFor("quiet event socket", () -> {
                int now = session.mark();
                if (now != seen[0] || WebSocketMaster.getInstance().getTotalMessageCountInQueue() != 0) {
                    seen[0] = now;
                    seen[1] = System.currentTimeMillis();
                }
                return System.currentTimeMillis() - seen[1] >= 300;
            }, 10000);
            return session;
        } catch (RuntimeException | Error | InterruptedException e) {
            session.close();
            throw e;
        }
    }

    /**
     * Starts the stand-in, lets other devices play on it, then starts the app from Splash as the
     * red team (login, main event) up to the main screen's briefing, which stays the screen. Works
     * for each test of a class, as for a new start of the app in the same process.
     */
    public static SocketSession openMainScreen(Play others) throws Exception {
        // Started before others.run(), because the other devices' requests go to it.
        QuizServer server = QuizServer.start();
        try {
            others.run();
            AppTestSupport.logIn();
            AppTestSupport.chooseMainEvent();
            ActivityController<MainActivity> main = AppTestSupport.openMainScreen();
            // The team is known once the drawer header names it; the player acts from then on.
            TextView team = main.get().findViewById(R.id.drawer_header_team_name);
            AppTestSupport.waitFor(() -> team.getText().toString().equals("Red Foxes"));
            return new SocketSession(server, main.get(), main);
        } catch (Exception | Error e) {
            server.stop();
            throw e;
        }
    }

    /** What other devices do on the stand-in before the app starts. */
    public interface Play {
        void run() throws Exception;
    }

    /** The number of texts the stand-in's event socket has received so far. */
    public int mark() {
        // A mark is an index into the received texts. Pass it to received() to see only messages
        // that came later.
        return server.eventSocketReceived().size();
    }

    /** The messages of the given channel and action the stand-in's event socket has received after the mark. */
    public List<JSONObject> received(int mark, String channel, String action) {
        List<JSONObject> all = receivedMessages();
        List<JSONObject> found = new ArrayList<>();
        // 0 means all messages. A mark beyond the current count makes subList throw
        // IndexOutOfBoundsException.
        for (JSONObject message : all.subList(mark, all.size())) {
            if (channel.equals(message.optString("channel")) && action.equals(message.optString("action"))) {
                found.add(message);
            }
        }
        return found;
    }

    /** Everything the stand-in's event socket has received so far, in order. */
    public List<JSONObject> receivedMessages() {
        List<JSONObject> messages = new ArrayList<>();
        // All texts are parsed again on every call, so each polling call gets a fresh list.
        for (String text : server.eventSocketReceived()) {
            try {
                messages.add(new JSONObject(text));
            } catch (JSONException e) {
                throw new AssertionError("the app sent no JSON object: " + text, e);
            }
        }
        return messages;
    }

    /** Lets the main looper and the app's threads run until the condition holds; fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        if (!poll(condition, timeoutMillis)) {
            throw new AssertionError("not within " + timeoutMillis + " ms: " + what);
        }
    }

    private static boolean poll(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The condition is checked again after every idle and before the deadline test, so a
        // result that lands just at the deadline still counts.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            // The paused main looper runs posted tasks only when idled. This advances its clock by
            // 50 ms per pass, while the sleep gives the socket and queue threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return true;
    }

    /** Closes the main screen if opened, logs out as the app does on an event change, lets the logout go out, then disconnects and stops the stand-in. */
    @Override
    public void close() throws InterruptedException {
        WebSocketMaster master = WebSocketMaster.getInstance();
        try {
            if (main != null) { // the user leaves the main screen, so a later start makes its own
                main.pause().stop().destroy();
            }
            // The logout is only queued here, so it needs the wait below to go out before the
            // disconnect.
            master.logout(SettingsPreference.getToken(), SettingsPreference.getSelectedEvent());
            // A send loop may still sleep up to 6.5 s after a resend before it sends the logout.
            poll(() -> master.getTotalMessageCountInQueue() == 0 && RequestClient.INSTANCE.queueIsEmpty(), 15000);
        } finally {
            // This runs even if the logout throws, so the next session's start finds no queued
            // messages and no server left running.
            master.disconnect();
            WSClientQueuePreference.getInstance().clear(RuntimeEnvironment.getApplication());
            RequestClient.INSTANCE.clearQueue();
            server.stop();
        }
    }
}
