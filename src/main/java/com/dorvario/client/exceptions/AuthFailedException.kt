package com.dorvario.client.exceptions

/**
 * The server refused the request's authentication (HTTP 401).
 */
class AuthFailedException(message: String, cause: Throwable?) : ClientException(message, cause)
