/*
 * Login screen that can detour to Register. A successful registration returns its email, which is
 * filled into the login fragment. A successful login clears event-based settings and finishes with
 * RESULT_OK.
 */
package com.dorvario.espotoquiz

import android.app.Activity
import android.content.Intent
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.espotoquiz.fragments.LoginFragment
import com.dorvario.espotoquiz.preferences.SettingsPreference

class EasyLogin: AbstractQuizActivity<LoginFragment>(), LoginFragment.OnLoginInteraction {

    companion object {
        private const val REQUEST_CODE_REGISTER = 3000
    }

    override fun getFragment(): LoginFragment {
        return LoginFragment()
    }

    override fun getActivityTitle(): Int {
        return R.string.activity_title_login
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a Register launched from onRegister that ends with RESULT_OK is handled; a
        // cancelled or different result leaves the fragment untouched.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val email = data.getStringExtra(Register.KEY_RESULT_EMAIL)
                // Copied into a local val so the is-check smart casts, because myFragment is a
                // mutable property.
                val fragment = myFragment
                if (fragment is LoginFragment) {
                    fragment.setEmail(email)
                }
            }
        }
    }

    override fun onLoginSuccess(){
        SettingsPreference.clearEventBasedData(DorvarioCoreApplication.getAppContext())
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onRegister() {
        startActivityForResult(Intent(this, Register::class.java), REQUEST_CODE_REGISTER)
    }
}
