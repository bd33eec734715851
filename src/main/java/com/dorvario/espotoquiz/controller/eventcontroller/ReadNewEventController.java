/*
 * Asks the server for an event identified by a scanned QR code and hands the parsed EventResponse
 * to the caller's callback. The request parameters come from the inner holder, which picks the
 * parameter from the QR's type. On success the callback gets the response. On an error response, a
 * client exception or an offline failure it gets null instead, so a single callback covers both
 * outcomes.
 */
package com.dorvario.espotoquiz.controller.eventcontroller;

import android.content.Context;

import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.CallbackAny;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.controller.AbstractServerRequestController;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.viewadapter.IParamsHolder;
import com.dorvario.espotoquiz.viewadapter.ParamsHolder;
import com.dorvario.vidinoti.enums.DorvarioQRType;
import com.dorvario.vidinoti.models.DorvarioQR;
import com.google.gson.JsonObject;

public class ReadNewEventController extends AbstractServerRequestController<EventResponse> {

    private static final String LOG_TAG = "ReadNewEventController";

    /**
     * May be null, in which case results and failures are silently dropped.
     */
    private CallbackAny<EventResponse> callback;

    private DorvarioQR dorvarioQR;

    /**
     * Returned unchanged by getShowProgress, so the caller decides per request whether a progress
     * bar is shown.
     */
    private boolean showProgressbarWhileLoading;

    public ReadNewEventController(Context context, DorvarioQR dorvarioQR, boolean showProgressbarWhileLoading, CallbackAny<EventResponse> callback) {
        super(context);
        this.dorvarioQR = dorvarioQR;
        this.showProgressbarWhileLoading = showProgressbarWhileLoading;
        this.callback = callback;
    }

    @Override
    public EventResponse createResponse(JsonObject responseMap) {
        return new EventResponse(responseMap);
    }

    @Override
    public void onSuccess(EventResponse response) {
        // Null check keeps a controller built without a callback from throwing once the request
        // finishes.
        if (callback != null) {
            callback.call(response);
        }
    }

    @Override
    protected IParamsHolder getParamHolder() {
        return new ReadEventParamsHolder(getContext(), dorvarioQR);
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.READ_NEW_EVENT;
    }

    @Override
    public void onErrorResponse(ErrorResponse errorResponse) {
        // The parent's handling runs first, then the caller is told of the failure through a null
        // result.
        super.onErrorResponse(errorResponse);
        onException();
    }

    @Override
    public void onException(ClientException exception) {
        super.onException(exception);
        onException();
    }

    @Override
    public boolean onOfflineException(OfflineException offlineexception) {
        // Here the callback runs before the parent's handling, and the parent's boolean result is
        // passed back unchanged.
        onException();
        return super.onOfflineException(offlineexception);
    }

    @Override
    public boolean getShowProgress() {
        return showProgressbarWhileLoading;
    }

    /**
     * Shared failure path for all three error overrides; callers must treat a null argument as "no
     * event loaded".
     */
    private void onException() {
        if (callback != null) {
            callback.call(null);
        }
    }

    private class ReadEventParamsHolder extends ParamsHolder<Context> {

        /**
         * The constructor parameters shadow the outer fields of the same names, so only the
         * passed-in QR is read here.
         */
        ReadEventParamsHolder(Context context, DorvarioQR dorvarioQR) {
            super(context);
            if (dorvarioQR != null) {
                // Waypoint codes are sent as "microevent_id" with the QR's event id. Every other
                // QR type is sent as "qr" with its basic QR text.
                if (dorvarioQR.getDorvarioQRType().equals(DorvarioQRType.WayPointQR)) {
                    setParameter("microevent_id", dorvarioQR.getEventId());
                } else {
                    setParameter("qr", dorvarioQR.getBasicQR());
                }
            } else {
                // With no QR at all the request still carries a "qr" parameter, set to the fixed
                // text "emptyQR", so exactly one identifying parameter is always set.
                setParameter("qr", "emptyQR");
            }
        }
    }
}
