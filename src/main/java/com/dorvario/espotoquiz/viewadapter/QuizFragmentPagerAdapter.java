/*
 * Supplies a two-page quiz pager for one quiz id: page 0 is a QuizDescriptionFragment and any
 * other position a QuizTaskFragment. It keeps references to both fragments, whether newly built or
 * restored by the FragmentManager, so updateQuiz, updateQuizTask and solveQuiz can call into them.
 * It also holds the user's answers, which the task fragment reports back through a callback.
 */
package com.dorvario.espotoquiz.viewadapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorvario.espotoquiz.fragments.QuizDescriptionFragment;
import com.dorvario.espotoquiz.fragments.QuizTaskFragment;
import com.dorvario.espotoquiz.system.MyStringArrayCallback;

import java.util.ArrayList;

public class QuizFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private static final String LOG_TAG = QuizFragmentPagerAdapter.class.getSimpleName();
    private QuizDescriptionFragment quizDescriptionFragment;
    private QuizTaskFragment quizTaskFragment;
    private static final int pagerCount = 2;
    private int quizId;
    private boolean timeIsUp = false;
    private ArrayList<String> userInput;

    public QuizFragmentPagerAdapter(FragmentManager fm, int quizId, ArrayList<String> userInput) {
        // Only the visible page is moved to the resumed state; the other page stays started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.quizId = quizId;
        this.userInput = userInput;
    }

    // keep references to the fragments the pager actually shows,
    // including the ones restored from a saved state
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment already held by the FragmentManager when there is one, so
        // this also captures fragments restored after recreation, which getItem never built.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        if (createdFragment instanceof QuizDescriptionFragment) {
            this.quizDescriptionFragment = (QuizDescriptionFragment) createdFragment;
        } else if (createdFragment instanceof QuizTaskFragment) {
            this.quizTaskFragment = (QuizTaskFragment) createdFragment;
        }
        return createdFragment;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (quizDescriptionFragment == null) {
                this.quizDescriptionFragment = QuizDescriptionFragment.newInstance(quizId);
            }
            return this.quizDescriptionFragment;
        }
        if(this.quizTaskFragment == null) {
            // timeIsUp and userInput are passed only at creation, so a solveQuiz call made before
            // the task page exists reaches it through the stored flag.
            this.quizTaskFragment = QuizTaskFragment.newInstance(quizId, timeIsUp, userInput);
        }
        // The callback is reattached on every request and replaces userInput with the list the
        // fragment reports, so getUserInput returns the latest answers.
        this.quizTaskFragment.setCallback(new MyStringArrayCallback() {
            @Override
            public void call(ArrayList<String> params) {
                userInput = params;
            }
        });
        return this.quizTaskFragment;
    }

    @Override
    public int getCount() {
        return pagerCount;
    }

    /**
     * The description is re-initialised first, then the task fragment is updated; either step is
     * skipped while its fragment is null.
     */
    public void updateQuiz() {
        if (quizDescriptionFragment != null) {
            quizDescriptionFragment.init();
        }
        updateQuizTask();
    }

    public void updateQuizTask() {
        if (quizTaskFragment != null) {
            quizTaskFragment.updateViewToQuizStatus();
            quizTaskFragment.showAfterAnswerTextOnce();
        }
    }

    public void solveQuiz(boolean timeIsUp) {
        this.timeIsUp = timeIsUp;
        if (quizTaskFragment != null) {
            quizTaskFragment.solveQuiz(timeIsUp);
        }
    }

    public ArrayList<String> getUserInput() {
        return userInput;
    }
}
