/*
 * Fills the email and username fields of a registration layout from a successful person response,
 * after the inherited step clears field errors. Its view-to-parameter map starts empty, so pulling
 * parameters and clearing errors cover only the entries a subclass adds.
 */
package com.dorvario.espotoquiz.viewadapter;

import android.view.View;

import com.dorvario.espotoquiz.response.PersonResponse;

import java.util.HashMap;

/**
 * Register View Adapter for a Fragment of Person Registration.
 */
public abstract class AbstractPersonRegisterViewAdapter<V extends View> extends AbstractPersonViewAdapter<V>
{
    private static final String LOG_TAG = "AbstractPersonRegisterViewAdapter";

    public AbstractPersonRegisterViewAdapter(final V fragmentLayout)
    {
        super(fragmentLayout);
        viewParamMap = new HashMap<Integer, String>();
    }

    @Override
    public HashMap<Integer, String> getViewParameterMap()
    {
        return viewParamMap;
    }

    @Override
    public void pushSuccessResponse(PersonResponse response)
    {
        super.pushSuccessResponse(response);
        setValueToView("email", response.getEmail());
        setValueToView("username", response.getUsername());
    }
}
