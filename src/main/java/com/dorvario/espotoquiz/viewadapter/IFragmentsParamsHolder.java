package com.dorvario.espotoquiz.viewadapter;

import android.view.View;

/**
 * Parameter holder bound to a fragment layout
 *
 * @param <V>
 *         view type for fragment layout
 */
public interface IFragmentsParamsHolder<V extends View> extends IParamsHolder {
    /**
     * returns fragment layout
     *
     * @return
     *         fragment layout
     */
    V getFragmentLayout();

    /**
     * puts parameter and corresponding value into a HashMap
     *
     * @param param
     *         field name of parameter
     * @param value
     *         input field text
     */
    @Override
    void setParameter(String param, String value);
}
