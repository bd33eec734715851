package com.dorvario.espotoquiz.viewadapter;

import android.view.View;

import com.dorvario.client.responses.ErrorResponse;

import java.util.HashMap;

/**
 * HilsKlasse für einen Adapter, welcher Resource Namen und View ids einander zuweist
 *
 * @param <V>
 *         view type for fragment layout
 */
public interface ViewAdapter<V extends View> extends IFragmentsParamsHolder<V> {
    /**
     * sets all input fields with an id which are in the view parameter map to
     * red and sets prefilled text
     *
     * @param errorMessages
     *         Error Object containing fields with error messages
     */
    void processErrorResponse(ErrorResponse errorMessages);

    /**
     * sets all input fields which are in the view parameter map to normal
     */
    void removeErrors();

    /**
     * @return the ParameterMap attribute
     */
    HashMap<Integer, String> getViewParameterMap();

    /**
     * @param resourceName
     *         Name of the input field in the resources file
     *
     * @return the corresponding id of this mapped text input field
     */
    int getViewId(String resourceName);

    /**
     * @param id
     *         Id of the input, for which the parameter is needed
     *
     * @return the parameter of the input field
     */
    String getParameter(int id);

}
