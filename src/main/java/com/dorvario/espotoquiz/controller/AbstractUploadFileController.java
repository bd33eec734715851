/*
 * Base for server requests that send a file. The constructor hands the file to the request base
 * through setFile. The request parameters hold only a timestamp, taken from the event preference's
 * current server time. Uploads show no progress display.
 */
package com.dorvario.espotoquiz.controller;

import android.app.Activity;

import com.dorvario.client.interfaces.Response;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.viewadapter.IParamsHolder;
import com.dorvario.espotoquiz.viewadapter.ParamsHolder;

import java.io.File;

public abstract class AbstractUploadFileController<RE extends Response> extends AbstractServerRequestController<RE> {
    private static final String LOG_TAG = AbstractUploadFileController.class.getSimpleName();

    protected AbstractUploadFileController(Activity activity, File file) {
        super(activity);
        setFile(file);
    }

    @Override
    protected IParamsHolder getParamHolder() {
        IParamsHolder paramsHolder = new ParamsHolder<>(getContext());

        paramsHolder.setParameter("timestamp", EventPreference.INSTANCE.getCurrentServerTimeAsString(getContext()));

        return paramsHolder;
    }

    @Override
    public boolean getShowProgress() {
        return false;
    }
}
