/*
 * Builds the request parameters for submitting one or more solutions for a quizzie. It sends the
 * waypoint id, the timestamp under the key date, a count of solutions and the solution values.
 */
package com.dorvario.espotoquiz.controller;

import android.content.Context;
import android.util.Log;

import com.dorvario.espotoquiz.model.DorvarioQuizzie;
import com.dorvario.espotoquiz.viewadapter.ParamsHolder;

import java.util.Collections;
import java.util.List;

public class SolveRequestParamsHolder extends ParamsHolder<Context> {
    public SolveRequestParamsHolder(Context context, DorvarioQuizzie dorvarioQuizzie, String timestamp, String solution) {
        // Wraps the single solution in a one-element list, so even a null solution is counted as
        // one.
        this(context, dorvarioQuizzie, timestamp, Collections.singletonList(solution));
    }

    public SolveRequestParamsHolder(Context context, DorvarioQuizzie dorvarioQuizzie, String timestamp, List<String> solutions) {
        super(context);
        setParameter("waypointID", String.valueOf(dorvarioQuizzie.getWaypointId()));
        setParameter("date", timestamp);

        // A null or empty list sends count 0 and an empty value, so the lsgwort key is still
        // present.
        if (solutions == null || solutions.isEmpty()) {
            Log.i(LOG_TAG, "send empty solution to the server");
            setParameter("lsgwortCount", "0");
            setParameter("lsgwort", "");
        } else if (solutions.size() == 1) {
            String solution = solutions.get(0);
            Log.i(LOG_TAG, "send 1 solution to the server");
            setParameter("lsgwortCount", "1");
            setParameter("lsgwort", solution);
        } else {
            // With three solutions, the count is 3 and the keys are lsgwort, lsgwort_2 and
            // lsgwort_3; no lsgwort_1 is sent.
            Log.i(LOG_TAG, "send " + solutions.size() + " solutions to the server");
            setParameter("lsgwortCount", Integer.toString(solutions.size()));
            int i = 1;
            for (String solution : solutions) {
                // the first solution keeps the plain key, the following ones get a numeric suffix
                setParameter(i == 1 ? "lsgwort" : "lsgwort_" + i, solution);
                i++;
            }
        }
    }

    private static final String LOG_TAG = SolveRequestParamsHolder.class.getSimpleName();

}
