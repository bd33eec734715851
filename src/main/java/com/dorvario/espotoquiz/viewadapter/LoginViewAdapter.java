package com.dorvario.espotoquiz.viewadapter;

import android.view.View;

import com.dorvario.espotoquiz.R;

import java.util.HashMap;

/**
 * Klasse für einen Login Adapter, welcher Resource Namen und View ids einander zuweist und
 * Fehlerausgaben beinhaltet
 */
public class LoginViewAdapter extends AbstractViewAdapter<View> {
    /**
     * Maps view ids of the login fields to the parameter names they are sent under.
     */
    private static final HashMap<Integer, String> VIEW_PARAM_MAP = new HashMap<>();

    //
    //  use these view ids to get into the current view
    //
    static {
        VIEW_PARAM_MAP.put(R.id.login_pw, "password");
        VIEW_PARAM_MAP.put(R.id.login_email, "email");
    }

    /**
     * Konstruktor initialisiert Adapter
     *
     * @param view
     *         Layout
     */
    public LoginViewAdapter(View view) {
        super(view);
    }

    @Override
    public HashMap<Integer, String> getViewParameterMap() {
        return VIEW_PARAM_MAP;
    }

    @Override
    public Integer getSaltViewId() {
        // The email field's view id is the one reported as the salt view.
        return R.id.login_email;
    }
}
