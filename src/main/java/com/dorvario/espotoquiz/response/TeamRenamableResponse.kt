package com.dorvario.espotoquiz.response

import com.google.gson.JsonObject

/**
 * Response sub class for all responses that return the info about if the team may change its name
 *
 */
abstract class TeamRenamableResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

    var mayChangeName: Boolean = getBoolean(dataElement, "may_change_name")
        set(value) {
            field = value

            // The underlying JSON is kept in step with the flag, so anything that serialises
            // dataElement sees the new value.
            dataElement?.addProperty("may_change_name", value)
        }
}
