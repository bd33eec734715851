/*
 * Passes the reply unchanged to SuccessResponse and defines no fields or accessors of its own.
 */
package com.dorvario.espotoquiz.response;

import com.google.gson.JsonObject;

public class SetTeamParticipantsResponse extends SuccessResponse {

    private static final String LOG_TAG = SetTeamParticipantsResponse.class.getSimpleName();

    public SetTeamParticipantsResponse(JsonObject jsonObject) {
        super(jsonObject);
    }

}
