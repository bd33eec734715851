/*
 * Sends a vote for a voting quiz by adding an "input_json" object to the base solve parameters.
 * Its shape depends on the quiz's voting type. Multiple choice maps each answer to true. Thumbs
 * and Smileys map the answer text to the integer in its trailing "(…)". Stars map it to the number
 * before the "/". Marks are read only when the "(" lies within the last five characters, and any
 * parse failure yields 0.
 */
package com.dorvario.espotoquiz.controller.solvecontroller;

import android.content.Context;
import android.util.Log;

import com.dorvario.espotoquiz.controller.SolveRequestParamsHolder;
import com.dorvario.espotoquiz.enums.QuizType;
import com.dorvario.espotoquiz.enums.VotingType;
import com.dorvario.espotoquiz.viewadapter.IParamsHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class SolveVotingController extends SolveTextController {

    private static final String LOG_TAG = "SolveVotingController";

    public SolveVotingController(Context context, int quizId) {
        super(context, quizId);
    }

    @Override
    protected IParamsHolder getParamHolder() {
        SolveRequestParamsHolder paramsHolder = new SolveRequestParamsHolder(getContext(), getDorvarioQuizzie(), getCheckTime(), getSolutions());
        if (getDorvarioQuizzie() != null) {
            // Quizzes of other types are sent with the base solve parameters only, without
            // input_json.
            if (getDorvarioQuizzie().getLsgType().equals(QuizType.voting)) {
                JSONObject json = new JSONObject();
                VotingType votingType = getDorvarioQuizzie().getVotingType();
                if (votingType.equals(VotingType.MC)) {
                    for (String solution : getSolutions()) {
                        try {
                            json.put(solution, true);
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "Could not add json input.", e);
                        }
                    }
                } else if (votingType.equals(VotingType.Thumbs) || votingType.equals(VotingType.Smileys)) {
                    for (String solution : getSolutions()) {
                        try {
                            json.put(getSolutionWithoutMarks(solution), getThumbAndSmileysMarks(solution));
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "Could not add json input.", e);
                        }
                    }
                } else if (votingType.equals(VotingType.Stars)) {
                    for (String solution : getSolutions()) {
                        try {
                            json.put(getSolutionWithoutMarks(solution), getStarsMarks(solution));
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "Could not add json input.", e);
                        }
                    }
                }
                // Any other voting type sends an empty object, "{}". When two solutions give the
                // same key, the later one overwrites the earlier.
                paramsHolder.setParameter("input_json", json.toString());
            }
        }
        return paramsHolder;
    }

    private int getThumbAndSmileysMarks(String solution) {
        int openingMark = solution.lastIndexOf("(");
        // The "(" must be among the last five characters, and the closing character is assumed to
        // be last. "Great(1)" has length 8 and "(" at 5 ≥ 3, so "1" is parsed. "Vote(12345)" has
        // "(" at 4 < 6, so it returns 0.
        if (openingMark != -1 && openingMark >= solution.length() - 5) {
            try {
                return Integer.parseInt(solution.substring(openingMark + 1, solution.length() - 1));
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                Log.e(LOG_TAG, "Could not parse marks", e);
            }
        }
        return 0;
    }

    /**
     * Reads from after "(" up to the last "/"; a missing or earlier "/" gives 0, like other
     * failures.
     */
    private int getStarsMarks(String solution) {
        int openingMark = solution.lastIndexOf("(");
        int divisionSign = solution.lastIndexOf("/");
        // Uses the same five-character window as the thumbs marks, while the "/" is searched
        // across the whole string.
        if (openingMark != -1 && openingMark >= solution.length() - 5) {
            try {
                return Integer.parseInt(solution.substring(openingMark + 1, divisionSign));
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                Log.e(LOG_TAG, "Could not parse marks", e);
            }
        }
        return 0;
    }

    private String getSolutionWithoutMarks(String solution) {
        int openingMark = solution.lastIndexOf("(");
        // Requiring index ≥ 1 keeps the key from being empty. "(3)" stays whole as the key, while
        // its mark still parses to 3.
        if (openingMark >= 1 && openingMark >= solution.length() - 5) {
            return solution.substring(0, openingMark);
        }
        return solution;
    }
}
