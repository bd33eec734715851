/*
 * Asks for an anonymous player name in a dialog, registers that name with the server, then logs in
 * with the returned email and password and stores the resulting token in SettingsPreference. The
 * caller learns the result as true or false through an optional callback. If no name is entered,
 * an already stored test token counts as success, and no token counts as failure. A failed
 * registration deletes the stored token and reopens the dialog in retry mode, while a failed login
 * clears the token and user data and reports failure.
 */
package com.dorvario.espotoquiz.controller.usercontroller;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dorvario.client.callbacks.CallbackErrorResponse;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.CallbackAny;
import com.dorvario.espotoquiz.controller.AbstractDialogController;
import com.dorvario.espotoquiz.dialogs.AbstractUserInputDialog;
import com.dorvario.espotoquiz.dialogs.AnonymousPlayerNameDialog;
import com.dorvario.espotoquiz.exceptions.NoSDCardException;
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.response.AnonymousRegisterPersonResponse;
import com.dorvario.espotoquiz.response.PersonResponse;

public class AnonymousRegisterDialogController extends AbstractDialogController<String> {

    private static final String LOG_TAG = "AnonymousRegisterDialogController";
    /**
     * Passed to each new dialog; set to true after a failed registration, so the dialog shown
     * again is in retry mode.
     */
    private boolean isRetry = false;
    /**
     * Receives true on success and false on failure; may be null, and then nothing is reported.
     */
    private final CallbackAny<Boolean> callback;

    public AnonymousRegisterDialogController(Activity activity, boolean isRetry, CallbackAny<Boolean> userLoginCallback) {
        super(activity);
        this.isRetry = isRetry;
        callback = userLoginCallback;
    }

    @Override
    protected AbstractUserInputDialog<String> createDialog() {
        // A new dialog is built on each run and reads isRetry at that moment.
        return new AnonymousPlayerNameDialog(getContext(), isRetry);
    }

    // #############################################    use case dialog click handler               ###################################
    @Override
    protected void resumeAfterInteraction(String interactionOutcome, boolean continueWithWorkAfterInteraction) throws UseCaseControllerException, NoSDCardException {
        // The parent runs first; the checks below only decide what to report when no name came
        // back.
        super.resumeAfterInteraction(interactionOutcome, continueWithWorkAfterInteraction);
        // no name entered: log in with a stored token if there is one
        if (interactionOutcome == null && !TextUtils.isEmpty(SettingsPreference.getTestToken())) {
            // auto login; onLogin fires the success callback
            onLogin(null);
        } else if (interactionOutcome == null) {
            executeErrorCallback();
        }
    }

    @Override
    protected void doWorkAfterUserInteraction() throws UseCaseControllerException {
        // Registers the entered name: a success goes on to login, and an error response restarts
        // the whole dialog flow.
        new AnonymousRegisterSendController(getContext(), getInteractionOutcome(), new CallbackResponse<AnonymousRegisterPersonResponse>() {
            @Override
            public void call(AnonymousRegisterPersonResponse anonymousRegisterPersonResponse) {
                onAnonymousRegisterSuccess(anonymousRegisterPersonResponse);
            }
        }, new CallbackErrorResponse() {
            @Override
            public void call(ErrorResponse errorResponse) {
                // Deleting the token first means that if the user dismisses the retry dialog
                // without a name, the null outcome finds no token and reports failure instead of
                // logging in automatically.
                SettingsPreference.deleteTestToken();
                isRetry = true;
                try {
                    // Re-runs this same controller; if that throws, the exception is only logged
                    // and the caller gets no callback.
                    AnonymousRegisterDialogController.this.execute();
                } catch (UseCaseControllerException e) {
                    Log.e(LOG_TAG, "", e);
                }
            }
        }).execute();
    }

    // #############################################    login on success methods                    ###################################
    private void onAnonymousRegisterSuccess(AnonymousRegisterPersonResponse anonymousRegisterPersonResponse) {
        // A null registration response ends the flow without calling either callback.
        if (anonymousRegisterPersonResponse == null) return;
        try {
            // Logs in with the credentials the server generated for the anonymous player.
            new LoginController(getContext(), anonymousRegisterPersonResponse.getEmail(), anonymousRegisterPersonResponse.getPassword(), true, new CallbackResponse<PersonResponse>() {
                @Override
                public void call(PersonResponse personResponse) {
                    onLogin(personResponse);
                }
            }, new CallbackErrorResponse() {
                @Override
                public void call(ErrorResponse errorResponse) {
                    onError(errorResponse);
                }
            }).execute();
        } catch (UseCaseControllerException e) {
            // If the login cannot start, this is only logged and neither callback fires.
            Log.e(LOG_TAG, "", e);
        }
    }

    private void onLogin(PersonResponse personResponse) {
        // Starts from the stored token. On the auto-login path personResponse is null, so the same
        // token is stored again; after a real login the new token replaces it.
        String token = SettingsPreference.getTestToken();
        if (personResponse != null) {
            token = personResponse.getToken();
        }
        SettingsPreference.storeTestToken(token);
        executeSuccessCallback();
    }

    private void onError(ErrorResponse errorResponse) {
        // Clears the token and user-based data, so a later attempt does not reuse the failed
        // session.
        SettingsPreference.deleteTestToken();
        SettingsPreference.clearUserBasedData(getContext());
        executeErrorCallback();
    }

    private void executeSuccessCallback() {
        if (callback != null) {
            callback.call(true);
        }
    }

    private void executeErrorCallback() {
        if (callback != null) {
            callback.call(false);
        }
    }

}
