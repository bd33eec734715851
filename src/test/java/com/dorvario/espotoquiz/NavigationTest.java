/*
 * Before each test the quiz server is started, the user logs in and picks the main event, and the
 * main screen is opened through Splash. The test walks a table of drawer entry view, expected
 * screen value and expected fragment class. It opens each entry, presses back and expects the
 * briefing again. It then checks that back from a screen opened over another returns to that
 * screen, and that back on the briefing leads to the exit dialog. The server is stopped after the
 * test.
 */
package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.chooseMainEvent;
import static com.dorvario.espotoquiz.AppTestSupport.dialogWith;
import static com.dorvario.espotoquiz.AppTestSupport.logIn;
import static com.dorvario.espotoquiz.AppTestSupport.openMainScreen;
import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.dorvario.espotoquiz.enums.FragmentEnum;
import com.dorvario.espotoquiz.fragments.BriefingFragment;
import com.dorvario.espotoquiz.fragments.ChatFragment;
import com.dorvario.espotoquiz.fragments.EventsFragment;
import com.dorvario.espotoquiz.fragments.HighscoreFragment;
import com.dorvario.espotoquiz.fragments.OPCallFragment;
import com.dorvario.espotoquiz.fragments.ProfileFragment;
import com.dorvario.espotoquiz.fragments.QuizListFragment;
import com.dorvario.espotoquiz.fragments.SettingsFragment;
import com.dorvario.espotoquiz.fragments.statistics.StatisticSingleTeamFragment;
import com.dorvario.espotoquiz.system.FragmentsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quizserver.QuizServer;

/** The drawer's entries and the back key on the main screen, up to the exit. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private QuizServer server;
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        server = QuizServer.start();
        logIn();
        chooseMainEvent();
        main = openMainScreen().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Gives the fragment transaction 300 ms to run, then checks both the fragment in the
     * container, by class, and the app's own current-screen value. A failure message names the
     * expected value and the fragment that was found.
     */
    private void assertShows(FragmentEnum screen, Class<? extends Fragment> type) throws InterruptedException {
        run(300);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(screen + " shows " + shown, type.isInstance(shown));
        assertEquals(screen, FragmentsUtil.getCurrentFragmentEnum());
    }

    /**
     * Drawer entries are views in the activity's layout, so a click on the view found by id opens
     * the screen.
     */
    private void open(int entry, FragmentEnum screen, Class<? extends Fragment> type) throws InterruptedException {
        main.findViewById(entry).performClick();
        assertShows(screen, type);
    }

    @Test
    public void eachDrawerEntryShowsItsScreenAndBackReturnsToThePreviousOne() throws InterruptedException {
        // Each row holds an id, a screen value and a fragment class as Object; the call below
        // casts them back.
        Object[][] entries = {
                {R.id.menu_title_quests, FragmentEnum.QUIZZIES, QuizListFragment.class},
                {R.id.menu_title_my_statistic, FragmentEnum.STATISTIC_OWN, StatisticSingleTeamFragment.class},
                {R.id.menu_title_leaderboard, FragmentEnum.HIGHSCORE, HighscoreFragment.class},
                {R.id.menu_title_opcall, FragmentEnum.OPCALL, OPCallFragment.class},
                {R.id.menu_title_chat, FragmentEnum.CHAT, ChatFragment.class},
                {R.id.menu_title_events, FragmentEnum.EVENTS, EventsFragment.class},
                {R.id.menu_title_profile, FragmentEnum.PROFILE, ProfileFragment.class},
                {R.id.menu_title_imprint, FragmentEnum.IMPRINT, Imprint.class},
                {R.id.menu_title_settings, FragmentEnum.SETTINGS, SettingsFragment.class},
                {R.id.menu_title_info, FragmentEnum.INFO, BriefingFragment.class},
        };
        for (Object[] entry : entries) {
            open((Integer) entry[0], (FragmentEnum) entry[1], (Class<? extends Fragment>) entry[2]);
            main.onBackPressed();
            // INFO opens the briefing itself and is the last row, so no return to the briefing is
            // checked for it.
            if (entry[1] != FragmentEnum.INFO) {
                assertShows(FragmentEnum.INFO, BriefingFragment.class);
            }
        }

        // A screen opened from another returns there, not to the briefing.
        open(R.id.menu_title_quests, FragmentEnum.QUIZZIES, QuizListFragment.class);
        // Settings is opened while the quests list is shown, so back must return to the quests
        // list.
        open(R.id.menu_title_settings, FragmentEnum.SETTINGS, SettingsFragment.class);
        main.onBackPressed();
        assertShows(FragmentEnum.QUIZZIES, QuizListFragment.class);

        // Back on the briefing asks to exit; Yes finishes the screen (its onDestroy ends the process).
        main.onBackPressed();
        assertShows(FragmentEnum.INFO, BriefingFragment.class);
        main.onBackPressed();
        // Found by its message among the showing dialogs instead of being taken as the latest one.
        AlertDialog exit = (AlertDialog) dialogWith(main.getString(R.string.dialog_exit_message));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes must finish the main screen; waitFor fails if the screen keeps running.
        waitFor(main::isFinishing);
    }
}
