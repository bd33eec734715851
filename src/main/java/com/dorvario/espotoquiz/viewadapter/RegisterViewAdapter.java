/*
 * Configures the inherited registration adapter for the register form. It takes the parameter map
 * returned by the base getter, adds entries linking the email, username, pw and pw_confirm views
 * to request parameter names, and serves that map from its own getter. The register email view is
 * the salt view, and register_ is the resource name prefix.
 */
package com.dorvario.espotoquiz.viewadapter;

import android.util.Log;
import android.view.View;

import com.dorvario.espotoquiz.R;

import java.util.HashMap;

/**
 * HilsKlasse für einen Registrierungsdaten Adapter, welcher Resource Namen und View ids einander zuweist
 */
public class RegisterViewAdapter extends AbstractPersonRegisterViewAdapter<View> {
    private static final String LOG_TAG = RegisterViewAdapter.class.getSimpleName();

    private HashMap<Integer, String> viewParamMap;

    /**
     * Konstruktor initialisiert Adapter
     *
     * @param view
     *          Layout
     */
    public RegisterViewAdapter(View view) {
        super(view);
        // Runs before viewParamMap is assigned, so the overridden getter called here returns null
        // and null is logged.
        Log.d(LOG_TAG, "----getViewParameterMap: " + getViewParameterMap());
        // The super call bypasses this class's override to reach the base map; the pw and
        // pw_confirm views are mapped to password and confirm_password.
        viewParamMap = super.getViewParameterMap();
        viewParamMap.put(resourceNameToViewId("email"),
                "email");
        viewParamMap.put(resourceNameToViewId("username"),
                "username");
        viewParamMap.put(resourceNameToViewId("pw"),
                "password");
        viewParamMap.put(resourceNameToViewId("pw_confirm"),
                "confirm_password");
    }

    @Override
    public HashMap<Integer, String> getViewParameterMap() {
        return viewParamMap;
    }

    @Override
    public Integer getSaltViewId() {
        return R.id.register_email;
    }

    @Override
    protected String getResourceNamePrefix() {
        return "register_";
    }
}
