package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.chooseMainEvent;
import static com.dorvario.espotoquiz.AppTestSupport.logIn;
import static com.dorvario.espotoquiz.AppTestSupport.nextStartedActivity;
import static com.dorvario.espotoquiz.AppTestSupport.openMainScreen;
import static com.dorvario.espotoquiz.AppTestSupport.visibleText;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import quizserver.QuizServer;

/**
 * The start without a network, with a stored login and event, from Splash and from the event
 * selection: the main screen with the stored event.
 */
@RunWith(RobolectricTestRunner.class)
public class StartOfflineTest {

    @Test
    public void theSplashAndTheEventSelectionOpenTheStoredEvent() throws Exception {
        QuizServer server = QuizServer.start();
        try {
            logIn();
            chooseMainEvent();
        } finally {
            // The device loses its network: no connection reported, and the server out of reach.
            AppTestSupport.loseNetwork(server);
        }

        ActivityController<MainActivity> started = openMainScreen();
        assertTrue(visibleText(started.get().findViewById(R.id.fragment_container)).contains("Harbour Quiz"));
        // The first main screen is destroyed before the second start through the event selection.
        started.pause().stop().destroy();

        // The player continues with the main event on the event selection, still offline.
        EasyEventSelection selection = Robolectric.buildActivity(EasyEventSelection.class).setup().get();
        selection.findViewById(R.id.event_continue).performClick();
        // The selection finishes and starts the main screen, which Robolectric does not launch
        // itself.
        waitFor(selection::isFinishing);
        MainActivity main = AppTestSupport.<MainActivity>launch(nextStartedActivity()).get();
        // The briefing's event name view marks the stored event as shown without the server.
        waitFor(() -> main.findViewById(R.id.briefing_event_name) != null);
        assertTrue(visibleText(main.findViewById(R.id.fragment_container)).contains("Harbour Quiz"));
    }
}
