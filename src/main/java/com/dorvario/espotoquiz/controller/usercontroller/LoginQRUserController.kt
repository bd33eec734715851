/*
 * Supplies the QR login use case to the shared login flow of AbstractLoginController, sending the
 * scanned code's basicQR value as the "qr" request parameter. When dorvarioQR is null, the request
 * carries no "qr" entry at all.
 */
package com.dorvario.espotoquiz.controller.usercontroller

import android.content.Context
import com.dorvario.client.callbacks.CallbackErrorResponse
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.espotoquiz.client.UseCase
import com.dorvario.espotoquiz.response.PersonResponse
import com.dorvario.espotoquiz.viewadapter.IParamsHolder
import com.dorvario.espotoquiz.viewadapter.ParamsHolder
import com.dorvario.vidinoti.models.DorvarioQR

internal class LoginQRUserController(context: Context, private val dorvarioQR: DorvarioQR?, override val showProgress: Boolean, callback: CallbackResponse<PersonResponse>?, errorCallback: CallbackErrorResponse?) : AbstractLoginController(context, callback, errorCallback) {

    override val useCase: UseCase
        get() = UseCase.QR_LOGIN

    /**
     * The getter builds a fresh ParamsHolder on every access, so it always reflects the dorvarioQR
     * given to the constructor.
     */
    override val paramHolder: IParamsHolder
        get() {
        val params = ParamsHolder(context)
        (dorvarioQR)?.let {
            params.setParameter("qr", it.basicQR)
        }
        return params
    }

    companion object {
        private val LOG_TAG = LoginQRUserController::class.java.simpleName
    }
}
