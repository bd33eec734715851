/*
 * Each test starts the quiz server and logs in, then builds a fresh event selection screen,
 * presses its scan button and hands a code to the scanner helper, which returns the scan to that
 * screen. A wrong code must leave the screen open with an error dialog and must reach the server
 * only once, counted from the paths the server received. The event's own code must finish the
 * screen and start the main screen, whose loading stores the event's waypoints and offline files.
 * The server is stopped after each test.
 */
package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.logIn;
import static com.dorvario.espotoquiz.AppTestSupport.nextStartedActivity;
import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.scanCode;
import static com.dorvario.espotoquiz.AppTestSupport.shownDialog;
import static com.dorvario.espotoquiz.AppTestSupport.visibleText;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvario.core.utils.UtilStorage;
import com.dorvario.espotoquiz.preferences.QuizListPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import quizserver.QuizServer;

/** The landing screen's event choice by a scanned code, a wrong one and the event's own, and the event's loading. */
@RunWith(RobolectricTestRunner.class)
public class EventChoiceTest {

    private QuizServer server;

    @Before
    public void logInToTheServer() throws InterruptedException {
        // Started before logging in, because logIn sends the credentials and then waits for the
        // login screen to finish.
        server = QuizServer.start();
        logIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static ActivityController<EasyEventSelection> scanOnTheLandingScreen(String code) throws InterruptedException {
        ActivityController<EasyEventSelection> landing = Robolectric.buildActivity(EasyEventSelection.class).setup();
        // The click must come first: scanCode takes the scan request this button has just started.
        landing.get().findViewById(R.id.event_scan_new).performClick();
        scanCode(landing, code);
        return landing;
    }

    @Test
    public void aWrongCodeShowsItsErrorOnTheLandingScreen() throws Exception {
        ActivityController<EasyEventSelection> landing = scanOnTheLandingScreen("no-such-event");
        waitFor(() -> shownDialog() != null);
        // Extra time after the dialog appears, so that a screen started late would still be caught
        // by the check below.
        run(500);
        assertTrue(visibleText(shownDialog().getWindow().getDecorView()).contains("event_not_found"));
        assertFalse(landing.get().isFinishing());
        // scanCode has already taken the scanner's start, so any intent here would be a screen
        // started after the scan.
        assertNull(nextStartedActivity());

        // Back on the screen later, the wrong code is not sent again.
        landing.pause().resume();
        run(500);
        // The scan itself sends one request; a resend on resume would make the count two.
        assertEquals(1, Collections.frequency(server.httpReceived(), "appuser/readnewevent"));
    }

    @Test
    public void theEventsCodeLoadsItsQuestsAndOfflineFiles() throws Exception {
        ActivityController<EasyEventSelection> landing = scanOnTheLandingScreen("event7");
        waitFor(landing.get()::isFinishing);
        // The landing screen's last started intent names the main screen; launch builds that
        // screen from the intent's class name.
        MainActivity main = AppTestSupport.<MainActivity>launch(nextStartedActivity()).get();
        waitFor(() -> main.findViewById(R.id.briefing_event_name) != null);

        assertEquals(6, QuizListPreference.INSTANCE.getAllWaypointListCount());
        File offline = new File(UtilStorage.getPrivateDir(), "teamgeist/offline/event.json");
        assertTrue(Files.readString(offline.toPath()).contains("\"id_event\":7"));
        assertTrue(new File(UtilStorage.getPrivateDir(), "teamgeist/offline/waypoints.json").isFile());
    }
}
