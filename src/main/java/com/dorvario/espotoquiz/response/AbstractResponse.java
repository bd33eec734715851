/*
 * Wraps one org.json object from a server reply and gives subclasses typed readers over it that
 * tolerate absent values. Every getter treats a missing key, a JSON null or a null array as
 * absent, returning null or the caller's default. A present value of the wrong type becomes a
 * ResponseException, so callers handle one failure type. resolveMessageToString maps a server
 * message code to the string resource of the same name, falling back to the raw code when none is
 * found.
 */
package com.dorvario.espotoquiz.response;

import android.content.Context;
import android.util.Log;

import com.dorvario.client.interfaces.Response;
import com.dorvario.core.utils.StringHelper;
import com.dorvario.espotoquiz.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractResponse implements Response {

	private static String LOG_TAG = AbstractResponse.class.getSimpleName();

	/**
	 * The reply object this response was built from, exposed to subclasses directly and as text
	 * through getAsString.
	 */
	private final JSONObject jsonObject;

	protected AbstractResponse(JSONObject jsonObject) throws ResponseException {
		super();
		this.jsonObject = jsonObject;
	}

	protected JSONObject getJsonObject() {
		return jsonObject;
	}

	/**
	 * Returns null when the key is missing or explicitly null; a value that is present but not an
	 * object, such as a number, raises ResponseException.
	 */
	protected JSONObject getChild(JSONObject parent, String attribute) throws ResponseException {
		if (!parent.has(attribute)) {
			return null;
		}

		if (parent.isNull(attribute)) {
			return null;
		}

		try {
			return parent.getJSONObject(attribute);
		} catch (JSONException e) {
			throw new ResponseException("Unable to parse json response", e);
		}
	}

	protected JSONArray getArray(JSONObject parent, String attribute) throws ResponseException {
		if (!parent.has(attribute)) {
			return null;
		}

		if (parent.isNull(attribute)) {
			return null;
		}

		try {
			return parent.getJSONArray(attribute);
		} catch (JSONException e) {
			throw new ResponseException("Unable to parse json response", e);
		}
	}

	/**
	 * org.json's isNull also reports true for an index past the end, so position 5 of a
	 * three-element array yields null rather than an exception; only a non-null element that is
	 * not an object fails.
	 */
	protected JSONObject getJSONFromArray(JSONArray array, int position) throws ResponseException {
		if (array == null) {
			return null;
		}

		if (array.isNull(position)) {
			return null;
		}

		try {
			return array.getJSONObject(position);
		} catch (JSONException e) {
			throw new ResponseException("Unable to parse json response", e);
		}
	}

	/**
	 * Same null rules as getJSONFromArray but returns the raw element, so the caller must check
	 * its runtime type.
	 */
	protected Object getObjectFromArray(JSONArray array, int position) throws ResponseException {
		if (array == null) {
			return null;
		}

		if (array.isNull(position)) {
			return null;
		}

		try {
			return array.get(position);
		} catch (JSONException e) {
			throw new ResponseException("Unable to parse json response", e);
		}
	}

	/**
	 * Tells absent from empty: a missing or null attribute gives null, while [] gives an empty
	 * list. Each element is read with getString, and if any read throws, the whole list fails with
	 * ResponseException.
	 */
	protected List<String> getArrayValuesString(JSONObject parent, String attribute) throws ResponseException {
		JSONArray child = getArray(parent, attribute);
		if (child == null) {
			return null;
		}
		List<String> values = new ArrayList<String>(child.length());
		if (child.length() == 0) {
			return values;
		}
		for (int position = 0; position < child.length(); position++) {
			try {
				values.add(child.getString(position));
			} catch (JSONException e) {
				throw new ResponseException("Unable to parse json response", e);
			}
		}
		return values;
	}

	protected String getString(JSONObject parent, String attribute) throws ResponseException {
		return getString(parent, attribute, null);
	}

	/**
	 * The default applies only to a missing key or JSON null; a present value is never replaced by
	 * it.
	 */
	protected String getString(JSONObject parent, String attribute, String defaultValue) throws ResponseException {
		if (!parent.has(attribute)) {
			return defaultValue;
		}

		if (parent.isNull(attribute)) {
			return defaultValue;
		}

		try {
			return parent.getString(attribute);
		} catch (JSONException e) {
			throw new ResponseException("Unable to parse json response", e);
		}
	}

	protected Long getLong(JSONObject parent, String attribute) throws ResponseException {
		if (!parent.has(attribute)) {
			return null;
		}

		if (parent.isNull(attribute)) {
			return null;
		}

		try {
			return parent.getLong(attribute);
		} catch (JSONException e) {
			throw new ResponseException("Unable to parse json response", e);
		}
	}

	protected Integer getInt(JSONObject parent, String attribute) throws ResponseException {
		return getInt(parent, attribute, null);
	}

	/**
	 * The result is boxed so null can mark absence; a caller unboxing into int must pass a
	 * non-null default or check for null first.
	 */
	protected Integer getInt(JSONObject parent, String attribute, Integer defaultValue) throws ResponseException {
		if (!parent.has(attribute)) {
			return defaultValue;
		}

		if (parent.isNull(attribute)) {
			return defaultValue;
		}

		try {
			return parent.getInt(attribute);
		} catch (JSONException e) {
			throw new ResponseException("Unable to parse json response", e);
		}
	}

	protected Boolean getBoolean(JSONObject parent, String attribute) throws ResponseException {
		return getBoolean(parent, attribute, null);
	}

	protected Boolean getBoolean(JSONObject parent, String attribute, Boolean defaultValue) throws ResponseException {
		if (!parent.has(attribute)) {
			return defaultValue;
		}

		if (parent.isNull(attribute)) {
			return defaultValue;
		}

		try {
			return parent.getBoolean(attribute);
		} catch (JSONException e) {
			throw new ResponseException("Unable to parse json response", e);
		}
	}

	protected Double getDouble(JSONObject parent, String attribute) throws ResponseException {
		if (!parent.has(attribute)) {
			return null;
		}

		if (parent.isNull(attribute)) {
			return null;
		}

		try {
			return parent.getDouble(attribute);
		} catch (JSONException e) {
			throw new ResponseException("Unable to parse json response", e);
		}
	}

	public String getAsString() {
		return jsonObject.toString();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [jsonObject=" + jsonObject + "]";
	}

	/**
	 * Treats the code as the name of a string resource in R.string; if that resolves, the
	 * localized text is returned, otherwise the code itself is returned unchanged.
	 */
	protected String resolveMessageToString(Context context, String code) {
		String messageCodeString = getMessageCodeString(context, code);
		if (messageCodeString != null) {
			return messageCodeString;
		}

		return code;
	}

	/**
	 * Any exception from the name lookup is logged as a warning and swallowed, yielding null so
	 * the caller falls back to the raw code.
	 */
	private Integer getMessageCodeStringId(String errorCode) {
		Integer resourceId = null;
		try {
			resourceId = StringHelper.getResourceIdByName(errorCode, R.string.class);
			Log.d(LOG_TAG, "Resolved resourceName='" + errorCode);
		} catch (Exception e) {
			Log.w(LOG_TAG, "errorCode could not be resolved", e);
		}
		return resourceId;
	}

	private String getMessageCodeString(Context context, String errorCode) {
		Integer resourceId = getMessageCodeStringId(errorCode);
		if (resourceId != null) {
			return context.getString(resourceId);
		}
		return null;
	}
}
