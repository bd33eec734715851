/*
 * Sends a multiple-choice answer. The base solve parameters get an extra "input_json" object that
 * maps each chosen answer to true. For example, solutions "A" and "C" give {"A":true,"C":true}.
 */
package com.dorvario.espotoquiz.controller.solvecontroller;

import android.content.Context;
import android.util.Log;

import com.dorvario.espotoquiz.controller.SolveRequestParamsHolder;
import com.dorvario.espotoquiz.viewadapter.IParamsHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class SolveMultipleChoiceController extends SolveTextController {
    private static final String LOG_TAG = "SolveMultipleChoiceController";

    public SolveMultipleChoiceController(Context context, int quizId) {
        super(context, quizId);
    }

    @Override
    protected IParamsHolder getParamHolder() {
        // The holder is built even without a loaded quiz, but input_json is only added when one
        // exists.
        SolveRequestParamsHolder paramsHolder = new SolveRequestParamsHolder(getContext(), getDorvarioQuizzie(), getCheckTime(), getSolutions());
        if (getDorvarioQuizzie() != null) {
            JSONObject json = new JSONObject();
            // Repeated solutions collapse into one key, since a JSON object holds each key once.
            for (String solution : getSolutions()) {
                try {
                    json.put(solution, true);
                } catch (JSONException e) {
                    // A failed put is logged and skipped, so the remaining answers are still sent.
                    Log.e(LOG_TAG, "Could not add json input.", e);
                }
            }
            paramsHolder.setParameter("input_json", json.toString());
        }
        return paramsHolder;
    }
}
