package com.dorvario.client.callbacks;

/**
 * Gets the response of a request, or null when there is none.
 */
public interface CallbackResponse<T> {
    /**
     * Implementations must check for null before using the response.
     */
    void call(T response);
}
