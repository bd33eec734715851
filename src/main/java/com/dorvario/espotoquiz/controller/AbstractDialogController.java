/*
 * Base for use cases whose user interaction is a dialog. The inherited preExecute calls
 * doUserInteraction, which builds the subclass's dialog and shows it with a submit listener. On
 * submit the listener passes the outcome to resumeAfterInteraction, and any controller or storage
 * exception from that step becomes an error alert instead of propagating.
 */
package com.dorvario.espotoquiz.controller;

import android.app.Activity;

import com.dorvario.espotoquiz.dialogs.AbstractUserInputDialog;
import com.dorvario.espotoquiz.exceptions.NoSDCardException;
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;
import com.dorvario.espotoquiz.listener.OnSubmitListener;
import com.dorvario.espotoquiz.system.DorvarioDialog;

public abstract class AbstractDialogController<IO> extends AbstractInteractionFirstUseCaseController<IO> {
    protected AbstractDialogController(Activity activity) {
        super(activity);
    }

    private static final String LOG_TAG = AbstractDialogController.class.getSimpleName();

    @Override
    protected void doUserInteraction() {
        createDialog().show(new DialogSubmitListener());
    }

    protected abstract AbstractUserInputDialog<IO> createDialog();

    class DialogSubmitListener implements OnSubmitListener<IO> {
        @Override
        public void onSubmit(IO interactionOutcome) {
            try {
                // A null outcome is still stored and processed, but it skips
                // doWorkAfterUserInteraction and postUserInteraction.
                resumeAfterInteraction(interactionOutcome, interactionOutcome != null);
            } catch (UseCaseControllerException | NoSDCardException e) {
                DorvarioDialog.showErrorAlert(e);
            }
        }
    }
}
