/*
 * Reads the settings child of the response data into the easy-login, easy-event-selection and
 * main-event fields. A missing, JSON-null or non-object settings element throws ResponseException,
 * which PersonResponse catches. Absent keys default to true, true and 1, and the Elvis operators
 * also map a null result to those values.
 */
package com.dorvario.espotoquiz.response

import com.google.gson.JsonObject

class PersonSettingsResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

    val isEasyLogin: Boolean
    val isEasyEventSelection: Boolean
    val mainEventId: Int
    val mainEventName: String?

    init {
        val settings = getChild(dataElement, "settings")

        if (settings == null || settings.isJsonNull || !settings.isJsonObject) {
            throw ResponseException("No settings available")
        }

        isEasyLogin = getBoolean(settings, "easy_login", true) ?: true
        isEasyEventSelection = getBoolean(settings, "easy_event_selection", true) ?: true
        mainEventId = getInt(settings, "main_event_id", 1) ?: 1
        mainEventName = getString(settings, "main_event_name")
    }

    companion object {

        private val LOG_TAG = PersonSettingsResponse::class.java.simpleName
    }
}
