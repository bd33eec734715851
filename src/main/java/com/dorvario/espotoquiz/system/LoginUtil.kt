/*
 * Coordinates the app's sign-in flows from a stateless companion object: it opens the login screen
 * and reads its result, submits email and password credentials, checks in by scanned QR code, and
 * requests a password reset. Each flow hands its work to a controller or a dialog and reports back
 * only through the callbacks passed in, so callers learn the outcome asynchronously. QR check-in
 * branches by QR type. The demo path may first ask the user to clear a stored demo token and then
 * registers an anonymous player. The account path logs in with the QR data. The given activity
 * serves as the context for dialogs and strings and as the launcher of intents.
 */
package com.dorvario.espotoquiz.system

import android.app.Activity
import android.content.Intent

import com.dorvario.client.callbacks.CallbackErrorResponse
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.callbacks.CallbackAny
import com.dorvario.core.callbacks.CallbackMsg
import com.dorvario.client.RequestClient
import com.dorvario.espotoquiz.EasyLogin
import com.dorvario.espotoquiz.MainActivity
import com.dorvario.espotoquiz.R
import com.dorvario.espotoquiz.client.UseCase
import com.dorvario.espotoquiz.controller.SimpleServerRequestController
import com.dorvario.espotoquiz.controller.usercontroller.AnonymousRegisterDialogController
import com.dorvario.espotoquiz.controller.usercontroller.LoginController
import com.dorvario.espotoquiz.controller.usercontroller.LoginQRUserController
import com.dorvario.espotoquiz.preferences.SettingsPreference
import com.dorvario.espotoquiz.response.EmptySuccessResponse
import com.dorvario.espotoquiz.response.PersonResponse
import com.dorvario.espotoquiz.viewadapter.LoginViewAdapter
import com.dorvario.espotoquiz.viewadapter.ParamsHolder
import com.dorvario.vidinoti.enums.DorvarioQRType
import com.dorvario.vidinoti.models.DorvarioQR
import com.google.gson.JsonObject

class LoginUtil {

    companion object {
        private val LOG_TAG: String = LoginUtil::class.java.simpleName
        /**
         * Request code shared by startLoginActivity and onHandleLoginResult; the result handler
         * only recognizes results carrying this same value.
         */
        private const val REQUEST_CODE_LOGIN = 2000

        fun startLoginActivity(activity: Activity) {
            val intent = Intent(activity, EasyLogin::class.java)
            activity.startActivityForResult(intent, REQUEST_CODE_LOGIN)
        }

        /**
         * Returns true only when the result belongs to the login request and succeeded, so the
         * caller can stop handling it. A canceled login or any other request code returns false.
         * If the caller is not MainActivity, it opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP,
         * which closes activities stacked above an existing instance in the task.
         */
        fun onHandleLoginResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
                if (activity !is MainActivity) {
                    val intent = Intent(activity, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    activity.startActivity(intent)
                }
                return true
            }
            return false
        }

        /**
         * This overload passes shouldHashPw = false, unlike the full overload, whose default is
         * true.
         */
        fun doLogin(
            activity: Activity,
            loginViewAdapter: LoginViewAdapter,
            successCallback: CallbackResponse<PersonResponse>?,
            errorCallback: CallbackErrorResponse?
        ) {
            doLogin(activity, loginViewAdapter, false, successCallback, errorCallback)
        }

        fun doLogin(
            activity: Activity,
            loginViewAdapter: LoginViewAdapter,
            shouldHashPw: Boolean = true,
            successCallback: CallbackResponse<PersonResponse>? = null,
            errorCallback: CallbackErrorResponse? = null
        ) {

            val params = loginViewAdapter.pullParams()
            // The adapter's params must contain both the email and password keys; a missing key
            // throws NullPointerException here, before any request is made.
            val email = params["email"]!!
            val password = params["password"]!!

            // The wrapping callbacks clear or show form errors on the adapter before forwarding to
            // the optional caller callbacks, so the form reflects the outcome even when the caller
            // passes null.
            val callbackSuccess = CallbackResponse<PersonResponse> { response ->
                loginViewAdapter.removeErrors()
                successCallback?.call(response)
            }

            val callbackError = CallbackErrorResponse { response ->
                loginViewAdapter.processErrorResponse(response)
                errorCallback?.call(response)
            }

            LoginController(activity, email, password, shouldHashPw, callbackSuccess, callbackError).execute()
        }

        fun doCheckOnQRLogin(activity: Activity, dorvarioQR: DorvarioQR, showProgressbarWhileLoading: Boolean, callback: CallbackAny<Boolean>) {

            // Any other QR type matches neither branch, and the callback is never invoked.
            if (dorvarioQR.dorvarioQRType == DorvarioQRType.EventDemoUserQR) {
                doDemoCheckInWithQR(activity, callback)

            } else if (dorvarioQR.dorvarioQRType == DorvarioQRType.EventAccountQR) {
                doAccountCheckInWithQR(activity, dorvarioQR, showProgressbarWhileLoading, callback)
            }

        }

        /**
         * perform registration of anonymous user (demo user); if there is already a demo user,
         * the user is asked first to delete it
         */
        fun doDemoCheckInWithQR(activity: Activity, callback: CallbackAny<Boolean>) {

            val existingDemoToken = SettingsPreference.getTestToken()
            // A non-null, non-empty stored token means a demo user already exists. The user must
            // confirm its deletion; declining reports false to the callback.
            if (existingDemoToken != null && existingDemoToken.isNotEmpty()) {
                DorvarioDialog.showAlertOkay(
                    activity, activity.getString(R.string.demo_already_used_delete), "",
                    Callback {
                        SettingsPreference.deleteTestToken()

                        // After the token is deleted, pending queued requests are announced by
                        // filling the message's format placeholder with their count, e.g. 3.
                        // Confirming continues to registration, and declining reports false. With
                        // an empty queue, registration starts directly.
                        val sizeQueue = RequestClient.queueGetSize()
                        if (sizeQueue > 0) {
                            val message = activity.getString(R.string.dialog_new_event_message)
                            val formated = String.format(message, sizeQueue)
                            DorvarioDialog.showAlertOkay(activity, formated, "",
                                Callback { showRegisterAnonymousPlayerDialog(activity, callback) },
                                Callback { callback.call(false) }
                            )
                        } else {
                            showRegisterAnonymousPlayerDialog(activity, callback)
                        }
                    },
                    Callback { callback.call(false) }
                )
            } else {
                showRegisterAnonymousPlayerDialog(activity, callback)
            }
        }

        fun showRegisterAnonymousPlayerDialog(activity: Activity, callback: CallbackAny<Boolean>) {
            val controller = AnonymousRegisterDialogController(activity, false, callback)
            controller.execute()
        }


        fun doAccountCheckInWithQR(activity: Activity, dorvarioQR: DorvarioQR, showProgressbarWhileLoading: Boolean, callback: CallbackAny<Boolean>) {

            // A non-null success response becomes true, while a null response or any error becomes
            // false, so the caller only ever sees a Boolean.
            val controller = LoginQRUserController(activity, dorvarioQR, showProgressbarWhileLoading, CallbackResponse<PersonResponse> { response ->
                if (response != null) {
                    callback.call(true)
                } else {
                    callback.call(false)
                }
            }, CallbackErrorResponse { callback.call(false) })
            controller.execute()
        }

        fun doPasswordReset(activity: Activity) {
            DorvarioDialog.showInputDialog(activity,
                activity.getString(R.string.forgot_pw_title),
                activity.getString(R.string.forgot_pw_text),
                activity.getString(R.string.ok),
                activity.getString(R.string.cancel),
                CallbackMsg { msg ->
                    if (msg != null) {
                        val paramsHolder = ParamsHolder(activity)
                        paramsHolder.setParameter("email", msg.trim())

                        val useCase = UseCase.REQUESTPASSWORDRESET
                        val params = paramsHolder.pullParams()
                        // The anonymous subclass supplies createResponse so the generic controller
                        // can build an EmptySuccessResponse from the server JSON. No error
                        // callback is passed, and the confirmation alert appears only for a
                        // non-null success response.
                        val controller = object : SimpleServerRequestController<EmptySuccessResponse>(
                            activity, useCase, params,
                            CallbackResponse { response -> //-------- Success Response -----------
                                if (response != null) {
                                    DorvarioDialog.showAlertOkayWithoutTitle(
                                        activity,
                                        activity.getString(R.string.forgot_pw_answer))
                                }
                            }
                        ) {
                            override fun createResponse(jsonObject: JsonObject): EmptySuccessResponse {
                                return EmptySuccessResponse(jsonObject)
                            }
                        }
                        controller.executeSimpleRequest()
                    }
                }
            )
        }
    }
}
