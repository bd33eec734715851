package com.dorvario.client.interfaces

import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject

/**
 * Receives the outcome of one request: the response it creates from the server's JSON, or the
 * error, auth, offline or client failure.
 */
interface ResponseHandler<R : Response> {

    /**
     * A progress entry is shown while the request runs.
     */
    val showProgress: Boolean
        get() = false

    /**
     * File sent with the request; "" sends none.
     */
    val pathOfFileToUpload: String
        get() = ""

    /**
     * Results reach the handler only on the worker thread: onWorkerSuccess and the error callbacks
     * are called there, onSuccess is never called.
     */
    val doWorkerResponseOnly: Boolean
        get() = false

    /**
     * Called on the worker thread with the parsed body.
     */
    fun createResponse(jsonObject: JsonObject): R

    /**
     * Called on the UI thread.
     */
    fun onSuccess(response: R)

    /**
     * Called on the worker thread, before onSuccess.
     */
    fun onWorkerSuccess(response: R)

    /**
     * Called when the server answered with an error body.
     */
    fun onErrorResponse(errorResponse: ErrorResponse)

    /**
     * errorResponse is null when the refusal came without an error body.
     */
    fun onAuthException(exception: AuthFailedException, errorResponse: ErrorResponse?)

    /**
     * @return true when the offline case is handled here
     */
    fun onOfflineException(offlineException: OfflineException): Boolean {
        // By default the offline case is left to the caller.
        return false
    }

    /**
     * Any other failure to send the request or to read its response.
     */
    fun onException(exception: ClientException)
}
