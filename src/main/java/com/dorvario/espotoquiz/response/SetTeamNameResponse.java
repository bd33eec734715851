/*
 * Adds no parsing of its own; the reply is handled entirely by SuccessResponse.
 */
package com.dorvario.espotoquiz.response;

import com.google.gson.JsonObject;

public class SetTeamNameResponse extends SuccessResponse {

	private static final String LOG_TAG = SetTeamNameResponse.class.getSimpleName();

	public SetTeamNameResponse(JsonObject jsonObject) {
		super(jsonObject);
    }
}
