/*
 * Registration screen that, on success, finishes with RESULT_OK and the given email under
 * KEY_RESULT_EMAIL. EasyLogin reads that email to fill in its login fragment.
 */
package com.dorvario.espotoquiz

import android.app.Activity
import android.content.Intent
import com.dorvario.espotoquiz.fragments.RegisterFragment

class Register: AbstractQuizActivity<RegisterFragment>(), RegisterFragment.OnRegisterInteraction {

    companion object {
        /**
         * Extra key shared with EasyLogin.onActivityResult; both sides must use this constant.
         */
        const val KEY_RESULT_EMAIL = "KEY_RESULT_EMAIL"
    }

    override fun getFragment(): RegisterFragment {
        return RegisterFragment()
    }

    override fun getActivityTitle(): Int {
        return R.string.activity_title_register
    }

    override fun onRegisterSuccess(emailText: String) {
        val intent = Intent()
        intent.putExtra(KEY_RESULT_EMAIL, emailText)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
