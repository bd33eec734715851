/*
 * Reads the session token and the nested person object, then builds the address and settings
 * sub-responses from the same JSON. When person is absent, the stored token is deleted, the person
 * fields become empty strings and no address is built. Settings are optional: their
 * ResponseException is caught and leaves settingsResponse null.
 */
package com.dorvario.espotoquiz.response

import android.util.Log
import com.dorvario.espotoquiz.preferences.SettingsPreference
import com.google.gson.JsonObject

open class PersonResponse(jsonObject: JsonObject) : TeamRenamableResponse(jsonObject) {
    val token: String?
    val id: String?
    val username: String?
    val name: String?
    val firstname: String?
    val email: String?
    val gender: String?

    var addressResponse: AddressResponse? = null
        private set
    var settingsResponse: PersonSettingsResponse? = null
        private set

    init {
        token = getString(dataElement, "token")

        val person = getChild(dataElement, "person")

        if (person != null) {
            id = getString(person, "ID")
            username = getString(person, "username")
            name = getString(person, "name")
            firstname = getString(person, "firstname")
            email = getString(person, "email")
            gender = getString(person, "gender")
            // If there are no tg_address entries, AddressResponse throws ResponseException. It is
            // not caught here, so this constructor fails.
            addressResponse = AddressResponse(jsonObject)
        } else {
            Log.w(LOG_TAG, "Token not valid")
            SettingsPreference.deleteToken()

            id = ""
            username = ""
            name = ""
            firstname = ""
            email = ""
            gender = ""
        }

        try {
            settingsResponse = PersonSettingsResponse(jsonObject)
        } catch (e: ResponseException) {
            Log.i(LOG_TAG, "No settings received")
            settingsResponse = null
        }

    }

    companion object {

        private val LOG_TAG = PersonResponse::class.java.simpleName
    }
}
