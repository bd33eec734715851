/*
 * Registration form that checks two consent switches and the email format locally, then sends the
 * entered data through a RegisterController. The layout is inflated here and its views are looked
 * up once. Click listeners are attached in onResume and removed in onPause, so clicks are handled
 * only while the fragment is resumed. The register button is disabled while a request runs, and
 * each outcome (success, error response or thrown exception) enables it again. A confirmed success
 * is reported, with the entered email, to the host, which must implement OnRegisterInteraction.
 */
package com.dorvario.espotoquiz.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dorvario.client.callbacks.CallbackErrorResponse;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.controller.usercontroller.RegisterController;
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;
import com.dorvario.espotoquiz.response.PersonResponse;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.viewadapter.RegisterViewAdapter;
import com.dorvario.espotoquiz.views.PrivacyPolicyDialog;

/**
 * A simple fragment for user registration.
 * Activities that contain this fragment must implement the
 * {@link OnRegisterInteraction} interface
 * to handle interaction events.
 */
public class RegisterFragment extends AbstractBaseFragment implements View.OnClickListener
{
    private static final String LOG_TAG = "RegisterFragment";

    private OnRegisterInteraction mListener;

    /**
     * Turns server responses into visible feedback on the form; it is replaced by a new instance
     * over the same layout at each register click.
     */
    private RegisterViewAdapter viewAdapter;

    private SwitchCompat agbSwitch;
    private SwitchCompat ppSwitch;

    private View agbView;
    private View privacyView;

    private Button registerButton;

    private TextView userName;
    private TextView email;
    private TextView password;
    private TextView confirmPassword;

    /**
     * Kept so that a new RegisterViewAdapter can be built for each register attempt.
     */
    private View layout;

    public RegisterFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        layout = inflater.inflate(R.layout.fragment_register, container, false);

        viewAdapter = new RegisterViewAdapter(layout);

        userName = layout.findViewById(R.id.register_username);
        email = layout.findViewById(R.id.register_email);
        password = layout.findViewById(R.id.register_pw);
        confirmPassword = layout.findViewById(R.id.register_pw_confirm);

        agbView = layout.findViewById(R.id.register_agb_view);
        agbSwitch = layout.findViewById(R.id.register_checkAGB);

        privacyView = layout.findViewById(R.id.register_privacy_view);
        ppSwitch = layout.findViewById(R.id.register_checkPP);

        registerButton = layout.findViewById(R.id.register_register);

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        agbView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // The button is enabled on every resume, whatever state an earlier attempt left it in.
        registerButton.setEnabled(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        agbView.setOnClickListener(null);
        privacyView.setOnClickListener(null);
        registerButton.setOnClickListener(null);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The cast throws ClassCastException when the host context does not implement
        // OnRegisterInteraction, so a mismatch surfaces at attach time rather than after a
        // successful registration.
        mListener = (OnRegisterInteraction)context;
    }

    @Override
    public void onClick(View v)
    {
        // Every click handled here vibrates first, whichever view was tapped.
        Util.singleButtonVibration(v.getContext());

        if (v.getId() == R.id.register_agb_view)
        {
            // The link comes from a string resource and is opened by whatever app handles
            // ACTION_VIEW for it.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAgbLink()));
            startActivity(intent);
        }
        else if (v.getId() == R.id.register_privacy_view)
        {
            PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();
            // The policy is shown for reading only; acceptance is taken from ppSwitch when
            // registering.
            privacyPolicyDialog.setNeedsCheckBox(false);
            privacyPolicyDialog.show(getChildFragmentManager(), "PRIVACY_FRAGMENT");
        }
        else if (v.getId() == R.id.register_register)
        {
            viewAdapter = new RegisterViewAdapter(layout);
            doRegister();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnRegisterInteraction
    {
        /**
         * Receives the email field's text as it is when the success dialog is confirmed.
         */
        void onRegisterSuccess(String email);
    }

    private String getAgbLink()
    {
        return getString(R.string.target_agb_link);
    }

    private void doRegister()
    {
        // The switches are checked in order, so with both off only the first notice appears. Each
        // notice is passed an empty second string.
        if (!agbSwitch.isChecked())
        {
            DorvarioDialog.showAlertOkay(getContext(), getString(R.string.register_accept_agb), "");
            return;
        }

        if (!ppSwitch.isChecked())
        {
            DorvarioDialog.showAlertOkay(getContext(), getString(R.string.register_accept_pp), "");
            return;
        }

        //Check e-mail on the client side before sending it off.
        String mail = email.getText().toString();

        // An empty field and a value that Patterns.EMAIL_ADDRESS rejects both end in the same
        // invalid-format notice, and no request is made.
        if (!TextUtils.isEmpty(mail) && Patterns.EMAIL_ADDRESS.matcher(mail).matches())
        {
            // Disabled before the request so that a second tap cannot start another one.
            registerButton.setEnabled(false);

            // Values are passed as email, user name, password and confirmation. The two passwords
            // are handed over as typed, with no local comparison.
            RegisterController registerController = new RegisterController(
                getContext(), email.getText().toString(), userName.getText().toString(),
                password.getText().toString(), confirmPassword.getText().toString(),
                new CallbackResponse<PersonResponse>()
                {
                    @Override
                    public void call(PersonResponse response)
                    {
                        registerButton.setEnabled(true);

                        // A null response re-enables the button but shows nothing and does not
                        // notify the host.
                        if (response != null)
                        {
                            viewAdapter.pushSuccessResponse(response);
                            // After the user left the screen there is no context for the notice.
                            if (getContext() == null)
                            {
                                return;
                            }

                            DorvarioDialog.showAlertOkay(getContext(),
                                                       getContext().getString(R.string.register_msg_ok),
                                                       new Callback()
                                                       {
                                                           @Override
                                                           public void call()
                                                           {
                                                               // The host is notified only after the user confirms
                                                               // the success dialog.
                                                               mListener.onRegisterSuccess(email.getText().toString());
                                                           }
                                                       });
                        }
                    }
                },
                new CallbackErrorResponse()
                {
                    @Override
                    public void call(ErrorResponse response)
                    {
                        registerButton.setEnabled(true);

                        // Error responses are handed to the view adapter to display; no dialog is
                        // shown here.
                        viewAdapter.processErrorResponse(response);
                    }
                });

            // If execute throws, the button is enabled again and the user is shown the error.
            try
            {
                registerController.execute();
            }
            catch (UseCaseControllerException e)
            {
                Log.e(LOG_TAG, "", e);
                registerButton.setEnabled(true);
                // The exception is both logged under LOG_TAG and shown as an error dialog.
                DorvarioDialog.showErrorAlert(e, getContext());
            }
        }
        else
        {
            DorvarioDialog.showAlertOkay(getContext(), getString(R.string.error_code_emailAddressInvalidFormat), "");
        }
    }
}
