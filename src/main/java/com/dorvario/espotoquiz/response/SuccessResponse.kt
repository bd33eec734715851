/*
 * Serves as the base for successful server replies: it reads the top-level message and the data
 * child, marks the reply as successful, and throws ResponseException during construction when data
 * is missing, so subclasses, which are initialised afterwards, can read dataElement.
 */
package com.dorvario.espotoquiz.response

import com.dorvario.client.responses.CoreResponse
import com.google.gson.JsonObject

/**
 * class for server responses that were successfully executed on server side
 *
 */
abstract class SuccessResponse protected constructor(jsonObject: JsonObject) : CoreResponse(jsonObject) {
    protected val dataElement: JsonObject?
    val message: String?
    val isSuccess: Boolean

    init {

        this.message = getString(jsonObject, "message")

        dataElement = getChild(jsonObject, "data")

        this.isSuccess = true

        if (dataElement == null) {
            throw ResponseException("Missing element 'data' in response $jsonObject")
        }
    }

    override fun toString(): String {

        return super.toString() + "(SUCCESS)"
    }

}
