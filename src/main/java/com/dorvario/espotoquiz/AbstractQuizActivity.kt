/*
 * Hosts a single fragment under a toolbar: onCreate inflates the shared layout, installs the
 * fragment the subclass returns from getFragment, and shows the string resource from
 * getActivityTitle as the toolbar title.
 */
package com.dorvario.espotoquiz

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.widget.TextView
import com.dorvario.espotoquiz.fragments.AbstractBaseFragment

/**
 * Base activity that hosts a single fragment below a toolbar with a title.
 */
abstract class AbstractQuizActivity <F: AbstractBaseFragment>: AbstractBaseActivity() {

    protected abstract fun getFragment(): F
    /**
     * Returns a string resource id, not text; onCreate resolves it with getString.
     */
    protected abstract fun getActivityTitle(): Int
    /** Any fragment which extends abstract class AbstractBaseFragment */
    protected var myFragment: AbstractBaseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.base_fragment_activity)
        setSupportActionBar(findViewById(R.id.toolbar))

        // Kept in myFragment so subclasses can call into the shown fragment later.
        myFragment = getFragment()
        supportFragmentManager.beginTransaction()
                .replace(R.id.baseFragmentContainer, myFragment as Fragment)
                .commit()
        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)
        toolbarTitle.text = getString(getActivityTitle())
    }
}
