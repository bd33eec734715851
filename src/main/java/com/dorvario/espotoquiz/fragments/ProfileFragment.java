/*
 * Shows and edits the logged-in team's profile: the team name and photo come from stored
 * preferences, and the person data is loaded from and saved to the server. Each resume either asks
 * the host to log in, or wires the edit buttons and starts a load request. The save button sends
 * an update through the same reusable ProfileRequest, whose use case is switched by setIsUpdate
 * before each execute. Save stays disabled while a request is pending and is re-enabled in each
 * result callback, and error paths fall back to the profile last stored in PersonPreference.
 */
package com.dorvario.espotoquiz.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvario.client.exceptions.AuthFailedException;
import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.espotoquiz.AbstractMenuActivity;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.controller.AbstractServerRequestController;
import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.PersonPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.preferences.TeamsPreference;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.response.PersonResponse;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.viewadapter.IParamsHolder;
import com.dorvario.espotoquiz.viewadapter.ProfileViewAdapter;
import com.google.gson.JsonObject;

public class ProfileFragment extends AbstractFragment implements View.OnClickListener {

    private static final String LOG_TAG = ProfileFragment.class.getSimpleName();
    /**
     * Created fresh in initProfile on each logged-in resume. It supplies the request parameters
     * and receives responses and error details, so it must exist before any request runs.
     */
    private ProfileViewAdapter viewAdapter;
    private EditText teamName;
    private ImageView teamIcon;
    private View btnEditName;
    private View btnEditIcon;
    private Button saveButton;
    private TextView mailTo;
    private TextView privacy;
    private TextView licences;
    /**
     * Created lazily once and reused for both loading and saving. Its isUpdate flag, reset before
     * every execute, decides how the callbacks react.
     */
    private ProfileRequest profileRequest;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        teamName = layout.findViewById(R.id.profile_team_name);
        teamIcon = layout.findViewById(R.id.profile_team_icon);
        btnEditName = layout.findViewById(R.id.profile_edit_name);
        btnEditIcon = layout.findViewById(R.id.profile_edit_icon);
        saveButton = layout.findViewById(R.id.profile_save);
        mailTo = layout.findViewById(R.id.profile_delete_mail);
        privacy = layout.findViewById(R.id.profile_privacy);
        licences = layout.findViewById(R.id.profile_licenses);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out, no edit or save listeners are attached and no request is sent; only the
        // link texts below are wired.
        if (!SettingsPreference.isLoggedIn()) {
            mListener.onFragmentInteraction(FragmentInteractionEnum.NEEDLOGIN);
        } else {
            initTeam();
            initProfile();
        }
        // These links are set up whether or not the user is logged in. The HTML u tags underline
        // the texts so they read as links.
        mailTo.setOnClickListener(this);
        privacy.setOnClickListener(this);
        licences.setOnClickListener(this);
        mailTo.setText(Html.fromHtml("<u>" + getSupportMail() + "</u>"));
        privacy.setText(Html.fromHtml("<u>" + getString(R.string.profile_here) + "</u>"));
        licences.setText(Html.fromHtml("<u>" + getString(R.string.profile_here) + "</u>"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // All six listeners are cleared, including those on edit buttons that initTeam may have
        // hidden without ever giving a listener.
        btnEditName.setOnClickListener(null);
        btnEditIcon.setOnClickListener(null);
        saveButton.setOnClickListener(null);
        mailTo.setOnClickListener(null);
        privacy.setOnClickListener(null);
        licences.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Every click vibrates before it is dispatched by view id.
        Util.singleButtonVibration(v.getContext());

        if (v.getId() == R.id.profile_save) {
            updateAndSaveProfile();

        } else if (v.getId() == R.id.profile_edit_name) {
            mListener.onFragmentInteraction(FragmentInteractionEnum.CHANGE_TEAM_NAME);

        } else if (v.getId() == R.id.profile_edit_icon) {
            mListener.onFragmentInteraction(FragmentInteractionEnum.IMAGE_CROPPER_NEW_PHOTO);

        } else if (v.getId() == R.id.profile_delete_mail) {
            // The mailto URI addresses the support mail, and the chooser with an empty title lets
            // the user pick a mail app.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getSupportMail()));
            intent.putExtra(Intent.EXTRA_EMAIL, getSupportMail());
            startActivity(Intent.createChooser(intent, ""));

        } else if (v.getId() == R.id.profile_privacy) {
            if (mListener != null) {
                mListener.onFragmentInteraction(FragmentInteractionEnum.GO_TO_PRIVACY_POLICY);
            }

        } else if (v.getId() == R.id.profile_licenses) {
            if (mListener != null) {
                mListener.onFragmentInteraction(FragmentInteractionEnum.GO_TO_LICENSES);
            }
        }
    }

    private String getSupportMail() {
        return getString(R.string.target_support_mail);
    }

    private void initTeam() {
        EventResponse eventResponse = EventPreference.INSTANCE.getEventResponse();

        // A missing event response counts as no permission, so both edit buttons are hidden.
        // INVISIBLE keeps their layout space.
        if (eventResponse != null && eventResponse.getMayChangeName()) {
            btnEditName.setOnClickListener(this);
        } else {
            btnEditName.setVisibility(View.INVISIBLE);
        }

        if (eventResponse != null && eventResponse.getUseTeamPhotos()) {
            btnEditIcon.setOnClickListener(this);
        } else {
            btnEditIcon.setVisibility(View.INVISIBLE);
        }

        // Name and photo come from local storage and the team photo loader, not from the profile
        // request.
        teamName.setText(TeamsPreference.getInstance().getMyTeamName(getContext()));
        AbstractMenuActivity.loadTeamPhoto(getActivity(), teamIcon);
    }

    private void initProfile() {
        // The adapter is rebound to the current layout on every resume, and the load request
        // follows at once.
        this.viewAdapter = new ProfileViewAdapter(layout);
        saveButton.setOnClickListener(this);
        sendProfileDataRequest();
    }

    private void sendProfileDataRequest() {
        // Save stays disabled until the load reports back, so it cannot be pressed before the
        // profile is shown.
        saveButton.setEnabled(false);
        doProfileRequest(false);
    }

    private void updateAndSaveProfile() {
        saveButton.setEnabled(false);
        doProfileRequest(true);
    }

    /**
     * setIsUpdate must run before execute, because getUseCase returns the use case it stores. A
     * UseCaseControllerException from execute is only logged at debug level.
     */
    private void doProfileRequest(boolean update) {
        if (profileRequest == null) {
            profileRequest = new ProfileRequest(getActivity());
        }
        profileRequest.setIsUpdate(update);
        try {
            profileRequest.execute();
        } catch (UseCaseControllerException e) {
            Log.d(LOG_TAG, "", e);
        }
    }

    /**
     * Inner non-static request controller, so its callbacks can reach the fragment's views and
     * adapter. The base class builds the call from getUseCase and getParamHolder and turns the
     * JSON reply into a PersonResponse through createResponse.
     */
    private class ProfileRequest extends AbstractServerRequestController<PersonResponse> {

        private boolean isUpdate = false;
        private UseCase useCase;

        public ProfileRequest(Activity activity) {
            super(activity);
        }

        /**
         * true selects UPDATEUSER for a save, and false selects GETUSER for a load.
         */
        void setIsUpdate(boolean update) {
            this.isUpdate = update;
            if (update) {
                useCase = UseCase.UPDATEUSER;
            } else {
                useCase = UseCase.GETUSER;
            }
        }

        @Override
        public PersonResponse createResponse(JsonObject response) {
            return new PersonResponse(response);
        }

        @Override
        protected UseCase getUseCase() {
            return useCase;
        }

        @Override
        protected IParamsHolder getParamHolder() {
            // For a save, the parameters are whatever the user has currently typed into the
            // adapter's views.
            return viewAdapter;
        }

        @Override
        public void onSuccess(PersonResponse responseData) {
            saveButton.setEnabled(true);
            // Both loads and saves store the returned profile, which onPostError later shows again
            // as the fallback.
            PersonPreference.getInstance().savePersonResponse(responseData, getContext());
            // After a save, the views already hold the user's input, so only a confirmation dialog
            // is shown. After a load, the response fills the views.
            if (isUpdate) {
                DorvarioDialog.showAlertOkayWithoutTitle(ProfileFragment.this.getActivity(), getString(R.string.profile_sent_ok));
            } else {
                viewAdapter.pushSuccessResponse(responseData);
            }
        }

        @Override
        public void onErrorResponse(ErrorResponse error) {
            super.onErrorResponse(error);
            // The error details go to the adapter first, and then onPostError pushes the stored
            // profile.
            viewAdapter.processErrorResponse(error);
            onPostError();
        }

        @Override
        public void onAuthException(AuthFailedException e, ErrorResponse errorResponse) {
            super.onAuthException(e, errorResponse);
            onPostError();
        }

        @Override
        public boolean onOfflineException(OfflineException e) {
            // Re-enables the button; a failed load restores the stored profile, while a failed save
            // keeps the user's edits and offers a retry, which goes through updateAndSaveProfile
            // and uses the values currently in the views.
            if (isUpdate) {
                saveButton.setEnabled(true);
                DorvarioDialog.showNotOnlineDialog(getContext(), new Callback() {
                    @Override
                    public void call() {
                        updateAndSaveProfile();
                    }
                }, null);
            } else {
                onPostError();
            }
            return super.onOfflineException(e);
        }

        @Override
        public void onException(ClientException e) {
            super.onException(e);
            onPostError();
        }

        /**
         * Common recovery for every error path but an offline save: re-enable save and show the
         * last stored profile, which may be null if none was ever saved.
         */
        private void onPostError() {
            saveButton.setEnabled(true);
            PersonResponse personResponse = PersonPreference.getInstance().getPersonResponse(getContext());
            viewAdapter.pushSuccessResponse(personResponse);
        }
    }
}
