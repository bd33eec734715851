package com.dorvario.espotoquiz.model.lists.interfaces;

import com.dorvario.client.responses.ErrorResponse;

/**
 * Receives failures from loading the quiz list.
 */
public interface IErrorResponseCallback {
    /**
     * called every time an error occurs
     *
     * @param errorResponse the error
     */
    void errorRetrievingQuizList(ErrorResponse errorResponse);
}
