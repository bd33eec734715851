/*
 * Builds and sends a user registration request and reports its outcome to optional caller
 * callbacks. Each access to paramHolder reads the stored test token again and builds the request
 * parameters, including email, username and both password fields hashed together with the email. A
 * successful response is turned into a PersonResponse and confirmed to the user with an OK dialog
 * before successCallback runs. A server error reaches errorCallback with the ErrorResponse, and a
 * client exception reaches it with null.
 */
package com.dorvario.espotoquiz.controller.usercontroller

import android.content.Context
import com.dorvario.client.callbacks.CallbackErrorResponse
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.callbacks.Callback
import com.dorvario.espotoquiz.R
import com.dorvario.espotoquiz.client.UseCase
import com.dorvario.espotoquiz.controller.AbstractServerRequestController
import com.dorvario.espotoquiz.preferences.SettingsPreference
import com.dorvario.espotoquiz.response.PersonResponse
import com.dorvario.espotoquiz.system.DorvarioDialog
import com.dorvario.espotoquiz.system.Security
import com.dorvario.espotoquiz.viewadapter.IParamsHolder
import com.dorvario.espotoquiz.viewadapter.ParamsHolder
import com.google.gson.JsonObject
import java.security.NoSuchAlgorithmException

class RegisterController(context: Context, private val email: String, private val userName: String, password: String, confirmPassword: String, private val successCallback: CallbackResponse<PersonResponse?>? = null, private val errorCallback: CallbackErrorResponse? = null) : AbstractServerRequestController<PersonResponse>(context) {
    private val password: String
    private val confirmPassword: String
    override val useCase: UseCase
        get() = UseCase.REGISTER

    override val paramHolder: IParamsHolder
        get() {
        val params = ParamsHolder(context)
        // A non-blank stored test token asks the server to take over test data and sends the token
        // along. A null or blank token only sends takeovertestdata=false.
        val testToken = SettingsPreference.getTestToken()
        if (null != testToken && !testToken.isBlank()) {
            params.setParameter("takeovertestdata", true.toString())
            params.setParameter("testtoken", testToken)
        } else {
            params.setParameter("takeovertestdata", false.toString())
        }
        // Accounts created here are always flagged as non-test accounts, whether or not a test
        // token is present.
        params.setParameter("is_test_account", false.toString())

        params.setParameter("email", email)
        params.setParameter("username", userName)
        var passwordHash: String
        var confirmHash: String
        try {
            passwordHash = Security.hash(password + email, "SHA-1")
            try {
                // The confirmation is hashed the same way, so equal inputs produce equal hashes
                // that the server can compare.
                confirmHash = Security.hash(confirmPassword + email, "SHA-1")
            } catch (e: NoSuchAlgorithmException) {
                confirmHash = confirmPassword
            }
        } catch (e: NoSuchAlgorithmException) {
            passwordHash = password
            confirmHash = confirmPassword
        }

        params.setParameter("password", passwordHash)
        params.setParameter("confirm_password", confirmHash)
        return params
    }

    override fun createResponse(jsonObject: JsonObject): PersonResponse {
        return PersonResponse(jsonObject)
    }

    override fun onSuccess(response: PersonResponse) {
        // The caller's success callback is handed to the OK dialog instead of being called
        // directly, so it runs from the dialog's callback and not immediately.
        DorvarioDialog.showAlertOkay(context, context.getString(R.string.register_msg_ok), object : Callback {
            override fun call() {
                if (null != successCallback) {
                    successCallback.call(response)
                }
            }
        })
    }

    override fun onErrorResponse(errorResponse: ErrorResponse) {
        super.onErrorResponse(errorResponse)
        if (null != errorCallback) {
            errorCallback.call(errorResponse)
        }
    }

    override fun onOfflineException(offlineException: OfflineException): Boolean {
        return super.onOfflineException(offlineException)
    }

    /**
     * Exceptions carry no ErrorResponse, so errorCallback receives null here, which lets callers
     * tell this case apart from a server error response.
     */
    override fun onException(exception: ClientException) {
        super.onException(exception)
        if (null != errorCallback) {
            errorCallback.call(null)
        }
    }

    init {
        this.password = password
        this.confirmPassword = confirmPassword
    }
}
