package com.dorvario.espotoquiz.viewadapter;

import android.content.Context;

import java.util.HashMap;

/**
 * Class for current activity, a map of input field parameters and their values
 */
public class ParamsHolder<C extends Context> implements IParamsHolder {
    private C context;
    /**
     * Holds the field values until pullParams returns the same map instance to the caller.
     */
    private HashMap<String, String> params;

    /**
     * @param context
     *         current context
     */
    public ParamsHolder(C context) {
        params = new HashMap<>();
        this.context = context;
    }

    /**
     * @return HashMap of input field words and its corresponding text
     */
    @Override
    public HashMap<String, String> pullParams() {
        return params;
    }

    /**
     * puts parameter and corresponding value into a HashMap
     *
     * @param param
     *         field name of parameter
     * @param value
     *         input field text
     */
    @Override
    public void setParameter(String param, String value) {
        params.put(param, value);
    }

    /**
     * @return context of currently dis. activity
     */
    public C getContext() {
        // Typed by C, so callers get the concrete context without a cast.
        return context;
    }
}
