package com.dorvario.client.interfaces

/**
 * One kind of server request: the name it is known by, the URL it is sent to and the text shown
 * while it runs.
 */
interface UseCaseInterface {

    /**
     * Copied, with url, into each request put in the offline queue.
     */
    val requestName: String

    /**
     * A queued request keeps the URL it had when it was stored.
     */
    val url: String

    /**
     * String resource shown while the request runs; 0 shows no text.
     */
    val loadingMessage: Int

    /**
     * The caller adds the user's token to the parameters.
     */
    val needsAuthentication: Boolean
        get() = false

    /**
     * The request goes to the offline queue and is sent from there, instead of at once.
     */
    val lazySending: Boolean
        get() = false

    /**
     * The caller tells the user when the request could not be sent for lack of a connection.
     */
    val showOfflineMessage: Boolean
        get() = false
}
