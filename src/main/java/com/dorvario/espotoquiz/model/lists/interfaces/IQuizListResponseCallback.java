package com.dorvario.espotoquiz.model.lists.interfaces;

/**
 * Adds the success callback; failures still arrive through errorRetrievingQuizList.
 */
public interface IQuizListResponseCallback extends IErrorResponseCallback {

    /**
     * called every time the quiz list is successfully retrieved.
     */
    void onQuizListRetrieved();
}
