package com.dorvario.client.interfaces

/**
 * Marker for the responses a ResponseHandler creates from the server's JSON.
 */
interface Response
