/*
 * Exercises the red team's quests on the main event through the quest list against a local
 * QuizServer. @Before logs in, opens the main screen and taps the quest menu; @After destroys the
 * screen and stops the server. Helpers read the row titles, open a row by title, confirm the timed
 * notice, type and submit answers, read the status stamp, tap choices and count requests by path
 * on the server. The tests cover sorting, a text answer after one wrong try, multiple choice, a
 * vote over the limit, photo and video uploads through the camera app, the image viewer and a
 * timed quest running out.
 */
package com.dorvario.espotoquiz.quests;

import static com.dorvario.espotoquiz.AppTestSupport.chooseMainEvent;
import static com.dorvario.espotoquiz.AppTestSupport.logIn;
import static com.dorvario.espotoquiz.AppTestSupport.openMainScreen;
import static com.dorvario.espotoquiz.AppTestSupport.playDevice;
import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.setOnline;
import static com.dorvario.espotoquiz.AppTestSupport.takeWithCameraApp;
import static com.dorvario.espotoquiz.AppTestSupport.visibleText;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvario.espotoquiz.MainActivity;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.enums.FragmentEnum;
import com.dorvario.espotoquiz.system.FragmentsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import quizserver.QuizServer;

/** The quest jobs of the red team on the main event, from the drawer's quest list; a tall screen shows all six. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class QuestTest {

    /**
     * Team id passed to the server's quest status lookups.
     */
    private static final int RED_TEAM = 3;

    private QuizServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openQuestList() throws Exception {
        server = QuizServer.start();
        playDevice();
        logIn();
        chooseMainEvent();
        controller = openMainScreen();
        main = controller.get();
        main.findViewById(R.id.menu_title_quests).performClick();
        run(500);
    }

    /** The screen ends, so the next test's screen can take the app's fragments. */
    @After
    public void stopServer() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Reads only the row views attached to the list; the h1600dp qualifier is what lets all six
     * attach.
     */
    private List<String> questNames() {
        RecyclerView list = main.findViewById(R.id.quizlist_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.quiz_list_item_title)).getText().toString());
        }
        return names;
    }

    /** Taps the quest's row in the list. */
    private void openQuest(String name) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.quizlist_recycler_view);
        // indexOf gives the child index of the row, which matches the list position because every
        // row is attached.
        int row = questNames().indexOf(name);
        // Fails with the list's current titles, so a missing quest shows what was there.
        if (row < 0) {
            fail("no quest " + name + " in " + questNames());
        }
        list.getChildAt(row).performClick();
        run(1000);
    }

    /** OK on the timed quest's notice, which opens its task. */
    private void acceptTimeLimit() throws InterruptedException {
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // Only the start of the message is checked; the rest may vary.
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("This task has a time limit of 1 minute."));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(500);
    }

    private void answer(String text) throws InterruptedException {
        ((TextView) main.findViewById(R.id.task_edit_text)).setText(text);
        main.findViewById(R.id.task_solve_button).performClick();
        run(1500);
    }

    /** The quest screen's status stamp. */
    private String status() {
        TextView stamp = main.findViewById(R.id.quiz_status);
        // A hidden stamp reads as an empty string, so an unsolved quest never matches "Solved".
        return stamp.getVisibility() == View.VISIBLE ? stamp.getText().toString() : "";
    }

    private void tapChoice(int position) {
        RecyclerView choices = main.findViewById(R.id.task_multiple_choice);
        choices.getChildAt(position).performClick();
    }

    private void backToList() throws InterruptedException {
        main.onBackPressed();
        run(500);
    }

    private int received(String path) {
        // Counts every entry of the path in the server's request log, so duplicate sends show up
        // as counts above one.
        return Collections.frequency(server.httpReceived(), path);
    }

    @Test
    public void theListShowsAllQuestsAndSortingByNameTwiceReversesIt() throws InterruptedException {
        // The first order is the server's; one sort by name gives ascending order and a second
        // gives the reverse.
        assertEquals(List.of("Lighthouse", "Harbour birds", "Finish snack", "Team photo", "Sea shanty", "Harbour master"), questNames());
        List<String> sorted = new ArrayList<>(questNames());
        Collections.sort(sorted);

        shadowOf(main).clickMenuItem(R.id.action_sort_by_name);
        run(300);
        assertEquals(sorted, questNames());
        shadowOf(main).clickMenuItem(R.id.action_sort_by_name);
        run(300);
        Collections.reverse(sorted);
        assertEquals(sorted, questNames());
    }

    @Test
    public void aWrongTextAnswerCostsATryAndTheRightOneSolvesEachSentOnce() throws InterruptedException {
        openQuest("Lighthouse");
        main.findViewById(R.id.intro_btn).performClick();
        run(500);

        answer("1900");
        // The wrong answer leaves two tries, shown in the latest dialog.
        assertEquals("Wrong answer. Tries left: 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer("1887");
        assertEquals("Solved", status());

        // Both answers reach the server as solve requests, wrong and right, and the extra wait
        // catches any duplicate before the counts.
        waitFor(() -> received("appwaypoint/solve") == 2);
        run(2000);
        assertEquals(1, received("appwaypoint/checkin"));
        assertEquals(2, received("appwaypoint/solve"));
        // The server's status for waypoint 101 after the solve.
        assertEquals(3, server.questStatus(RED_TEAM, 101));

        // After a reload of the list, the drawer opened offline shows the quest's 10 points once.
        backToList();
        // The count before the reload lets the wait see exactly one new load.
        int loads = received("appwaypoint/getallwaypoints");
        shadowOf(main).clickMenuItem(R.id.action_reload);
        waitFor(() -> received("appwaypoint/getallwaypoints") == loads + 1);
        run(1000);
        setOnline(false);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        run(300);
        assertEquals("10 points", ((TextView) main.findViewById(R.id.drawer_header_points)).getText().toString());
    }

    @Test
    public void theRightChoicesSolveAndAVoteOverTheLimitIsRefused() throws InterruptedException {
        openQuest("Harbour birds");
        tapChoice(0);
        tapChoice(1);
        // The choices stay when the user leaves the app briefly and comes back.
        controller.pause().stop();
        // The taps made before the pause must still be selected when solving after the restart.
        controller.restart().resume();
        run(300);
        main.findViewById(R.id.task_solve_button).performClick();
        run(1500);
        assertEquals("Solved", status());
        backToList();

        openQuest("Finish snack");
        tapChoice(0);
        tapChoice(1);
        // The second tap exceeds the one-vote limit and gives only the toast; the first vote is
        // what gets sent.
        assertEquals("You can give at most 1 votes.", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.task_solve_button).performClick();
        run(1500);
        assertEquals("Voted", status());
        // The vote's status is awaited, and the earlier choice quest must have reached the same
        // status by then.
        waitFor(() -> server.questStatus(RED_TEAM, 103) == 3);
        assertEquals(3, server.questStatus(RED_TEAM, 102));
    }

    @Test
    public void aPhotoAndAVideoFromTheCameraAppSolveTheirQuestsAndReachTheServer() throws Exception {
        openQuest("Team photo");
        main.findViewById(R.id.task_solve_button).performClick();
        // takeWithCameraApp returns a captured file to the screen held by controller, which solves
        // the quest.
        takeWithCameraApp(controller);
        assertEquals("Solved", status());
        backToList();

        openQuest("Sea shanty");
        // The video quest is timed, so its notice must be accepted before the task opens.
        acceptTimeLimit();
        main.findViewById(R.id.task_solve_button).performClick();
        takeWithCameraApp(controller);
        assertEquals("Solved", status());

        // Both uploads land under the red team's folder, and every stored file must be non-empty.
        waitFor(() -> server.storedFiles().keySet().stream().filter(f -> f.startsWith("uploads/3/")).count() == 2);
        server.storedFiles().forEach((path, size) -> assertTrue(path, size > 0));
        assertEquals(3, server.questStatus(RED_TEAM, 104));
        assertEquals(3, server.questStatus(RED_TEAM, 105));
    }

    @Test
    public void tappingTheDescriptionImageOpensItAndBackReturnsToTheQuest() throws InterruptedException {
        openQuest("Lighthouse");
        ViewGroup pager = main.findViewById(R.id.quiz_image_viewpager);
        // The image in the pager's first page opens the image viewer.
        pager.getChildAt(0).findViewById(R.id.quiz_item_image).performClick();
        run(500);
        assertEquals(FragmentEnum.QUIZIMAGES, FragmentsUtil.getCurrentFragmentEnum());
        main.onBackPressed();
        run(500);
        assertEquals(FragmentEnum.QUIZ, FragmentsUtil.getCurrentFragmentEnum());
        assertTrue(visibleText(main.findViewById(R.id.fragment_container)).contains("Lighthouse"));
    }

    @Test
    public void aVideoQuestWhoseTimeRanOutIsSentEmptyAndFailsOnBothSides() throws InterruptedException {
        openQuest("Sea shanty");
        acceptTimeLimit();
        assertTrue(((TextView) main.findViewById(R.id.quiz_seek_bar_time)).getText().length() > 0);
        backToList();
        // Running 61 seconds while away from the quest passes its one-minute limit.
        run(61000);

        openQuest("Sea shanty");
        assertEquals("Failed", status());
        // One solve request is sent for the expired quest, and the server records status 4 rather
        // than the 3 seen after solves.
        waitFor(() -> received("appwaypoint/solve") == 1 && server.questStatus(RED_TEAM, 105) == 4);
    }
}
