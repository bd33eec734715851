/*
 * Before each test the quiz server is started, the user logs in and picks the main event, and the
 * main screen is built and waited on until its briefing appears. After each test the screen is
 * destroyed and the server is stopped. One test reads the briefing's fields and follows its button
 * to the quests list. The other opens the Events screen, presses the toolbar's QR item and scans
 * an unknown code, then expects an error dialog and no change of screen.
 */
package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.chooseMainEvent;
import static com.dorvario.espotoquiz.AppTestSupport.dialogShows;
import static com.dorvario.espotoquiz.AppTestSupport.logIn;
import static com.dorvario.espotoquiz.AppTestSupport.nextStartedActivity;
import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.scanCode;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.dorvario.espotoquiz.enums.FragmentEnum;
import com.dorvario.espotoquiz.fragments.EventsFragment;
import com.dorvario.espotoquiz.fragments.QuizListFragment;
import com.dorvario.espotoquiz.system.FragmentsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import quizserver.QuizServer;

/** The main event's briefing, and a wrong code scanned on the drawer's Events screen. */
@RunWith(RobolectricTestRunner.class)
public class MainEventScreenTest {

    private QuizServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void openTheMainEvent() throws InterruptedException {
        server = QuizServer.start();
        logIn();
        chooseMainEvent();
        // Built directly, unlike openMainScreen, which starts at Splash and follows the intent it
        // starts.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> main.get().findViewById(R.id.briefing_event_name) != null);
    }

    @After
    public void closeTheApp() {
        main.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void theBriefingShowsTheEventAndLeadsToItsTasks() throws InterruptedException {
        MainActivity screen = main.get();
        assertEquals("Harbour Quiz", ((TextView) screen.findViewById(R.id.briefing_event_name)).getText().toString());
        // Start and end are shown as day.month.year, with the time on a second line.
        assertEquals("01.01.2020\n00:00", ((TextView) screen.findViewById(R.id.briefing_event_start)).getText().toString());
        assertEquals("31.12.2099\n23:59", ((TextView) screen.findViewById(R.id.briefing_event_end)).getText().toString());
        WebView description = screen.findViewById(R.id.briefing_webview);
        // The shadow records the last loadDataWithBaseURL call; its HTML data is checked for the
        // event's description.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Welcome to the harbour quiz."));

        screen.findViewById(R.id.button_quests).performClick();
        run(300);
        // The app's own record of the current screen and the fragment manager's container must
        // agree.
        assertEquals(FragmentEnum.QUIZZIES, FragmentsUtil.getCurrentFragmentEnum());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof QuizListFragment);
    }

    @Test
    public void aWrongCodeShowsItsErrorOnTheEventsScreen() throws InterruptedException {
        main.get().findViewById(R.id.menu_title_events).performClick();
        run(300);
        // The toolbar's QR item starts the scan request that scanCode then takes.
        shadowOf(main.get()).clickMenuItem(R.id.action_qr);
        scanCode(main, "no-such-event");
        // Waits for the error text among the shown dialogs, then allows time for any screen change
        // to appear.
        waitFor(() -> dialogShows("event_not_found"));
        run(500);
        assertNull(nextStartedActivity());
        assertEquals(FragmentEnum.EVENTS, FragmentsUtil.getCurrentFragmentEnum());
        // The error leaves the Events screen in place instead of switching to another screen.
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof EventsFragment);
    }
}
