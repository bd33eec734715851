/*
 * Lets the player crop a team photo and set a team name, then sends both to the server. When the
 * event allows photos, onResume calls loadTeamPhoto. That runs GetTeamPhotoController, and its
 * callback calls init, which builds a local path from the event and player ids, downloads the
 * server photo if needed and shows it in the crop view. Menu items crop, rotate, reload or ask the
 * host for a new photo. The done button checks and sends the name, saves and uploads the cropped
 * image, clears the event's change permissions and reports IMAGE_CROPPER_DONE. teamPhotoDir and
 * fileName are set only by init and are read by the display, save, upload and fallback decode
 * steps.
 */
package com.dorvario.espotoquiz.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.callbacks.CallbackInt;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.espotoquiz.Constants;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.controller.teamcontroller.GetTeamPhotoController;
import com.dorvario.espotoquiz.controller.teamcontroller.SendTeamNameController;
import com.dorvario.espotoquiz.controller.teamcontroller.UploadTeamPhotoController;
import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;
import com.dorvario.espotoquiz.model.TeamNameInformation;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.preferences.TeamsPreference;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.system.DrawableUtil;
import com.dorvario.espotoquiz.system.StorageUtil;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.views.EditTextBackEvent;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

/**
 * Listens for the done button and for the keyboard being closed with back on the team name field.
 */
public class ImageCropperFragment extends AbstractFragment implements View.OnClickListener, EditTextBackEvent.EditTextImeBackListener {
    private static final String LOG_TAG = "ImageCropperFragment";
    private CropImageView cropView;
    private EditTextBackEvent teamName;

    /**
     * Set to true only in onResume when the event allows photos, and nothing in this class sets it
     * back to false; done uploads the image only when it is true.
     */
    private boolean teamPhotoAllowed = false;
    /**
     * Copied from the event response in onResume; it enables the name field and makes done check
     * and send the name.
     */
    private boolean mayChangeTeamName = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        cropView = this.layout.findViewById(R.id.crop_image);
        cropView.setCropShape(CropImageView.CropShape.RECTANGLE);
        // Locks the crop window to a fixed aspect ratio, so the user can resize it but not reshape
        // it.
        cropView.setFixedAspectRatio(true);
        teamName = this.layout.findViewById(R.id.crop_edit_text);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (EventPreference.INSTANCE.teamPhotosAllowed()) {
            // init cropView with Image
            loadTeamPhoto();
            teamPhotoAllowed = true;
            cropView.setGuidelines(1);
        } else {
            // Without photo permission the crop view stays on screen but is disabled, so it cannot
            // be edited.
            cropView.setGuidelines(0);
            cropView.setEnabled(false);
        }
        // add listeners
        layout.findViewById(R.id.crop_done).setOnClickListener(this);
        EventResponse eventInfo = EventPreference.INSTANCE.getEventResponse();
        // With no stored event response, the method returns before the name field is filled,
        // enabled or given its back listener.
        if (eventInfo == null) {
            return;
        }
        if (eventInfo.getMayChangeName()) {
            // change name
            mayChangeTeamName = true;
        } else {
            // When renaming is not allowed, the current team name from the socket layer is shown
            // in the disabled field.
            teamName.setText(WebSocketMaster.getInstance().getMyTeam().getName());
        }
        teamName.setEnabled(mayChangeTeamName);
        teamName.setOnEditTextImeBackListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: listeners are detached while paused and set again on the next resume.
        layout.findViewById(R.id.crop_done).setOnClickListener(null);
        teamName.setOnEditTextImeBackListener(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // add menu
        if (EventPreference.INSTANCE.teamPhotosAllowed()) {
            // The crop, rotate, undo and new photo items exist only when photos are allowed, so
            // the branches below are only reached in that case.
            inflater.inflate(R.menu.image_cropper, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Util.singleButtonVibration(getActivity());
        if (item.getItemId() == R.id.action_cut) {
            // show the cropped part as the new image
            Bitmap croppedImage = getCroppedImage();
            // Showing the cropped bitmap as the new image lets repeated cuts narrow the crop step
            // by step; undo reloads the file and drops these in-memory changes.
            cropView.setImageBitmap(croppedImage);
        } else if (item.getItemId() == R.id.action_photo) {
            mListener.onFragmentInteraction(FragmentInteractionEnum.IMAGE_CROPPER_NEW_PHOTO);
        } else if (item.getItemId() == R.id.action_undo) {
            // get View of image again
            init();
        } else if (item.getItemId() == R.id.action_rotate) {
            try {
                // Rotating a large bitmap can run out of memory; the error is logged and the image
                // is left unrotated.
                cropView.rotateImage(90);
            } catch (OutOfMemoryError e) {
                Log.e(LOG_TAG, "Error while rotating image! ", e);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        Util.singleButtonVibration(getActivity());
        if (view.getId() == R.id.crop_done) {
            done();
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_image_cropper;
    }

    @Override
    public void onImeBack(EditTextBackEvent editText, String text) {
        // Redraws the crop view after the keyboard is closed with back.
        cropView.invalidate();
    }

    private void loadTeamPhoto() {
        if (!EventPreference.INSTANCE.teamPhotosAllowed()) {
            return;
        }
        // The photo is fetched through the controller first, and init runs only from its callback.
        getTeamPhoto(new Callback() {
            @Override
            public void call() {
                // after file loaded, load image
                init();
            }
        });
    }

    private String teamPhotoDir;
    private String fileName;

    private void init() {
        if (!EventPreference.INSTANCE.teamPhotosAllowed()) {
            return;
        }
        String teamPhotoUrlServer = TeamsPreference.getInstance().getServerUrl(getActivity()) + TeamsPreference.getInstance().getTeamPhotoUrl(getActivity());

        String event_id_string = String.valueOf(SettingsPreference.getSelectedEvent());
        String player_id_string = SettingsPreference.getPlayerID();

        teamPhotoDir = UtilStorage.getExternalPictureDirectory(getContext(), true) + String.format(Constants.PATH_FORMAT, event_id_string);
        // Takes the text after the last '/', for example "t7.jpg" from ".../photos/t7.jpg"; with
        // no '/' lastIndexOf gives -1 and the whole URL is kept.
        final String serverTeamPhotoName = teamPhotoUrlServer.substring(teamPhotoUrlServer.lastIndexOf('/') + 1, teamPhotoUrlServer.length());
        // With event 12 and player "abc" this gives "team_photo_e_12_p_abc.jpg", so each event and
        // player has its own local file.
        fileName = String.format("team_photo_e_%s_p_%s.jpg", event_id_string, player_id_string);
        // if file didn't exist previously, it will be downloaded.
        StorageUtil.checkIfFileExistsAndDownloadIfPossible(teamPhotoDir, fileName,
                teamPhotoUrlServer, new CallbackInt() {
                    @Override
                    public void call(int fileExistState) {
                        // rename downloaded file to new name
                        File file = new File(teamPhotoDir + serverTeamPhotoName);
                        File newFile = new File(teamPhotoDir + fileName);
                        file.renameTo(newFile);

                        setTeamPhotoIfFileShouldExist();
                    }
                });
        // show an already existing file right away
        setTeamPhotoIfFileShouldExist();
    }

    private void setTeamPhotoIfFileShouldExist() {
        if (!UtilStorage.checkIfFileExists(teamPhotoDir, fileName)) {
            return;
        }
        // The bitmap is decoded downsampled to within 800 by 1024 to limit memory use.
        cropView.setImageBitmap(DrawableUtil.decodeSampledBitmapFromFile(teamPhotoDir + fileName, 800, 1024));
    }

    private void getTeamPhoto(final Callback callback) {
        GetTeamPhotoController getTeamPhotoController = new GetTeamPhotoController(getActivity(), callback);
        try {
            // If execute throws, the exception is only logged.
            getTeamPhotoController.execute();
        } catch (UseCaseControllerException e) {
            Log.e(LOG_TAG, "", e);
        }

    }

    private void done() {
        if (mayChangeTeamName) {
            // A name that is blank after trimming shows a toast and returns before anything is
            // sent, the photo included.
            if (teamName.getText().toString().trim().length() <= 0) {
                Toast.makeText(getActivity(), getString(R.string.crop_team_name_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            sendTeamName();
        }
        if (teamPhotoAllowed) {
            sendImage();
        }
        // Runs even when neither the name nor the photo was sent, so leaving this screen always
        // clears the permissions.
        doneSending();
    }

    // Methods handling Image:
    private void sendImage() {
        // The crop is written over the local file first, so the upload reads the cropped image.
        cropAndSaveImage();

        File image = new File(teamPhotoDir + fileName);

        // send image to server
        UploadTeamPhotoController controller = new UploadTeamPhotoController(getActivity(), image, null);
        try {
            controller.execute();
        } catch (UseCaseControllerException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    private void cropAndSaveImage() {
        Bitmap croppedImage = getCroppedImage();

        File image = new File(teamPhotoDir + fileName);
        // The cropped bitmap is written only over a file that already exists.
        if (!image.exists()) {
            Log.e(LOG_TAG, "File does not exist!");
            return;
        }
        try {
            StorageUtil.saveImageInFile(image, croppedImage, 100, new Runnable() {
                @Override
                public void run() {
                    // no code necessary
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    private void sendTeamName() {
        String teamNameText = teamName.getText().toString().trim();
        // The trimmed name is stored locally before it is sent.
        TeamsPreference.getInstance().setMyTeamName(getContext(), teamNameText);

        // send information to server
        TeamNameInformation teamNameInformation = new TeamNameInformation();
        teamNameInformation.teamname = teamNameText;
        teamNameInformation.want_to_change = TeamNameInformation.ANSWER_YES;
        SendTeamNameController controller = new SendTeamNameController(getActivity(), teamNameInformation);
        try {
            controller.execute();
        } catch (UseCaseControllerException e) {
            Log.e(LOG_TAG, "Unable to ask for Team name", e);
        }
    }

    private void doneSending() {
        // disable updating team information
        EventResponse response = EventPreference.INSTANCE.getEventResponse();
        if (response != null) {
            // Both change flags are cleared and saved, so a later onResume finds renaming not
            // allowed.
            response.setMayChangeTeamPhoto(false);
            response.setMayChangeName(false);
            EventPreference.INSTANCE.saveEventResponse(response, getContext());
        }
        // clear input
        teamName.setText("");


        // Tells the host that editing is finished.
        mListener.onFragmentInteraction(FragmentInteractionEnum.IMAGE_CROPPER_DONE);
    }

    private Bitmap getCroppedImage() {
        try {
            return cropView.getCroppedImage();
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "", e);
            // On out-of-memory the downsampled, uncropped local file is returned in place of the
            // crop.
            return DrawableUtil.decodeSampledBitmapFromFile(teamPhotoDir + fileName, 800, 1024);
        }
    }
}
