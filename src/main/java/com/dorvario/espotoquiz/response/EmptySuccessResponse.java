/*
 * Success reply with no fields of its own; all handling lives in SuccessResponse.
 */
package com.dorvario.espotoquiz.response;

import com.google.gson.JsonObject;

public class EmptySuccessResponse extends SuccessResponse {

	public EmptySuccessResponse(JsonObject jsonObject) {
		super(jsonObject);
	}

}
