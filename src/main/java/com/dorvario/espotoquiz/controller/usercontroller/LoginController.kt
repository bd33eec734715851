package com.dorvario.espotoquiz.controller.usercontroller

import android.app.Activity
import android.content.Context
import com.dorvario.client.callbacks.CallbackErrorResponse
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.espotoquiz.client.UseCase
import com.dorvario.espotoquiz.response.PersonResponse
import com.dorvario.espotoquiz.system.Security
import com.dorvario.espotoquiz.viewadapter.IParamsHolder
import com.dorvario.espotoquiz.viewadapter.ParamsHolder
import java.security.NoSuchAlgorithmException

/**
 * handles the login calls
 *
 * @param context the context in which the controller is used
 * @param email the address of the person that wants to login
 * @param password the password of teh person that wants to login
 * @param shouldHashPw if true then the given password will get hashed with the email address; otherwise the password will not be hashed
 * @param onSuccessCallback method to be invoked after successful response (or if the call failed but's not really the callers problem)
 */

internal class LoginController constructor(context: Context, val email: String, val password: String, private val shouldHashPw: Boolean = true, onSuccessCallback: CallbackResponse<PersonResponse>? = null, errorCallback: CallbackErrorResponse? = null) : AbstractLoginController(context, onSuccessCallback, errorCallback) {

    override val useCase = UseCase.LOGIN

    override val paramHolder: IParamsHolder
        get() {
            val paramsHolder = ParamsHolder(context)
            paramsHolder.setParameter("email", email)
            var pw = password
            // With hashing on, the value sent is the SHA-1 hash of password followed by email. If
            // SHA-1 is unavailable, the password is sent as given.
            if (shouldHashPw) {
                try {
                    pw = Security.hash(password + email, "SHA-1")
                } catch (ex: NoSuchAlgorithmException) {
                    //ignore
                }

            }
            paramsHolder.setParameter("password", pw)

            return paramsHolder
        }

    /**
     * The Activity constructor turns hashing off, so the password passed here must already be in
     * the form the server expects.
     */
    constructor(activity: Activity, email: String, password: String, onSuccessCallback: CallbackResponse<PersonResponse>? = null, errorCallback: CallbackErrorResponse? = null) : this(context = activity, email = email, password = password, onSuccessCallback = onSuccessCallback, errorCallback = errorCallback, shouldHashPw = false)
}
