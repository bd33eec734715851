/*
 * One test logs in, picks the main event and opens the main screen, then taps the second row of
 * the Events list, which starts a new main screen. The old screen is destroyed before the new one
 * is launched, and the new one must show the switch dialog and the other event's name. Then the
 * server is stopped and the connection is reported down, and the Events list opened again must
 * still show both events. The server is stopped in finally, so a failed assertion does not leave
 * it running.
 */
package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.chooseMainEvent;
import static com.dorvario.espotoquiz.AppTestSupport.dialogShows;
import static com.dorvario.espotoquiz.AppTestSupport.logIn;
import static com.dorvario.espotoquiz.AppTestSupport.loseNetwork;
import static com.dorvario.espotoquiz.AppTestSupport.nextStartedActivity;
import static com.dorvario.espotoquiz.AppTestSupport.openMainScreen;
import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.visibleText;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvario.espotoquiz.websockets.WebSocketMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import quizserver.QuizServer;

/** The drawer's Events screen: both events, the switch to the other one, and the list without a network. */
@RunWith(RobolectricTestRunner.class)
public class EventSwitchTest {

    /**
     * Opens the drawer's Events entry and waits until the list holds two row views, one for each
     * event.
     */
    private static ListView openEvents(MainActivity screen) throws InterruptedException {
        screen.findViewById(R.id.menu_title_events).performClick();
        run(300);
        ListView list = screen.findViewById(R.id.events_listview);
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    @Test
    public void theOtherEventIsLoadedAndTheListStaysOffline() throws Exception {
        QuizServer server = QuizServer.start();
        try {
            logIn();
            chooseMainEvent();
            ActivityController<MainActivity> main = openMainScreen();
            ListView list = openEvents(main.get());
            assertTrue(visibleText(list).contains("Harbour Quiz"));
            // Once the event socket has sent what the start queued, nothing unsent is left to lose.
            waitFor(() -> WebSocketMaster.getInstance().getTotalMessageCountInQueue() == 0);
            // The row at index 1; the name checked on the switched screen shows that it is Old
            // Town Trail.
            list.getChildAt(1).performClick();
            Intent restart = nextStartedActivity();
            // Ends the old screen so that only the switched one is alive while it loads.
            main.pause().stop().destroy();
            MainActivity switched = AppTestSupport.<MainActivity>launch(restart).get();
            waitFor(() -> dialogShows(switched.getString(R.string.event_changed)));
            assertEquals("Old Town Trail", ((TextView) switched.findViewById(R.id.briefing_event_name)).getText().toString());

            // Without a network (no connection, no server) the list shown before is still there.
            loseNetwork(server);
            // Waits for the same two rows, now with no server to load them from.
            String shown = visibleText(openEvents(switched));
            assertTrue(shown.contains("Harbour Quiz") && shown.contains("Old Town Trail"));
        } finally {
            server.stop();
        }
    }
}
