package com.dorvario.espotoquiz.response

import com.google.gson.JsonObject

/**
 * Anonymous registration creates a new account for every anonymous player.
 */
class AnonymousRegisterPersonResponse(jsonObject: JsonObject) : PersonResponse(jsonObject) {
    /**
     * Password for the automatically created user.
     */
    var password: String = ""
}
