/*
 * Drives the app under Robolectric against a local QuizServer to check the second event's Pack &
 * Go download and its offline play. The @Before step logs in and scans the "event8" code on the
 * event selection. It then launches the activity that selection started and waits for the
 * briefing, so each test begins on the main screen of that event. @After destroys that screen and
 * stops the server. One test taps Pack & Go and polls private storage for the offline event and
 * waypoint files; the other answers a quest without a network and reads the pending count from a
 * long press on the event name.
 */
package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.dialogShows;
import static com.dorvario.espotoquiz.AppTestSupport.logIn;
import static com.dorvario.espotoquiz.AppTestSupport.loseNetwork;
import static com.dorvario.espotoquiz.AppTestSupport.nextStartedActivity;
import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.scanCode;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvario.core.utils.UtilStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import quizserver.QuizServer;

/** The second event, whose offline data is downloaded on demand (Pack & Go) and played offline. */
@RunWith(RobolectricTestRunner.class)
public class PackAndGoTest {

    private QuizServer server;
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void openTheSecondEvent() throws Exception {
        server = QuizServer.start();
        logIn();
        ActivityController<EasyEventSelection> landing = Robolectric.buildActivity(EasyEventSelection.class).setup();
        landing.get().findViewById(R.id.event_scan_new).performClick();
        // The scanned code picks the second event, and the selection screen finishes once it has
        // started the screen for it.
        scanCode(landing, "event8");
        // Waiting for the finish before calling nextStartedActivity means the intent for the main
        // screen has been recorded by then.
        waitFor(landing.get()::isFinishing);
        screen = AppTestSupport.launch(nextStartedActivity());
        main = screen.get();
        // The briefing's event name view shows that the info page is in place, so no test clicks
        // menu items before the screen is built.
        waitFor(() -> main.findViewById(R.id.briefing_event_name) != null);
    }

    @After
    public void closeTheApp() {
        screen.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void packAndGoDownloadsTheEventsOfflineData() throws Exception {
        // The file must be absent before the click, so its later appearance shows the Pack & Go
        // download wrote it.
        File offlineEvent = new File(UtilStorage.getPrivateDir(), "teamgeist/offline/event.json");
        assertFalse(offlineEvent.exists());
        View packAndGo = main.findViewById(R.id.menu_title_packandgo);
        assertEquals(View.VISIBLE, packAndGo.getVisibility());

        packAndGo.performClick();
        // waitFor polls until the download has written the file; the content check then ties it to
        // the second event's name.
        waitFor(offlineEvent::isFile);
        assertTrue(Files.readString(offlineEvent.toPath()).contains("\"evnamedt\":\"Old Town Trail\""));
        assertTrue(new File(UtilStorage.getPrivateDir(), "teamgeist/offline/waypoints.json").isFile());
    }

    @Test
    public void theEventNameCountsAnAnswerMadeOffline() throws Exception {
        // The network goes before the quest list opens, so the list, the task and the answer all
        // run without reaching the server.
        loseNetwork(server);
        main.findViewById(R.id.menu_title_quests).performClick();
        run(300);
        RecyclerView quests = main.findViewById(R.id.quizlist_recycler_view);
        // The list fills asynchronously, so the test waits for the event's two rows before tapping
        // the first one.
        waitFor(() -> quests.getChildCount() == 2);
        quests.getChildAt(0).performClick();
        run(500);
        main.findViewById(R.id.intro_btn).performClick();
        run(300);
        ((EditText) main.findViewById(R.id.task_edit_text)).setText("2");
        main.findViewById(R.id.task_solve_button).performClick();
        run(500);

        main.findViewById(R.id.menu_title_info).performClick();
        run(300);
        // The long press on the event name opens the dialog whose unsynchronized count is checked
        // below.
        main.findViewById(R.id.briefing_event_name).performLongClick();
        run(300);
        // The answer and its check-in wait in the queue.
        assertTrue(dialogShows("2 Solution trials are not synchronized"));
    }
}
