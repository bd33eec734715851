/*
 * Reads the base URL, URL and thumbnail strings of an uploaded team photo from the data object.
 */
package com.dorvario.espotoquiz.response

import com.google.gson.JsonObject

class UploadTeamPhotoResponse(jsonObject: JsonObject?) : SuccessResponse(jsonObject!!) {

    val baseUrl: String? = getString(dataElement, "baseUrl")
    val url: String? = getString(dataElement, "url")
    val thumb: String? = getString(dataElement, "thumb")
}
