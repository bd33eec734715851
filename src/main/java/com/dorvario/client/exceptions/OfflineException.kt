package com.dorvario.client.exceptions

/**
 * A request was not sent for lack of a connection, or was put in the offline queue.
 */
class OfflineException(message: String, cause: Throwable?) : ClientException(message, cause)
