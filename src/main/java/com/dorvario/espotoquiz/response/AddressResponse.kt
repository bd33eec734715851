/*
 * Reads the first entry of the person's tg_address array from the response data into nullable
 * string fields. Construction throws ResponseException when that array is missing or empty, so
 * callers get either an address or an exception, and entries after the first are ignored.
 */
package com.dorvario.espotoquiz.response

import com.google.gson.JsonObject

class AddressResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

    val street: String?
    val number: String?
    val zipcode: String?
    val city: String?
    val country: String?
    val phone: String?
    val fax: String?
    val mobile: String?

    init {
        val addresses = getArray(getChild(dataElement, "person"), "tg_address")
        if (addresses == null || addresses.size() < 1) {
            throw ResponseException("No address avaialable")
        }

        val adr = addresses[0].asJsonObject
        street = getString(adr, "street")
        number = getString(adr, "number")
        zipcode = getString(adr, "zipcode")
        city = getString(adr, "city")
        country = getString(adr, "country")
        phone = getString(adr, "phone")
        fax = getString(adr, "tax")
        mobile = getString(adr, "mobile")
    }
}
