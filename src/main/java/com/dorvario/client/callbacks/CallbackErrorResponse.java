package com.dorvario.client.callbacks;

import com.dorvario.client.responses.ErrorResponse;

/**
 * Gets the error response of a request, or null when the request failed without one.
 */
public interface CallbackErrorResponse {
    /**
     * Implementations must accept null for a failure that has no error body.
     */
    void call(ErrorResponse errorResponse);
}
