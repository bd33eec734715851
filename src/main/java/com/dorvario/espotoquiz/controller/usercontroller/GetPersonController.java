/*
 * Loads the current user's person data from the server under GETUSER, sending throwError set to
 * "false". On success it saves the person and its settings into their preferences and then passes
 * the response to the optional callback. When offline it passes null instead, so the callback must
 * treat null as no fresh data. The caller decides whether a progress indicator shows.
 */
package com.dorvario.espotoquiz.controller.usercontroller;

import android.app.Activity;

import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.core.callbacks.CallbackAny;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.controller.AbstractServerRequestController;
import com.dorvario.espotoquiz.preferences.PersonPreference;
import com.dorvario.espotoquiz.preferences.PersonSettingsPreference;
import com.dorvario.espotoquiz.response.PersonResponse;
import com.dorvario.espotoquiz.viewadapter.IParamsHolder;
import com.dorvario.espotoquiz.viewadapter.ParamsHolder;
import com.google.gson.JsonObject;

public class GetPersonController extends AbstractServerRequestController<PersonResponse> {

    /**
     * Always sent as the throwError request parameter, so each request carries "false".
     */
    private static final String throwError = "false";
    private static final String LOG_TAG = "GetPersonController";
    private boolean showProgressbarWhileLoading;
    private CallbackAny<PersonResponse> callback;

    public GetPersonController(Activity activity, boolean showProgressbarWhileLoading, CallbackAny<PersonResponse> callback) {
        super(activity);
        this.showProgressbarWhileLoading = showProgressbarWhileLoading;
        this.callback = callback;
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.GETUSER;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        // A new holder is built for each request and carries only throwError.
        IParamsHolder paramsHolder = new ParamsHolder<>(getContext());
        paramsHolder.setParameter("throwError", throwError);
        return paramsHolder;
    }

    @Override
    public PersonResponse createResponse(JsonObject jsonObject) {
        return new PersonResponse(jsonObject);
    }

    @Override
    public void onSuccess(final PersonResponse response) {
        // The person and then its settings are saved before the callback runs, so the callback
        // sees the stored data.
        PersonPreference.getInstance().savePersonResponse(response, getContext());
        PersonSettingsPreference.getInstance().savePersonSettingsResponse(response.getSettingsResponse(), getContext());
        runCallback(response);
    }

    @Override
    public boolean getShowProgress() {
        return showProgressbarWhileLoading;
    }

    @Override
    public boolean onOfflineException(OfflineException noNetworkException) {
        // The parent's result is kept and returned after the callback, so the callback runs
        // whatever the parent decided.
        boolean handled = super.onOfflineException(noNetworkException);
        runCallback(null);
        return handled;
    }

    /**
     * A null callback is skipped; otherwise it receives the response, or null in the offline case.
     */
    private void runCallback(PersonResponse response) {
        if (callback != null) {
            callback.call(response);
        }
    }
}
