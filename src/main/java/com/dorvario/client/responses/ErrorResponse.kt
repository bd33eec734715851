package com.dorvario.client.responses

import android.util.Log
import com.dorvario.client.exceptions.ResponseException
import com.google.gson.JsonObject

class ErrorResponse(jsonObject: JsonObject) : CoreResponse(jsonObject) {

    /**
     * Keyed by field name when the server sends an object, or by positional "errorN" keys when it
     * sends an array. Exposes the internal mutable map directly rather than a copy.
     */
    val errors: HashMap<String, String>


    init {
        errors = HashMap<String, String>()
        Log.d(LOG_TAG, "----errors: " + jsonObject)

        val jsonElement = jsonObject.get("errors")

        if (jsonElement != null && jsonElement.isJsonObject) {
            // The isJsonObject check above makes this throw unreachable in practice; getChild only
            // returns null for a missing or null key.
            val jsonObjectKeys = getChild(jsonObject, "errors")
                    ?: throw ResponseException("Missing element 'errors' in response");

            for ((key, value) in jsonObjectKeys.entrySet()) {
                // Each value must be a JSON primitive; a nested array or object makes asString
                // throw and aborts construction.
                errors[key] = value.asString
            }
        } else {
            // When "errors" is missing, JSON null or not an array, no entries are added and the
            // map stays empty. For example, ["a","b"] gives error0=a and error1=b.
            val messagesList = getArrayValuesString(jsonObject, "errors");
            if (messagesList != null) {
                var i = 0
                for (e in messagesList) {
                    errors.put("error" + i, e)
                    i++
                }
            }

        }

    }

    override fun toString(): String {
        return "ErrorResponse [errors=" + errors + "]"
    }

    companion object {

        private val LOG_TAG = ErrorResponse::class.java.simpleName
    }


}
