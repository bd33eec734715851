/*
 * Checks how OfflineUtil.solveQuest grades a DorvarioQuizzie on the device, using the Robolectric
 * application as its Context. Each test builds a quizzie with quest, then calls solve one or more
 * times on that same object, so the tries left and the status carry over from one call to the
 * next. solve replaces the user input, calls solveQuest with a fixed timestamp and no file, and
 * returns the resulting status.
 */
package com.dorvario.espotoquiz.system;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorvario.espotoquiz.enums.QuizType;
import com.dorvario.espotoquiz.enums.QuizzieStatus;
import com.dorvario.espotoquiz.model.DorvarioQuizzie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Grading on the device while the solve waits in the queue, by the server's rules. */
@RunWith(RobolectricTestRunner.class)
public class OfflineUtilTest {

    /**
     * solveQuest takes a Context; the Robolectric application supplies one without a running
     * activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The answer type, the try budget (-1 in the unlimited case) and any number of correct
     * answers; the voting and media quests are built with none.
     */
    private static DorvarioQuizzie quest(QuizType type, int tries, String... correct) {
        DorvarioQuizzie quizzie = new DorvarioQuizzie();
        quizzie.setLsgType(type);
        quizzie.setTries(tries);
        for (String answer : correct) {
            quizzie.addCorrectLsg(answer);
        }
        return quizzie;
    }

    /**
     * Each call replaces the whole input list, so answers from an earlier call on the same quizzie
     * are not kept.
     */
    private QuizzieStatus solve(DorvarioQuizzie quizzie, String... answers) {
        quizzie.setUserInput(new ArrayList<>(Arrays.asList(answers)));
        // For these inputs solveQuest must return an empty string; the fixed date string is read
        // back as the checkout date in the first test.
        assertEquals("", OfflineUtil.INSTANCE.solveQuest(context, quizzie, "2026-05-04 13:02:01", null));
        return quizzie.getStatus();
    }

    @Test
    public void aTextAnswerIsRightIgnoringCaseAndSpacesAndAWrongOneCostsATry() {
        // Traced: 3 tries, a wrong answer leaves 2 and the quest active; the right one with
        // padding spaces solves it and keeps the 2.
        DorvarioQuizzie text = quest(QuizType.text, 3, "1887");
        assertEquals(QuizzieStatus.active, solve(text, "1888"));
        assertEquals(2, text.getTries());
        assertEquals(QuizzieStatus.solved, solve(text, " 1887 "));
        assertEquals(2, text.getTries());
        // A solved quest records the timestamp that was passed to solveQuest.
        assertEquals("2026-05-04 13:02:01", text.getCheckOutDate().getStringDate());
    }

    @Test
    public void multipleChoiceNeedsExactlyTheRightOptions() {
        DorvarioQuizzie mc = quest(QuizType.mc, 3, "Seagull", "Cormorant");
        // A subset of the right options and a superset with an extra one both stay active; the
        // same two options, in another order and case, solve it.
        assertEquals(QuizzieStatus.active, solve(mc, "Seagull"));
        assertEquals(QuizzieStatus.active, solve(mc, "Seagull", "Cormorant", "Parrot"));
        assertEquals(QuizzieStatus.solved, solve(mc, "cormorant", "Seagull"));
    }

    @Test
    public void aVoteCountsOnceGivenAndMediaBySentFile() {
        // An empty vote with 2 tries stays active, and any given vote solves. A photo quest with
        // empty input fails on its single try, while a video quest is solved once a file name is
        // passed in.
        assertEquals(QuizzieStatus.active, solve(quest(QuizType.voting, 2), ""));
        assertEquals(QuizzieStatus.solved, solve(quest(QuizType.voting, 1), "Waffles"));
        assertEquals(QuizzieStatus.failed, solve(quest(QuizType.photo, 1), ""));
        DorvarioQuizzie video = quest(QuizType.video, 1);
        OfflineUtil.INSTANCE.solveQuest(context, video, "2026-05-04 13:02:01", "shanty.mp4");
        assertEquals(QuizzieStatus.solved, video.getStatus());
    }

    @Test
    public void theLastTryFailsTheQuestAndNoLimitNeverDoes() {
        // Only 1 try: a wrong code fails the quest at once and leaves 0 tries.
        DorvarioQuizzie limited = quest(QuizType.qr, 1, "HARBOUR-7");
        assertEquals(QuizzieStatus.failed, solve(limited, "HARBOUR-8"));
        assertEquals(0, limited.getTries());

        // With -1 tries, two wrong answers neither change the count nor fail the quest.
        DorvarioQuizzie unlimited = quest(QuizType.text, -1, "1887");
        assertEquals(QuizzieStatus.active, solve(unlimited, "1"));
        assertEquals(QuizzieStatus.active, solve(unlimited, "2"));
        assertEquals(-1, unlimited.getTries());
    }
}
