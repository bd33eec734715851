package com.dorvario.client.exceptions

/**
 * A request failed in the client: it could not be sent or its response could not be read.
 */
open class ClientException(message: String, cause: Throwable?) : Exception(message, cause)
