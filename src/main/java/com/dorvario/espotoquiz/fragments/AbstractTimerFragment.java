/*
 * Runs a per-quiz answer countdown, shown as a read-only seek bar with a time text, and ties it to
 * the quiz's check-in time so it can resume after a pause or recreation. A subclass calls
 * checkTimerValues to load a quiz's time limit and check-in stamp, onResume then builds the bar
 * and a fresh FlexibleTimer, and startCountdown either starts a new countdown or continues one
 * from the stored stamp. onPause cancels the timer, and the stamp and running flag are saved and
 * restored with the instance state. Subclasses react through the onTimerStarted and
 * onTimerFinished hooks.
 */
package com.dorvario.espotoquiz.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.enums.QuizzieStatus;
import com.dorvario.espotoquiz.model.DorvarioQuizzie;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.timer.FlexibleTimer;
import com.dorvario.espotoquiz.views.SeekBarWithText;

public abstract class AbstractTimerFragment extends AbstractFragment {
    private static final String LOG_TAG = AbstractTimerFragment.class.getSimpleName();

    /**
     * Set to null by cancelTimer, which makes startCountdown return early until
     * setUpSeekbarAndTimer creates a new timer.
     */
    private FlexibleTimer cdTimer;
    /**
     * Answer time limit in milliseconds; with 0 no timer is started and the bar stays hidden.
     */
    protected long mMillisToRun;
    private SeekBarWithText quizSeekBar;
    private TextView quizSeekBarTime;

    private long millisEnd;

    protected boolean timerIsRunning = false;
    protected boolean shouldTimerStart = false;

    private static final String PARAM_TIME_STAMP = "PARAM_TIME_STAMP";
    private static final String PARAM_TIMER_IS_RUNNING = "PARAM_TIMER_IS_RUNNING";
    private static final String PARAM_SHOULD_TIMER_START = "PARAM_SHOULD_TIMER_START";
    /**
     * Server time at which the quiz was first opened; 0 or less means not opened yet, which in
     * startCountdown decides between a fresh start and a resumed countdown.
     */
    protected long timerStampStart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        setUpSeekbarAndTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        setSeekBarTextInvisible();
        if (quizSeekBar != null) {
            quizSeekBar.setOnTouchListener(null);
        }

        cancelTimer();
        // Clearing the flag lets startCountdown run again after resume, where it rebuilds the
        // remaining time from timerStampStart.
        timerIsRunning = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the stamp and running flag are kept across recreation; the timer itself is rebuilt
        // in onResume.
        outState.putLong(PARAM_TIME_STAMP, timerStampStart);
        outState.putBoolean(PARAM_TIMER_IS_RUNNING, timerIsRunning);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            timerStampStart = savedInstanceState.getLong(PARAM_TIME_STAMP, 0);
            timerIsRunning = savedInstanceState.getBoolean(PARAM_TIMER_IS_RUNNING, false);
        }
    }

    protected void checkTimerValues(int currentPosition) {
        DorvarioQuizzie dorvarioQuizzie = getDorvarioQuizzie(currentPosition);
        if (dorvarioQuizzie != null) {
            // The time limit is in seconds and converted to milliseconds, e.g. 30 becomes 30000.
            mMillisToRun = dorvarioQuizzie.getAnswerTimeLimit() * 1000;
            timerStampStart = dorvarioQuizzie.getCheckInTimeStamp();
        }
        // When no quiz is found at that position the previous stamp is kept, so shouldTimerStart
        // reflects whatever was loaded or restored before.
        shouldTimerStart = timerStampStart > 0;
    }

    protected void setUpSeekbarAndTimer() {
        quizSeekBar = layout.findViewById(R.id.quiz_seek_bar);
        quizSeekBarTime = layout.findViewById(R.id.quiz_seek_bar_time);
        if (quizSeekBar != null && quizSeekBarTime != null) {
            // setMax takes an int, so limits above Integer.MAX_VALUE ms, about 24.8 days, are
            // clamped.
            if (mMillisToRun > Integer.MAX_VALUE) {
                quizSeekBar.setMax(Integer.MAX_VALUE);
            } else {
                quizSeekBar.setMax((int) mMillisToRun);
            }
            quizSeekBar.setTextView(quizSeekBarTime);
            // Consuming every touch makes the bar display-only, so the user can't drag the
            // remaining time.
            quizSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            setUpCountdownTimer();
        }
    }

    protected void setUpCountdownTimer() {
        cdTimer = new FlexibleTimer(mMillisToRun, 10) {

            // Each tick sets progress to the value passed in, which against a max of mMillisToRun
            // shows how much of the limit is left.
            public void onTick(long millisUntilFinished) {
                quizSeekBar.setProgress((int) millisUntilFinished);
            }

            public void onFinish() {
                // The end time is used only for the log line below.
                millisEnd = EventPreference.INSTANCE.getCurrentServerTimeStamp(getActivity());
                timerIsRunning = false;

                Log.d(LOG_TAG, "Total millis since timer start: " + (millisEnd - timerStampStart));

                quizSeekBar.setProgress(0);
                cancelTimer();

                setSeekBarInvisible();
                setSeekBarTextInvisible();

                onTimerFinished();
            }
        };
    }

    protected void startCountdown(int currentQuiz) {
        DorvarioQuizzie dorvarioQuizzie = getDorvarioQuizzie(currentQuiz);
        // Returns early while a countdown already runs, when there is no quiz at that position, or
        // before onResume has created the timer.
        if (timerIsRunning || dorvarioQuizzie == null || cdTimer == null) {
            return;
        }

        // Only quizzes with the active status get a countdown.
        if (!dorvarioQuizzie.getStatus().equals(QuizzieStatus.active))
            return;

        if (timerStampStart <= 0) { // QUIZZIE wurde noch nicht geöffnet
            if (mMillisToRun > 0) {
                cdTimer.start();
            }

            // The check-in stamp is written into the quiz, so a later visit resumes from it
            // instead of restarting. With a zero limit no timer starts, yet the quiz is still
            // checked in and marked running while the bar stays hidden.
            timerStampStart = EventPreference.INSTANCE.getCurrentServerTimeStamp(getActivity());
            timerIsRunning = true;
            setSeekBarVisible();
            setSeekBarTextVisible();
            dorvarioQuizzie.setQuestCheckinTime(timerStampStart);
            onTimerStarted();
        } else { // QUIZZIE wurde schon geöffnet (zeit gestartet)
            if (mMillisToRun > 0) { // Wenn Timer nicht 0 ist lasse diesen weiterlaufen
                // Example: with a 30000 ms limit and a quiz opened 12000 ms ago, elapsed is 12000
                // and the timer continues with that time already passed; opened 31000 ms ago, it
                // ends at once as too late.
                long elapsedTime = EventPreference.INSTANCE.getCurrentServerTimeStamp(getActivity()) - timerStampStart;
                // Wenn bis jetzt schon mehr Zeit vergangen ist als die Quizzie run Time anzeige als wäre es zu Spät
                if (elapsedTime >= mMillisToRun) {
                    Log.i(LOG_TAG, "Quizzie solved too Late!");
                    onTimerFinished();
                    setSeekBarInvisible();
                    setSeekBarTextInvisible();
                } else {
                    cdTimer.startWithPassedTime(elapsedTime);
                    // The flag is set before setSeekBarTextVisible because that method shows the
                    // text only while the timer runs.
                    timerIsRunning = true;
                    setSeekBarVisible();
                    setSeekBarTextVisible();
                }
            }
        }
    }

    /**
     * Hooks for subclasses; both do nothing here.
     */
    protected void onTimerFinished() {
    }

    protected void onTimerStarted() {
    }

    protected void cancelTimer() {
        if (cdTimer != null) {
            cdTimer.cancel();
            cdTimer = null;
        }

        setSeekBarInvisible();
        setSeekBarTextInvisible();

        // Redraws the layout after the bar and text are hidden.
        layout.invalidate();
    }

    protected void setSeekBarInvisible() {
        if (quizSeekBar != null) {
            quizSeekBar.setVisibility(View.INVISIBLE);
        }
    }

    protected void setSeekBarVisible() {
        // Stays hidden when there is no time limit.
        if (quizSeekBar != null && mMillisToRun > 0) {
            quizSeekBar.setVisibility(View.VISIBLE);
        }
    }

    protected void setSeekBarTextInvisible() {
        if (quizSeekBarTime != null) {
            quizSeekBarTime.setVisibility(View.INVISIBLE);
        }
    }

    protected void setSeekBarTextVisible() {
        if (quizSeekBarTime != null && timerIsRunning && mMillisToRun > 0) {
            quizSeekBarTime.setVisibility(View.VISIBLE);
        }
    }
}
