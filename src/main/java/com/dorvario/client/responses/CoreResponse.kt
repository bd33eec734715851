package com.dorvario.client.responses

import android.content.Context
import android.util.Log
import com.dorvario.client.interfaces.Response
import com.dorvario.core.resIdByName
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Base for typed responses. Wraps the raw Gson object and offers null-tolerant getters where a
 * missing key, a JSON null or a null parent object yields the default instead of throwing.
 */
open class CoreResponse(jsonObject: JsonObject) : Response {

    val json: JsonObject = jsonObject;

    /**
     * Stays -1 until a caller assigns the real status.
     */
    var statusCode = -1

    /**
     * Extract (and return) the child object by key. If value is null or missing: null is returned.
     */
    protected fun getChild(obj: JsonObject?, key: String): JsonObject? {
        if (obj == null)
            return null;

        if (!obj.has(key))
            return null;

        // Check for JSON null before reading it as an object
        val jsonElement = obj.get(key)
        if (jsonElement.isJsonNull)
            return null

        // Throws if the value exists but is not an object, because only absence and JSON null are
        // mapped to null.
        return obj.getAsJsonObject(key)
    }

    protected fun getArray(obj: JsonObject?, key: String): JsonArray? {
        if (obj == null)
            return null;

        if (!obj.has(key))
            return null;

        // As in getChild, a JSON null gives null like a missing key or a null parent.
        if (obj.get(key).isJsonNull)
            return null

        return obj.getAsJsonArray(key);
    }

    protected fun getJSONFromArray(array: JsonArray, i: Int): JsonObject? {
        // Throws ClassCastException for a non-object element and IndexOutOfBounds for a bad index;
        // the nullable return type never yields null.
        return array.get(i) as JsonObject
    }

    protected fun getArrayValuesString(jsonObject: JsonObject, key: String): List<String>? {

        // Get array and collect its values as strings
        val jsonArray = getArray(jsonObject, key);
        if (jsonArray != null) {
            val list = ArrayList<String>(jsonArray.size())

            // An empty array gives an empty list, not null; null means the key or parent object is
            // absent.
            if (jsonArray.size() == 0)
                return list;

            for (i in 0 until jsonArray.size()) {
                val obj = jsonArray.get(i)
                // asString throws on nested arrays or objects, so every element must be a
                // primitive.
                list.add(obj.asString)

            }
            return list
        }
        return null

    }

    /**
     * Extract (and return) value by key. If value is null or missing: default empty string is returned.
     */
    protected fun getString(obj: JsonObject?, key: String): String {
        // Never returns null; for example, a missing "name" gives "".
        return getString(obj, key, "") ?: ""
    }

    /**
     * Nice little wrapper around obj.get(key).asString
     */
    protected fun getString(obj: JsonObject?, key: String, defaultString: String? = null): String? {
        if (obj == null)
            return defaultString

        if (!obj.has(key))
            return defaultString

        if (obj.get(key).isJsonNull)
            return defaultString

        // Numbers and booleans are converted to their text, so {"id": 5} read as a string gives
        // "5".
        return obj.get(key).asString
    }

    /**
     * Nice little wrapper around obj.get(key).asLong
     */
    protected fun getLong(obj: JsonObject?, key: String): Long {
        return getLong(obj, key, 0L) ?: 0L
    }

    /**
     * Nice little wrapper around obj.get(key).asLong
     */
    protected fun getLong(obj: JsonObject?, key: String, defaultLong: Long? = null): Long? {

        if (obj == null)
            return defaultLong

        if (!obj.has(key))
            return defaultLong

        if (obj.get(key).isJsonNull)
            return defaultLong

        // A non-numeric string or a nested object makes asLong throw; only absence and JSON null
        // fall back.
        return obj.get(key).asLong

    }

    /**
     * @return value on success. If key is missing or value is null, defaultInt is returned.
     */
    protected fun getInt(obj: JsonObject?, key: String, defaultInt: Int? = null): Int? {

        if (obj == null)
            return defaultInt;

        if (!obj.has(key))
            return defaultInt;

        if (obj.get(key).isJsonNull)
            return defaultInt

        // A fractional number such as 2.7 is narrowed rather than rejected, and a non-numeric
        // string throws.
        return obj.get(key).asInt

    }

    /**
     * @return value on success. If key is missing or value is null, 0 is returned.
     */
    protected fun getInt(obj: JsonObject?, key: String): Int {
        return getInt(obj, key, 0) ?: 0
    }

    /**
     * Default to false if value is missing or null
     */
    protected fun getBoolean(obj: JsonObject?, key: String): Boolean {

        return getBoolean(obj, key, false) ?: false

    }

    /**
     * Default to defaultBool if value is missing or null
     *
     * @param obj         The object from where value is supposed to be retrieved
     * @param key         The key from where to retrieve value
     * @param defaultBool Returned if value is missing or null
     */
    protected fun getBoolean(obj: JsonObject?, key: String, defaultBool: Boolean? = null): Boolean? {

        if (obj == null)
            return defaultBool

        if (!obj.has(key))
            return defaultBool

        if (obj.get(key).isJsonNull)
            return defaultBool

        return obj.get(key).asBoolean

    }

    protected fun getDouble(obj: JsonObject?, key: String): Double {
        return getDouble(obj, key, 0.0) ?: 0.0

    }

    /**
     * Getter with default value.
     *
     * @param obj          The object from where value is supposed to be retrieved
     * @param key          The key from where to retrieve value
     * @param defaultValue Returned if value is missing or null
     */
    protected fun getDouble(obj: JsonObject?, key: String, defaultValue: Double? = null): Double? {

        if (obj == null) {
            return defaultValue
        }
        if (!obj.has(key)) {
            return defaultValue
        }
        if (obj.get(key).isJsonNull) {
            return defaultValue
        }


        return obj.get(key).asDouble
    }

    protected fun getFloat(obj: JsonObject?, key: String): Float {
        return getFloat(obj, key, 0.0f) ?: 0.0f

    }

    /**
     * Getter with default value.
     *
     * @param obj          The object from where value is supposed to be retrieved
     * @param key          The key from where to retrieve value
     * @param defaultValue Returned if value is missing or null
     */
    protected fun getFloat(obj: JsonObject?, key: String, defaultValue: Float? = null): Float? {

        if (obj == null)
            return defaultValue

        if (!obj.has(key))
            return defaultValue

        if (obj.get(key).isJsonNull)
            return defaultValue

        return obj.get(key).asFloat

    }

    override fun toString(): String {
        return javaClass.simpleName + " " + json
    }

    /**
     * Resolves msg as a string resource name; falls back to msg itself.
     */
    protected fun resolveMessageToString(context: Context, msg: String): String {
        val codeStr = getMessageCodeString(context, msg);
        return codeStr ?: msg
    }

    /**
     * @return Resolved message string or null
     */
    private fun getMessageCodeString(context: Context, msg: String): String? {
        val resId = getMessageCodeStringId(context, msg)
        // A resource id of 0 is treated as unresolved, so the message text is passed through
        // unchanged.
        return if (resId == null || resId == 0) null else context.getString(resId)
    }

    private fun getMessageCodeStringId(context: Context, msg: String): Int? {
        var resId: Int? = null

        try {
            resId = resIdByName(context, msg, "string")
            Log.d(LOG_TAG, "Resolved resourceName='" + msg);
        } catch (nfe: Exception) {
            Log.w(LOG_TAG, "errorCode could not be resolved", nfe)
        }

        return resId
    }

    companion object {
        private val LOG_TAG = CoreResponse::class.java.simpleName
    }
}
