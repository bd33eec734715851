package com.dorvario.espotoquiz.response

import com.google.gson.JsonObject

/**
 * The player's events; "data" holds one event object per event id.
 */
class EventListResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

    /**
     * Throws NullPointerException when there is no data. Entries that are not objects are skipped,
     * and each event is wrapped under "data" for EventResponse.
     */
    val events: List<EventResponse> = dataElement!!.entrySet()
        .filter { it.value.isJsonObject }
        .map { entry -> EventResponse(JsonObject().apply { add("data", entry.value) }) }
}
