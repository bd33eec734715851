/*
 * Login screen. Each time it resumes it deletes the stored token, reads the authentication-failed
 * flag from its arguments and wires the buttons and the password field's done action; onPause
 * removes them again. Login goes through LoginUtil with a LoginViewAdapter over the layout. A
 * person response ends in the host's onLoginSuccess, a null response shows an error dialog, and an
 * error response is handed to the adapter. Registering anonymously also leads to onLoginSuccess,
 * while register and password reset go to the host or LoginUtil. The host activity must implement
 * OnLoginInteraction.
 */
package com.dorvario.espotoquiz.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvario.client.callbacks.CallbackErrorResponse;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.CallbackAny;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.response.PersonResponse;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.LoginUtil;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.viewadapter.LoginViewAdapter;

public class LoginFragment extends AbstractBaseFragment implements View.OnClickListener {
    private static final String LOG_TAG = "LoginFragment";

    /**
     * Argument key under which newInstance stores the authentication-failed flag.
     */
    public static final String KEY_AUTHENTICATION_FAILED = "KEY_AUTHENTICATION_FAILED";
    /**
     * Starts true, but each onResume overwrites it from the arguments, and it falls back to false
     * when the bundle or key is absent.
     */
    private boolean startedBecauseOfFailedAuthentication = true;
    private OnLoginInteraction mListener;

    private View layout;
    private EditText loginPw;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param authenticationFailed whether the login is opened because authentication failed
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance(boolean authenticationFailed) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        // The flag travels in the argument bundle, so it survives the framework recreating the
        // fragment.
        args.putBoolean(KEY_AUTHENTICATION_FAILED, authenticationFailed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The fragment inflates its own layout here; attachToRoot is false because the fragment
        // manager attaches the view. Every later lookup uses this field.
        layout = inflater.inflate(R.layout.fragment_login, container, false);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any stored token is cleared each time the screen resumes, so the user has to log in
        // again.
        SettingsPreference.deleteToken();

        startedBecauseOfFailedAuthentication = isStartedBecauseOfAuthenticationError();

        // loginPw is assigned here, and onPause relies on it having been set by this call.
        loginPw = layout.findViewById(R.id.login_pw);
        loginPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing done on the keyboard logs in just like the login button; returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Util.singleButtonVibration(v.getContext());
                    doLogin();
                    return true;
                }
                return false;
            }
        });
        layout.findViewById(R.id.login_login).setOnClickListener(this);
        layout.findViewById(R.id.login_without_login).setOnClickListener(this);
        layout.findViewById(R.id.login_register).setOnClickListener(this);
        layout.findViewById(R.id.login_pw_forgotten).setOnClickListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaches everything set in onResume.
        loginPw.setOnEditorActionListener(null);
        layout.findViewById(R.id.login_login).setOnClickListener(null);
        layout.findViewById(R.id.login_without_login).setOnClickListener(null);
        layout.findViewById(R.id.login_register).setOnClickListener(null);
        layout.findViewById(R.id.login_pw_forgotten).setOnClickListener(null);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement OnLoginInteraction.
        mListener = (OnLoginInteraction) context;
    }

    @Override
    public void onClick(View view) {
        Util.singleButtonVibration(view.getContext());
        if (view.getId() == R.id.login_register) {
            mListener.onRegister();
        } else if (view.getId() == R.id.login_pw_forgotten) {
            LoginUtil.Companion.doPasswordReset(getActivity());
        } else if (view.getId() == R.id.login_without_login) {
            // The dialog's Boolean result is ignored; the callback always treats its call as a
            // successful login.
            LoginUtil.Companion.showRegisterAnonymousPlayerDialog(getActivity(), new CallbackAny<Boolean>() {
                @Override
                public void call(Boolean data) {
                    afterLoginSuccess();
                }
            });
        } else if (view.getId() == R.id.login_login) {
            doLogin();
        }
    }

    public void setEmail(String email) {
        // Uses the layout field, so it only works after onCreateView has run.
        EditText editEmail = layout.findViewById(R.id.login_email);
        editEmail.setText(email);
    }

    private boolean isStartedBecauseOfAuthenticationError() {
        if (getArguments() != null) {
            // Writes the field as well as returning the value.
            startedBecauseOfFailedAuthentication = getArguments().getBoolean(KEY_AUTHENTICATION_FAILED, false);
            return startedBecauseOfFailedAuthentication;
        }
        return false;
    }


    private void doLogin() {
        // The adapter wraps the layout to read the inputs and show or clear field errors.
        final LoginViewAdapter loginViewAdapter = new LoginViewAdapter(layout);
        LoginUtil.Companion.doLogin(getActivity(), loginViewAdapter, new CallbackResponse<PersonResponse>() {
            @Override
            public void call(final PersonResponse personResponse) {
                if (personResponse != null) {
                    loginViewAdapter.removeErrors();
                    afterLoginSuccess();
                } else {
                    // A null response without an error shows the generic error text with code
                    // "011" appended.
                    String message = getString(R.string.error_code_error) + "011";
                    DorvarioDialog.showAlertOkayWithoutTitle(getContext(), message);
                }
            }
        }, new CallbackErrorResponse() {
            @Override
            public void call(ErrorResponse errorResponse) {
                loginViewAdapter.processErrorResponse(errorResponse);
            }
        });
    }

    // callback after login
    private void afterLoginSuccess() {
        // Skips the notification if the listener has not been set.
        if (mListener != null) {
            mListener.onLoginSuccess();
        }
    }

    /**
     * Must be implemented by the host activity; onAttach casts the context to it.
     */
    public interface OnLoginInteraction {

        void onRegister();

        void onLoginSuccess();
    }
}
