package com.dorvario.client.exceptions

/**
 * A response lacks an element it must have.
 */
class ResponseException(message: String) : RuntimeException(message)
