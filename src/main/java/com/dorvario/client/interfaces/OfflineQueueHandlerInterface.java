package com.dorvario.client.interfaces;

import com.dorvario.client.exceptions.AuthFailedException;
import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.responses.ErrorResponse;

/**
 * Told on the worker thread how each request sent from the offline queue ended.
 */
public interface OfflineQueueHandlerInterface<R extends Response> {

    /**
     * Gets the response that the request's handler created from the server's JSON.
     */
    void onWorkerSuccess(OfflineRequestObjectInterface request, R response);

    void onErrorResponse(OfflineRequestObjectInterface request, ErrorResponse errorResponse);

    /**
     * The error response may be null.
     */
    void onAuthException(OfflineRequestObjectInterface request, AuthFailedException e, ErrorResponse errorResponse);

    /**
     * Any failure that is neither an error response nor an auth refusal.
     */
    void onException(OfflineRequestObjectInterface request, ClientException e);
}
