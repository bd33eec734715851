/*
 * Template for a use case: execute runs preExecute, doWork and postExecute in that order and logs
 * after each step. An exception from any step stops the later ones and propagates to the caller.
 * Only doWork must be implemented; the other two hooks default to no-ops.
 */
package com.dorvario.espotoquiz.controller;

import android.content.Context;
import android.util.Log;

import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;

public abstract class AbstractUseCaseController implements IUseCaseController {
    private Context context;
    private static final String LOG_TAG = AbstractUseCaseController.class.getSimpleName();

    protected AbstractUseCaseController(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void execute() throws UseCaseControllerException {
        preExecute();
        Log.d(LOG_TAG, getClass().getSimpleName() + "#preExecute() done");
        doWork();
        Log.d(LOG_TAG, getClass().getSimpleName() + "#doWork() done");
        postExecute();
        Log.d(LOG_TAG, getClass().getSimpleName() + "#postExecute() done");
    }

    protected abstract void doWork() throws UseCaseControllerException;

    protected void preExecute() throws UseCaseControllerException {
    }

    protected void postExecute() throws UseCaseControllerException {
    }
}
