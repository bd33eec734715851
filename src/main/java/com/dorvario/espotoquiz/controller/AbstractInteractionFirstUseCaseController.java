/*
 * Splits a use case around a user interaction that may complete after execute returns. During
 * execute, preExecute resets the finished flag and starts the interaction, while the final doWork
 * and postExecute do nothing. The subclass later calls resumeAfterInteraction with the outcome.
 * That call stores the outcome, marks the interaction finished and processes it. If asked, it then
 * runs doWorkAfterUserInteraction and postUserInteraction, which reaches the parent's postExecute.
 */
package com.dorvario.espotoquiz.controller;

import android.app.Activity;
import android.util.Log;

import com.dorvario.espotoquiz.exceptions.NoSDCardException;
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;

public abstract class AbstractInteractionFirstUseCaseController<IO> extends AbstractUseCaseController {
    private static final String LOG_TAG = AbstractInteractionFirstUseCaseController.class.getSimpleName();

    private boolean interactionFinished;

    protected AbstractInteractionFirstUseCaseController(Activity activity) {

        super(activity);
    }

    private IO interactionOutcome;

    protected IO getInteractionOutcome() {
        return interactionOutcome;
    }

    protected boolean isInteractionFinished() {
        return interactionFinished;
    }

    /**
     * Final and empty, so execute does no work before the interaction. Subclasses put their work
     * in doWorkAfterUserInteraction instead.
     */
    @Override
    protected final void doWork() {
    }

    @Override
    protected void preExecute() throws UseCaseControllerException {
        super.preExecute();
        // The flag is reset before the interaction starts, so a repeated execute reports
        // unfinished until the new outcome arrives.
        this.interactionFinished = false;
        doUserInteraction();
    }

    protected void doWorkAfterUserInteraction() throws UseCaseControllerException {
    }

    protected abstract void doUserInteraction() throws UseCaseControllerException;

    protected void resumeAfterInteraction(IO interactionOutcome, boolean continueWithWorkAfterInteraction) throws UseCaseControllerException, NoSDCardException {
        this.interactionOutcome = interactionOutcome;
        this.interactionFinished = true;
        processInteractionOutcome(interactionOutcome);

        if (continueWithWorkAfterInteraction) {
            doWorkAfterUserInteraction();
            Log.d(LOG_TAG, "#doWorkAfterUserInteraction() done");
            postUserInteraction();
            Log.d(LOG_TAG, "#postUserInteraction() done");
        }
    }

    protected void processInteractionOutcome(IO interactionOutcome) throws UseCaseControllerException, NoSDCardException {
    }

    protected void postUserInteraction() throws UseCaseControllerException {
        // Calls the inherited postExecute directly, because this class's own override is final and
        // empty.
        super.postExecute();
    }

    @Override
    protected final void postExecute() {
    }
}
