package com.dorvario.espotoquiz.viewadapter;

import android.view.View;

import java.util.HashMap;

/**
 * Class for a fragment view, a map of input field parameters and their values
 *
 * @param <V>
 *         view type for fragment layout
 */
public class FragmentParamsHolder<V extends View> implements IFragmentsParamsHolder<V> {
    /**
     * Later calls to setParameter with the same name overwrite the earlier value.
     */
    private HashMap<String, String> params;
    private V view;

    /**
     * constructor
     *
     * @param view
     *         fragment view
     */
    public FragmentParamsHolder(V view) {
        params = new HashMap<>();
        this.view = view;
    }

    @Override
    public V getFragmentLayout() {
        return view;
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

    @Override
    public HashMap<String, String> pullParams() {
        // Returns the live map, not a copy, so changes by the caller show up in this holder.
        return params;
    }
}
