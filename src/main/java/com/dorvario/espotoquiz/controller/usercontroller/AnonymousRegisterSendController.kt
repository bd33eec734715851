/*
 * Registers a generated test account under the given user name through a REGISTER request. At
 * construction each instance creates a random 20-character password and a UUID-based email, so
 * every read of paramHolder sends the same credentials. The password is hashed together with the
 * email, and that value is sent as both password and confirm_password. On success the plain
 * generated password is set on the response before the success callback runs. Error responses go
 * only to the error callback.
 */
package com.dorvario.espotoquiz.controller.usercontroller

import android.content.Context
import com.dorvario.client.callbacks.CallbackErrorResponse
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.utils.StringHelper
import com.dorvario.espotoquiz.client.UseCase
import com.dorvario.espotoquiz.controller.AbstractServerRequestController
import com.dorvario.espotoquiz.response.AnonymousRegisterPersonResponse
import com.dorvario.espotoquiz.system.Security
import com.dorvario.espotoquiz.viewadapter.IParamsHolder
import com.dorvario.espotoquiz.viewadapter.ParamsHolder
import com.google.gson.JsonObject
import java.security.NoSuchAlgorithmException
import java.util.UUID

internal class AnonymousRegisterSendController(context: Context, private val userName: String, private val successCallback: CallbackResponse<AnonymousRegisterPersonResponse>? = null, private val errorCallback: CallbackErrorResponse? = null) : AbstractServerRequestController<AnonymousRegisterPersonResponse>(context) {

    private val password = StringHelper.getRandomString(20)
    override val useCase = UseCase.REGISTER

    /**
     * A random UUID gives each instance its own email address.
     */
    private val email = UUID.randomUUID().toString() + "@quizapp.example"

    override val paramHolder: IParamsHolder
        get() {

            val paramsHolder = ParamsHolder(context)
            paramsHolder.setParameter("username", userName)
            paramsHolder.setParameter("is_test_account", true.toString())
            paramsHolder.setParameter("email", email)
            var pw = password
            // If the algorithm is unavailable, the unhashed password is sent instead.
            try {
                pw = Security.hash(password + email, "SHA-1")
            } catch (ex: NoSuchAlgorithmException) {
                //ignore
            }

            paramsHolder.setParameter("password", pw)
            paramsHolder.setParameter("confirm_password", pw)

            return paramsHolder
        }

    override fun createResponse(jsonObject: JsonObject): AnonymousRegisterPersonResponse {
        return AnonymousRegisterPersonResponse(jsonObject)
    }

    override fun onSuccess(response: AnonymousRegisterPersonResponse) {

        // The response gets the raw password, not the sent hash. LoginController's default hashing
        // of password plus email would produce the same value again.
        response.password = password

        successCallback?.call(response)
    }

    override fun onErrorResponse(errorResponse: ErrorResponse) {
        // The base class handling is not called here; only the callback sees the error.
        errorCallback?.call(errorResponse)
    }

    override fun onOfflineException(offlineException: OfflineException): Boolean {

        return super.onOfflineException(offlineException)
    }
}
