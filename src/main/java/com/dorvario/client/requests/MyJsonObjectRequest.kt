package com.dorvario.client.requests

import android.os.SystemClock
import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.interfaces.Response
import com.dorvario.client.interfaces.ResponseHandler
import com.dorvario.client.interfaces.UseCaseInterface
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset

/**
 * Volley request that sends the use case's parameters, optionally as a multipart file upload,
 * and hands the parsed JSON response to the given handler.
 */
open class MyJsonObjectRequest<R : Response> (
        method: Int,
        private val useCase: UseCaseInterface,
        private val parameters: HashMap<String, String>,
        private val handler: ResponseHandler<R>,
        private val completionHandler: () -> Unit)

    : Request<R>(method, useCase.url, null) {

    companion object {

        /** Decodes the response body using the charset from its headers */
        fun parseNetworkToRawString(response: NetworkResponse?): String {
            if (response == null) return ""
            // parseCharset falls back to Volley's default charset when the Content-Type has none.
            val charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers))
            // A null data array decodes as an empty string.
            return String(response.data ?: ByteArray(0), charset)
        }

        /**
         *  Parse a Volley networkResponse into a JsonObject representation.
         */
        fun parseNetworkResponseToJson(response: NetworkResponse?): JsonObject {
            val parser = JsonParser()
            response ?: return JsonObject()
            val raw = parseNetworkToRawString(response)
            // An empty or whitespace-only body gives an empty JsonObject, not a parse error.
            if (raw.isBlank()) return JsonObject()
            // Throws when the body is JSON but not an object, for example an array.
            return parser.parse(raw).asJsonObject
        }

        fun parseNetworkResponseToJson(raw: String): JsonObject {
            val parser = JsonParser()
            return parser.parse(raw).asJsonObject
        }

        /**
         * @return request parameters for url encoding
         */
        fun getEncodedUrlParams(parameters: HashMap<String, String>, paramsEncoding: String = Charsets.UTF_8.displayName()): String {
            try {
                val sb = StringBuilder()
                for ((key, value) in parameters) {
                    sb.append(URLEncoder.encode(key, paramsEncoding))
                    sb.append('=')
                    sb.append(URLEncoder.encode(value, paramsEncoding))
                    // Every pair ends with '&', so a non-empty result has a trailing '&'. An empty
                    // map gives "".
                    sb.append('&')
                }
                return sb.toString()
            } catch (uee: UnsupportedEncodingException) {
                // An unknown charset name is rethrown unchecked, so callers don't have to handle
                // it.
                throw RuntimeException("Encoding not supported: $paramsEncoding", uee)
            }

        }

        private val LOG_TAG = MyJsonObjectRequest::class.java.simpleName

        // largest chunk written at once when copying file data into the body
        private const val MAX_INPUT_BUFFER_SIZE = 1024 * 1024
    }


    /**
     * Start time for the elapsed-time logs. elapsedRealtime keeps counting through deep sleep and
     * ignores clock changes.
     */
    private val timeStamp = SystemClock.elapsedRealtime()

    // multipart httpbody stuff
    private val file: File? = if (handler.pathOfFileToUpload.isNotEmpty()) {
        val f = File(handler.pathOfFileToUpload)
        if (!f.exists()) {
            Log.e(LOG_TAG, "${useCase.requestName} given file does not exist: ${f.absolutePath}")
        }
        f
    } else {
        null
    }
    /**
     * Upload mode needs both a path and an existing file. A missing file is logged above and the
     * request is sent as a plain form request.
     */
    private val isFileUpload: Boolean = file != null && file.exists()

    private val twoHyphens = "--"
    private val lineEnd = "\r\n"
    private val boundary = "apiclient-SOME_BOUNDARY"

    // internal state flag, so the error is only evaluated once
    private var isErrorHandled = false

    // response deliver stuff
    private var authException: AuthFailedException? = null
    private var offlineException: OfflineException? = null
    private var clientException: ClientException? = null
    private var errorResponse: ErrorResponse? = null

    private lateinit var serverResponse: R


    init {

        if (isFileUpload) {
            Log.d(LOG_TAG, "${useCase.requestName} uploading new File: (${handler.pathOfFileToUpload}) to $url" +
                    "?${getEncodedUrlParams(parameters)}")
        }  else {
            Log.d(LOG_TAG, "${useCase.requestName} sending new Request: $url" +
                    "?${getEncodedUrlParams(parameters)}")
        }
    }

    override fun getBodyContentType(): String {
        // The boundary in this header must match the separators written by getBody, buildTextPart
        // and buildDataPart.
        return if (isFileUpload) "multipart/form-data;boundary=$boundary" else super.getBodyContentType()
    }


    /**
     * rewrite the body of the 'request', depending on if it's a file upload or not
     * @return file upload representation or the value returned from super
     */
    @Throws(AuthFailureError::class)
    override fun getBody(): ByteArray? {
        return if (isFileUpload) {
            val buff = ByteArrayOutputStream()
            val dataOutputStream = DataOutputStream(buff)
            try {
                // Text parameters go first as form fields, then the file part.
                val textParams = params
                if (textParams.isNotEmpty()) {
                    textParse(dataOutputStream, textParams, paramsEncoding)
                }
                val dataParams = getByteData()
                if (dataParams.isNotEmpty()) {
                    dataParse(dataOutputStream, dataParams)
                }
                // Close multi-part form data after text and file data
                dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd)
                buff.toByteArray()
            } catch (e: IOException) {
                e.printStackTrace()
                // An I/O failure while building the body gives a null body, not an exception.
                null
            }
        } else {
            super.getBody()
        }
    }

    /**
     * Parse success
     */
    override fun parseNetworkResponse(networkResponse: NetworkResponse): com.android.volley.Response<R> {
        return try {
            Log.d(LOG_TAG, "${useCase.requestName} statusCode: ${networkResponse.statusCode}")
            val json = parseNetworkToRawString(networkResponse)
            Log.d(LOG_TAG, "${useCase.requestName} got response: \n${json}")
            val timeDif = SystemClock.elapsedRealtime() - timeStamp
            Log.d(LOG_TAG, "${useCase.requestName} response took $timeDif ms")

            // The response object is built and onWorkerSuccess is called here, before Volley
            // delivers the result. The same instance is passed on to deliverResponse.
            serverResponse = handler.createResponse(parseNetworkResponseToJson(networkResponse))
            handler.onWorkerSuccess(serverResponse)
            com.android.volley.Response.success(serverResponse, HttpHeaderParser.parseCacheHeaders(networkResponse))

        } catch (uee: UnsupportedEncodingException) {
            clientException = ClientException("Could not parse response", uee)
            isErrorHandled = true
            if (handler.doWorkerResponseOnly) handleVolleyError()
            com.android.volley.Response.error(ParseError(uee))

        } catch (e: JsonSyntaxException) {
            clientException = ClientException("Could not parse response", e)
            isErrorHandled = true
            if (handler.doWorkerResponseOnly) handleVolleyError()
            com.android.volley.Response.error(ParseError(e))

        } catch (e: IllegalStateException) {
            // A body that is JSON but not an object, for example an array.
            clientException = ClientException("Could not parse response", e)
            isErrorHandled = true
            if (handler.doWorkerResponseOnly) handleVolleyError()
            com.android.volley.Response.error(ParseError(e))
        }
    }

    /**
     * Parse errors
     */
    override fun parseNetworkError(volleyError: VolleyError?): VolleyError {
        // -1 stands for no network response, as with a connection failure or a timeout.
        val statusCode = volleyError?.networkResponse?.statusCode ?: -1
        Log.e(LOG_TAG, "${useCase.requestName} statusCode: $statusCode")
        val rawJsonError = parseNetworkToRawString(volleyError?.networkResponse)
        Log.e(LOG_TAG, "${useCase.requestName} ERROR got response: \n[${volleyError?.javaClass}] : \n$rawJsonError", volleyError)
        val timeDif = SystemClock.elapsedRealtime() - timeStamp
        Log.d(LOG_TAG, "${useCase.requestName} response took $timeDif ms")

        checkJsonErrorResponse(volleyError, statusCode)
        // With doWorkerResponseOnly the error callbacks fire here, during error parsing (or in
        // parseNetworkResponse for a body that can't be parsed). Otherwise deliverError fires
        // them, so each error reaches the handler only once.
        if (handler.doWorkerResponseOnly && volleyError != null) handleVolleyError()
        return super.parseNetworkError(volleyError)
    }

    override fun deliverResponse(response: R) {
        // With doWorkerResponseOnly the handler has already had onWorkerSuccess in
        // parseNetworkResponse, so only the completion callback runs here.
        if (!handler.doWorkerResponseOnly) handler.onSuccess(response)
        completionHandler()
    }

    override fun deliverError(volleyError: VolleyError?) {
        super.deliverError(volleyError)
        // Volley's own error listener is called first, then the handler, then completionHandler.
        if (!handler.doWorkerResponseOnly && volleyError != null) handleVolleyError()
        completionHandler()
    }

    /**
     * @return Map of parameters to request
     */
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        return parameters
    }

    /**
     * Custom method handle data payload.

     * @return Map data part label with data byte
     */
    @Throws(AuthFailureError::class, IOException::class)
    protected fun getByteData(): Map<String, DataPart> {
        val params = HashMap<String, DataPart>()
        if (isFileUpload) {
            // Upload mode requires a "filename" parameter. Without it this throws a
            // NullPointerException. The file is sent under the part name "file".
            val filename = parameters["filename"]!!
            params["file"] = DataPart(filename, fullyReadFileToBytes(file!!))
        }
        return params
    }

    private fun parseVolleyErrorToJson(volleyError: VolleyError?): JsonObject {
        volleyError ?: return JsonObject()
        return try {
            // A body that is not valid JSON or not an object gives an empty object, so
            // ErrorResponse always gets an object.
            parseNetworkResponseToJson(volleyError.networkResponse)
        } catch (e: JsonSyntaxException) {
            JsonObject()
        } catch (e: IllegalStateException) {
            JsonObject()
        }
    }

    private fun checkJsonErrorResponse(volleyError: VolleyError?, statusCode: Int,
                                       jsonObject: JsonObject = parseVolleyErrorToJson(volleyError)) {
        // Runs at most once per request. A parse failure in parseNetworkResponse sets the flag
        // first, so that ClientException is kept and not replaced by a classification of the
        // error.
        if (isErrorHandled) return
        when {
            volleyError is NoConnectionError -> {
                offlineException = OfflineException("OFFLINE, could not send request", volleyError)
            }

            volleyError is TimeoutError -> {
                offlineException = OfflineException("TIMEOUT, could not send request", volleyError)
            }

            // Only a 401 with an AuthFailureError counts as an auth failure. Other auth errors,
            // such as a 403, fall through to the ServerError or ErrorResponse branches.
            volleyError is AuthFailureError && statusCode == 401 -> {
                authException = AuthFailedException("AUTH FAILED ", volleyError)
                errorResponse = ErrorResponse(jsonObject)
            }

            // Any error that is not a ServerError and has no status or a status below 300 is
            // reported as a generic client failure. A missing response counts as -1 here.
            volleyError !is ServerError && statusCode < 300 -> {
                clientException = ClientException("UNKNOWN ERROR", volleyError)
            }

            else -> {
                errorResponse = ErrorResponse(jsonObject)
            }
        }
        isErrorHandled = true
    }

    private fun handleVolleyError() {
        // Order gives priority: offline, then auth, then server error body, then client exception.
        // Auth also passes errorResponse, which checkJsonErrorResponse fills in the same branch.
        when {
            offlineException != null -> handler.onOfflineException(offlineException!!)

            authException != null -> handler.onAuthException(authException!!, errorResponse)

            errorResponse != null -> handler.onErrorResponse(errorResponse!!)

            clientException != null -> handler.onException(clientException!!)
        }
    }

    /**
     * Writes the text parameters as multipart form fields

     * @param dataOutputStream data output stream
     * *
     * @param params the params as a map with names and string as String
     */
    @Throws(IOException::class)
    private fun textParse(dataOutputStream: DataOutputStream, params: Map<String, String>, encoding: String) {
        try {
            for ((key, value) in params) {
                buildTextPart(dataOutputStream, key, value)
            }
        } catch (uee: UnsupportedEncodingException) {
            throw RuntimeException("Encoding not supported: $encoding", uee)
        }
    }

    /**
     * Generates file parts for stitching together as Multipart

     * @param dataOutputStream data output stream
     * *
     * @param data the byte data for multipart generation
     */
    @Throws(IOException::class)
    private fun dataParse(dataOutputStream: DataOutputStream, data: Map<String, DataPart>) {
        for ((parameterName, dataFile) in data) {
            buildDataPart(dataOutputStream, dataFile, parameterName)
        }
    }

    /**
     * Writes a data part form field to DataOutputStream
     *
     * @param dataOutputStream
     * @param parameterName
     * @param parameterValue
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun buildTextPart(dataOutputStream: DataOutputStream, parameterName: String, parameterValue: String) {

        // type data part
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd)
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + parameterName + "\"" + lineEnd)
        // value data part
        dataOutputStream.writeBytes(lineEnd)
        dataOutputStream.writeBytes(parameterValue + lineEnd)
    }

    /**
     * Writes a data part
     * @param dataOutputStream
     * @param dataFile
     * @param inputName
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun buildDataPart(dataOutputStream: DataOutputStream, dataFile: DataPart, inputName: String) {

        // type input name data part
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd)
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + inputName
                + "\"; filename=\"" + dataFile.fileName + "\"" + lineEnd)

        // optional type data part
        if (dataFile.mimeType != null && dataFile.mimeType!!.isNotBlank()) {
            dataOutputStream.writeBytes("Content-Type: " + dataFile.mimeType + lineEnd)
        }

        // value data part
        dataOutputStream.writeBytes(lineEnd)
        val fileInputStream = ByteArrayInputStream(dataFile.content)
        var bytesAvailable = fileInputStream.available()
        Log.d(LOG_TAG, "--bytesAvailable: $bytesAvailable")
        var bufferSize = Math.min(bytesAvailable, MAX_INPUT_BUFFER_SIZE)
        val buffer = ByteArray(bufferSize)
        var bytesRead = fileInputStream.read(buffer, 0, bufferSize)
        // Copies the in-memory file bytes into the body in chunks of at most
        // MAX_INPUT_BUFFER_SIZE. A 2.5 MiB file gives writes of 1 MiB, 1 MiB and 0.5 MiB, then
        // available() is 0 and read returns 0, which ends the loop.
        while (bytesRead > 0) {
            Log.d(LOG_TAG, "--bytesAvailable: $bytesAvailable")
            dataOutputStream.write(buffer, 0, bufferSize)
            bytesAvailable = fileInputStream.available()
            bufferSize = Math.min(bytesAvailable, MAX_INPUT_BUFFER_SIZE)
            bytesRead = fileInputStream.read(buffer, 0, bufferSize)
        }
        dataOutputStream.writeBytes(lineEnd)
    }

    /**
     * Reads the whole file into memory; this may throw OOM for very large files.
     *
     * @param f file to read
     * @return the bytes of the file
     * @throws IOException if reading file fails
     */
    @Throws(IOException::class)
    fun fullyReadFileToBytes(f: File): ByteArray {
        // File length is cut to Int, so sizes are assumed to be under 2 GiB.
        val size = f.length().toInt()
        val bytes = ByteArray(size)
        val tmpBuff = ByteArray(size)
        val fis = f.inputStream()
        try {
            var read = fis.read(bytes, 0, size)
            // A single read may return fewer bytes than asked. The rest is read in a loop and
            // copied in at offset size - remain.
            if (read < size) {
                var remain = size - read
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain)
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read)
                    remain -= read
                }
            }
        } catch (e: IOException) {
            throw e
        } finally {
            fis.close()
        }

        return bytes
    }

    data class DataPart(val fileName: String, val content: ByteArray, val mimeType: String? = null)
}
