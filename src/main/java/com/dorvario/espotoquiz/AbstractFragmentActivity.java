/*
 * Hosts the signed-in navigation of the quiz app. Fragments report user actions through
 * onFragmentInteraction and the EventsFragment.OnEventInteraction callbacks, which store the
 * needed selection (quiz id, team id, chat token, image list) in fields and then call setFragment.
 * setFragment swaps the single fragment container by a FragmentEnum tag, records the step in
 * FragmentsUtil's history, and refreshes branding and title; each selection field must be set
 * before setFragment, because the fragment is built from it. The selection fields survive activity
 * recreation through onSaveInstanceState and onRestoreInstanceState under the PARAM_ keys. Media
 * capture goes out through takeMedia, and finished media comes back through removeMediaFragment,
 * which ends by removing every media fragment by tag.
 */
package com.dorvario.espotoquiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorvario.client.RequestClient;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.espotoquiz.enums.FragmentEnum;
import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;
import com.dorvario.espotoquiz.enums.MediaFragmentEnum;
import com.dorvario.espotoquiz.fragments.EventsFragment;
import com.dorvario.espotoquiz.fragments.QuizFragment;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.system.BrandingUtil;
import com.dorvario.espotoquiz.system.DialogUtil;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.EventsUtil;
import com.dorvario.espotoquiz.system.FragmentsUtil;
import com.dorvario.espotoquiz.system.LoginUtil;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives list selections from fragments as an EventsFragment.OnEventInteraction and turns each
 * into a stored selection plus a fragment switch.
 */
public abstract class AbstractFragmentActivity extends AbstractCameraActivity implements EventsFragment.OnEventInteraction
{
    private static String LOG_TAG = "AbstractFragmentActivity";

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; a key changed in one
     * must be changed in the other or the value restores as its default.
     */
    public static final String PARAM_STATISTIC_TEAM_ID = "PARAM_STATISTIC_TEAM_ID";
    public static final String PARAM_GO_TO_EVENTS_AFTER_LOGIN = "PARAM_GO_TO_EVENTS_AFTER_LOGIN";
    public static final String PARAM_SELECTED_CHAT_TOKEN = "PARAM_SELECTED_CHAT_TOKEN";
    public static final String PARAM_QUIZ_ID = "PARAM_QUIZ_ID";
    public static final String PARAM_QUIZ_IMAGES = "PARAM_QUIZ_IMAGES";
    public static final String PARAM_QUIZ_SELECTED_IMAGE = "PARAM_QUIZ_SELECTED_IMAGE";
    public static final String PARAM_AUTHENTICATION_FAILED = "PARAM_AUTHENTICATION_FAILED";

    /**
     * Team whose statistics are shown; written by onStatisticSelected and
     * onSingleStatisticSelected, read when STATISTIC or STATISTIC_SINGLE fragments are built.
     */
    protected int statisticTeamId = 0;
    protected boolean goToEventsAfterLogin = false;
    /**
     * Empty string means no chat room is selected; CHAT_EDIT only builds its fragment when this is
     * non-empty.
     */
    protected String selectedChatToken = "";

    /**
     * Stays 0 until a quiz is selected; read by setFragment for QUIZ and QUIZIMAGES and moved by
     * next and previous navigation.
     */
    protected int quizId = 0;
    /**
     * Null until onShowImageDetails runs; putStringArrayList stores the null as is, so it can also
     * restore as null.
     */
    protected ArrayList<String> quizImages;
    /**
     * Index into quizImages of the image opened first in QUIZIMAGES.
     */
    protected int selectedImage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableDrawer();
        setBranding(null);
        // FragmentsUtil still reports the last recorded fragment here, so a recreated activity
        // gets the layout matching where the user was.
        Log.d(LOG_TAG, "--getCurrentFragmentEnum: " + FragmentsUtil.getCurrentFragmentEnum());
        BrandingUtil.checkCurrentLayout(this, FragmentsUtil.getCurrentFragmentEnum());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Branding is refreshed on resume only while a user is logged in and an event response is
        // loaded.
        if(SettingsPreference.isLoggedIn() && EventPreference.INSTANCE.getEventResponse() != null) {
            setBranding(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt(PARAM_STATISTIC_TEAM_ID, statisticTeamId);
            outState.putBoolean(PARAM_GO_TO_EVENTS_AFTER_LOGIN, goToEventsAfterLogin);
            outState.putString(PARAM_SELECTED_CHAT_TOKEN, selectedChatToken);
            outState.putInt(PARAM_QUIZ_ID, quizId);
            outState.putStringArrayList(PARAM_QUIZ_IMAGES, quizImages);
            outState.putInt(PARAM_QUIZ_SELECTED_IMAGE, selectedImage);
            // authenticationFailed is inherited, yet saved with this class's fields so the flag
            // survives recreation.
            outState.putBoolean(PARAM_AUTHENTICATION_FAILED, authenticationFailed);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android only calls onRestoreInstanceState with a non-null bundle, so there is no guard
        // here; each default matches the field's initial value.
        statisticTeamId = savedInstanceState.getInt(PARAM_STATISTIC_TEAM_ID, 0);
        goToEventsAfterLogin = savedInstanceState.getBoolean(PARAM_GO_TO_EVENTS_AFTER_LOGIN, false);
        selectedChatToken = savedInstanceState.getString(PARAM_SELECTED_CHAT_TOKEN, "");
        quizId = savedInstanceState.getInt(PARAM_QUIZ_ID, 0);
        quizImages = savedInstanceState.getStringArrayList(PARAM_QUIZ_IMAGES);
        selectedImage = savedInstanceState.getInt(PARAM_QUIZ_SELECTED_IMAGE, 0);
        authenticationFailed = savedInstanceState.getBoolean(PARAM_AUTHENTICATION_FAILED, false);
    }

    @Override
    protected int getQuizId() {
        return quizId;
    }

    @Override
    public void onFragmentInteraction(FragmentInteractionEnum interaction) {

        Log.d(LOG_TAG, "--onFragmentInteraction: " + interaction);
        // Each interaction maps to one navigation step; values without a case reach default and do
        // nothing.
        switch (interaction) {
            case INFO_CLICK_QUIZZIES:
                setFragment(FragmentEnum.QUIZZIES);
                break;
            case QUIZ_GO_TO_DESCRIPTION:
                // Page 0 of the quiz view pager is the description, page 1 the task.
                FragmentsUtil.getQuizFragment().setViewPagerPage(0);
                break;
            case QUIZ_GO_TO_TASK:
                FragmentsUtil.getQuizFragment().setViewPagerPage(1);
                break;
            case QUIZ_GO_TO_NEXT_QUIZZIE:
                // The next id equal to the current one marks the end of the list, e.g. quizId 5
                // with next 5 returns to the list, while next 7 sets quizId to 7 and opens QUIZ.
                int quizIdNext = QuizListPreference.INSTANCE.getNextWaypointId(quizId);
                if(quizIdNext == quizId) {
                    // move back to list
                    if (EventPreference.INSTANCE.eventEnded(this)) {
                        DialogUtil.showFinishTextNow(this, new Callback() {
                            @Override
                            public void call() {
                                // The finish text is marked as displayed only when its dialog
                                // callback runs, and only then does the list open.
                                EventPreference.INSTANCE.setFinishTextDisplayed(AbstractFragmentActivity.this, true);
                                setFragment(FragmentEnum.QUIZZIES);
                            }
                        });
                    } else if (EventPreference.INSTANCE.isFinishedEditing()) {
                        setFragment(FragmentEnum.QUIZZIES);
                    } else {
                        DorvarioDialog.showAlertOkay(this, getString(R.string.quiz_list_all_done), new Callback() {
                            @Override
                            public void call() {
                                setFragment(FragmentEnum.QUIZZIES);
                            }
                        }, false);
                    }
                } else {
                    quizId = quizIdNext; // update quiz id
                    setFragment(FragmentEnum.QUIZ);
                }
                break;
            case QUIZ_GO_TO_PREVIOUS_QUIZZIE:
                // Same end-of-list rule as going forward: an unchanged id returns to the list
                // without a dialog.
                int quizIdPrev = QuizListPreference.INSTANCE.getPreviousWaypointId(quizId);
                if(quizIdPrev == quizId) {
                    // move back to list
                    setFragment(FragmentEnum.QUIZZIES);
                } else {
                    quizId = quizIdPrev; // update quiz id
                    setFragment(FragmentEnum.QUIZ);
                }
                break;
            case QUIZ_UPDATE:
                Log.d(LOG_TAG, "--setQuizStatus");
                // The tag is the same FragmentEnum string setFragment uses; the instanceof check
                // also covers a null result when no quiz is shown.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentEnum.QUIZ.toString());
                if(fragment instanceof QuizFragment) {
                    ((QuizFragment)fragment).setQuizStatus();
                }
                // After refreshing the quiz status, checks whether the finish text should now be
                // shown.
                DialogUtil.checkIfFinishTextShouldShow(this);
                break;
            case QUIZ_ALL_DONE:
                setFragment(FragmentEnum.LOBBY);
                break;
            case QUIZ_PHOTO:
                takeMedia(MediaFragmentEnum.PHOTO_SOLVE);
                break;
            case QUIZ_VIDEO:
                takeMedia(MediaFragmentEnum.VIDEO_SOLVE);
                break;
            case HIGHSCORE_NOT_ENABLED:
            // Both step back to the previous entry in FragmentsUtil's history.
            case PREVIOUS_FRAGMENT:
                setFragment(FragmentsUtil.getPreviousFragmentEnum());
                break;
            case CHAT_ADD_ROOM:
                setFragment(FragmentEnum.CHAT_ADD);
                break;
            case NEEDLOGIN:
                LoginUtil.Companion.startLoginActivity(this);
                break;
            case INVALIDATE:
                findViewById(R.id.root_main).invalidate();
                break;
            case STATISTIC_NO_DATA:
            case STATISTIC_ERROR:
                // Steps back first so the dialog appears over the previous fragment instead of the
                // failed statistic.
                setFragment(FragmentsUtil.getPreviousFragmentEnum());
                DorvarioDialog.showNotInStatisticsDialog(this);
                break;
            case STATISTIC_TEAM_NO_DATA:
                setFragment(FragmentsUtil.getPreviousFragmentEnum());
                DorvarioDialog.showTeamNotInStatisticsDialog(this);
                break;
            case CHANGE_TEAM_NAME:
                setFragment(FragmentEnum.IMAGE_CROPPER);
                break;
            case IMAGE_CROPPER_NEW_PHOTO:
                takeMedia(MediaFragmentEnum.TEAM_PHOTO_TAKE);
                break;
            case IMAGE_CROPPER_DONE:
                // Name and photo are applied before returning to the previous fragment, then the
                // participants' name is asked for.
                setTeamName();
                setTeamPhoto(this, teamIcon);
                setFragment(FragmentsUtil.getPreviousFragmentEnum());
                DorvarioDialog.askForParticipantsName(this);
                break;
            case GO_TO_IMPRINT:
                setFragment(FragmentEnum.IMPRINT);
                break;
            case GO_TO_PRIVACY_POLICY:
                setFragment(FragmentEnum.PRIVACY_POLICY);
                break;
            case GO_TO_LICENSES:
                setFragment(FragmentEnum.LICENCES);
                break;


            // Test actions call preferences and the websocket directly and never switch fragments.
            case TEST1:
                SettingsPreference.clearEventBasedData(this);
                break;
            case TEST2:
                SettingsPreference.clearUserBasedData(this);
                break;
            case TEST3:
                SettingsPreference.deleteToken();
                break;
            case TEST4:
                Log.d(LOG_TAG, "--ServerTime: " + EventPreference.INSTANCE.getCurrentServerTimeAsString(this));
                break;
            case TEST5:
                WebSocketMaster.getInstance().logout(SettingsPreference.getToken(), SettingsPreference.getSelectedEvent());
                break;
            case TEST6:
                // disconnect
                WebSocketMaster.getInstance().disconnect();
                break;
            case TEST7:
                // The third argument tells login whether an event response is already loaded.
                WebSocketMaster.getInstance().login(SettingsPreference.getToken(), SettingsPreference.getSelectedEvent(), (EventPreference.INSTANCE.getEventResponse() != null));
                break;
            case TEST8:
                askForTeamPhoto();
                break;
            case TEST10:
                WebSocketMaster.getInstance().sendGetTeams();
                break;
            case TEST11:
                new TestRequest().send();
                break;
            case TEST12:
                // Walks the app's private storage and logs every file found.
                logFiles(new File(UtilStorage.getPrivateDir()));
                break;
            default:
                break;
        }
    }

    /**
     * Logs all files inside a directory (recursive)
     * @param dir directory to scan
     */
    private void logFiles(File dir) {
        // Recursion depth equals directory nesting depth; a path that is missing or not a
        // directory logs nothing.
        if(dir.exists() && dir.isDirectory()) {
            for(File file : dir.listFiles()) {
                if(file.isDirectory()) {
                    logFiles(file);
                } else {
                    // Logs the absolute path with the file length in bytes.
                    Log.d(LOG_TAG, "--File: "+ file.getAbsolutePath() +" \t[" +file.length()+ "]");
                }
            }
        }
    }

    /**
     * User selected a new event
     * @param eventResponse the selected event
     */
    @Override
    public void onNewEventSelected(EventResponse eventResponse) {
        // The event is chosen before MainActivity starts so it opens with the new event;
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing MainActivity instead of
        // stacking another.
        EventsUtil.Companion.chooseEvent(eventResponse);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onQuizzieSelected(int quizId) {
        // open selected quizzie
        this.quizId = quizId;
        setFragment(FragmentEnum.QUIZ);
    }

    @Override
    public void onStatisticSelected(int selectedTeamId) {
        // Stored first because the STATISTIC fragment is built from statisticTeamId.
        statisticTeamId = selectedTeamId;
        setFragment(FragmentEnum.STATISTIC);
    }

    @Override
    public void onSingleStatisticSelected(int selectedTeamId) {
        statisticTeamId = selectedTeamId;
        setFragment(FragmentEnum.STATISTIC_SINGLE);
    }

    @Override
    public void onAddNotification(String msg) {}

    @Override
    public void onAddChatRoom(String title, Integer[] teamIds) {
        // Steps back before sending the create request over the websocket.
        setFragment(FragmentsUtil.getPreviousFragmentEnum());
        WebSocketMaster.getInstance().createChatRoom(title, teamIds);
    }

    @Override
    public void onButtonEditThisChatRoom(String token) {
        selectedChatToken = token;
        setFragment(FragmentEnum.CHAT_EDIT);
    }

    @Override
    public void onEditChatRoom(boolean leave, String token, Integer[] teamIds, String title) {
        setFragment(FragmentsUtil.getPreviousFragmentEnum());
        // leave true removes this team from the room; otherwise the room's team list is sent as
        // changed.
        if(leave) {
            WebSocketMaster.getInstance().leaveChatRoom(token);
        } else {
            WebSocketMaster.getInstance().chatRoomChanged(token, teamIds);
        }
    }

    @Override
    public void onFinishedMediaInteraction(MediaFragmentEnum enumType) {
        removeMediaFragment(enumType);
    }

    @Override
    public void onShowImageDetails(ArrayList<String> quizImages, int selectedImage) {
        // Both values are stored before QUIZIMAGES is built from them.
        this.quizImages = quizImages;
        this.selectedImage = selectedImage;
        setFragment(FragmentEnum.QUIZIMAGES);
    }

    @Override
    protected void setFragment(FragmentEnum enumType) {
        // While logged out every request is ignored, so no fragment, history, branding or title
        // changes.
        if(!SettingsPreference.isLoggedIn()) {
            // only for signed in users
            return;
        }
        Log.d(LOG_TAG, "====setFragment: " + enumType);
        Log.d(LOG_TAG, "====currentFragment: " + getSupportFragmentManager().findFragmentByTag(FragmentEnum.SIGNIN.toString()));

        // A SIGNIN fragment already present under its tag is not added a second time.
        if(enumType.equals(FragmentEnum.SIGNIN) && getSupportFragmentManager().findFragmentByTag(FragmentEnum.SIGNIN.toString()) != null) {
            // prevent double SIGNIN fragment
            return;
        }
        // Every navigation restarts the request queue, but only when online, logged in and with an
        // event loaded.
        if(Util.isOnline() && SettingsPreference.isLoggedIn() && EventPreference.INSTANCE.getEventResponse() != null) {
            RequestClient.INSTANCE.startQueue();
        }
        // Every replace uses enumType.toString() as tag, which is what findFragmentByTag lookups
        // elsewhere rely on.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // fade in / out animation
        ft.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);

        switch (enumType) {
            case INFO:
                ft.replace(R.id.fragment_container, FragmentsUtil.getBriefingFragment(), enumType.toString());
                break;
            case QUIZZIES:
                // cancel new quizzies notification
                removeNewQuizziesInfo();
                ft.replace(R.id.fragment_container, FragmentsUtil.getQuizListFragment(), enumType.toString());
                break;
            case QUIZ:
                ft.replace(R.id.fragment_container, FragmentsUtil.getQuizFragment(quizId), enumType.toString());
                Log.d(LOG_TAG, "--quizId: " + quizId);
                break;

            case QUIZIMAGES:
                ft.replace(R.id.fragment_container, FragmentsUtil.getQuizImageFragment(quizId, quizImages, selectedImage), enumType.toString());
                break;

            case SETTINGS:
                ft.replace(R.id.fragment_container, FragmentsUtil.getSettingsFragment(), enumType.toString());
                break;

            case LOBBY:
                ft.replace(R.id.fragment_container, FragmentsUtil.getLobbyFragment(), enumType.toString());
                break;

            case HIGHSCORE:
                ft.replace(R.id.fragment_container, FragmentsUtil.getHighscoreFragment(), enumType.toString());
                break;
            case STATISTIC_OWN:
                ft.replace(R.id.fragment_container, FragmentsUtil.getOwnStatisticFragment(), enumType.toString());
                break;
            case STATISTIC:
                ft.replace(R.id.fragment_container, FragmentsUtil.getStatisticFragment(statisticTeamId), enumType.toString());
                break;
            case STATISTIC_SINGLE:
                ft.replace(R.id.fragment_container, FragmentsUtil.getStatisticSingleTeamFragment(statisticTeamId), enumType.toString());
                break;

            case OPCALL:
                ft.replace(R.id.fragment_container, FragmentsUtil.getOpCallFragment(), enumType.toString());
                // Opening the op-call fragment resets all op-call notifications.
                resetAllOpCallNotifications();
                break;

            case CHAT:
                ft.replace(R.id.fragment_container, FragmentsUtil.getChatFragment(), enumType.toString());
                resetChatNotification();
                break;
            case CHAT_ADD:
                ft.replace(R.id.fragment_container, FragmentsUtil.getChatAddRoomFragment(), enumType.toString());
                break;
            case CHAT_EDIT:
                // Editing needs a selected room; with an empty token only an error is logged.
                if(!selectedChatToken.equals("")) {
                    ft.replace(R.id.fragment_container, FragmentsUtil.getChatEditRoomFragment(selectedChatToken), enumType.toString());
                } else {
                    Log.e(LOG_TAG, "The selected chat token is empty");
                }
                break;

            case PROFILE:
                ft.replace(R.id.fragment_container, FragmentsUtil.getProfileFragment(), enumType.toString());
                break;

            case EVENTS:
                ft.replace(R.id.fragment_container, FragmentsUtil.getEventsFragment(), enumType.toString());
                break;

            case SIGNOUT:
                // Sign-out returns before commit, so the transaction is dropped and history and
                // title stay unchanged; the confirmation dialog decides the rest.
                doSignout();
                return;

            case IMAGE_CROPPER:
                ft.replace(R.id.fragment_container, FragmentsUtil.getImageCropperFragment(), enumType.toString());
                break;
            case IMPRINT:
                ft.replace(R.id.fragment_container, FragmentsUtil.getImprint(), enumType.toString());
                break;
            case PRIVACY_POLICY:
                ft.replace(R.id.fragment_container, FragmentsUtil.getPrivacyPolicy(), enumType.toString());
                break;
            case LICENCES:
                ft.replace(R.id.fragment_container, FragmentsUtil.getLicenses(), enumType.toString());
                break;

            case TEST:
                ft.replace(R.id.fragment_container, FragmentsUtil.getTestFragment(), enumType.toString());
                break;
            default:
                break;
        }
        // commit throws IllegalStateException once the activity state is saved; history, branding
        // and title come after it, so on failure they stay as they were.
        try {
            ft.commit();
            FragmentsUtil.addFragment(enumType);
            BrandingUtil.checkCurrentLayout(this, enumType);
            setAppTitle(FragmentsUtil.getFragmentTitleByEnum(this, enumType));
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "Can not set the new fragment at the moment.", e);
        }
    }

    @Override
    protected void takeMedia(MediaFragmentEnum enumType) {
        Log.d(LOG_TAG, "====takeMedia: " + enumType);
        // Each capture type maps to one inherited capture method; other MediaFragmentEnum values
        // are ignored.
        if(MediaFragmentEnum.TEAM_PHOTO_TAKE.equals(enumType)) {
            takeTeamPhoto();
        } else if(MediaFragmentEnum.PHOTO_SELFIE.equals(enumType)) {
            takePhotoSelfie();
        } else if(MediaFragmentEnum.VIDEO_SELFIE.equals(enumType)) {
            takeVideoSelfie();
        } else if(MediaFragmentEnum.PHOTO_SOLVE.equals(enumType)) {
            takePhotoSolution();
        } else if(MediaFragmentEnum.VIDEO_SOLVE.equals(enumType)) {
            takeVideoSolution();
        }
    }

    protected void removeMediaFragment(MediaFragmentEnum enumType) {
        Log.d(LOG_TAG, "====removeMediaFragment: " + enumType);

        // Media results are handled first; QUIZ_PHOTO_UPDATE and QUIZ_VIDEO_UPDATE reuse the
        // QUIZ_UPDATE path to refresh the quiz status.
        switch (enumType) {
            case QUIZ_PHOTO_UPDATE:
            case QUIZ_VIDEO_UPDATE:
                onFragmentInteraction(FragmentInteractionEnum.QUIZ_UPDATE);
                break;
            case TEAM_PHOTO_DONE:
                setFragment(FragmentEnum.IMAGE_CROPPER);
            case TEAM_PHOTO_CANCEL:
                askForTeamPhoto();
                break;
            case PREVIOUS_FRAGMENT:
                setFragment(FragmentsUtil.getPreviousFragmentEnum());
                break;
            default:
                break;
        }

        // Whatever the result, all media fragments are removed afterwards.
        removeAllMediaFragments();
    }

    private void removeAllMediaFragments() {
        Log.d(LOG_TAG, "--removeAllMediaFragments");
        // Every MediaFragmentEnum value is tried as a tag, and each fragment found is removed in
        // its own transaction.
        for(MediaFragmentEnum mfe : MediaFragmentEnum.values()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(mfe.toString());
            if(fragment != null) {
                Log.d(LOG_TAG, "--fragment to remove: "+ fragment);
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }

    private void doSignout()
    {
        // Sums queued HTTP requests and queued websocket messages, e.g. 2 requests and 1 message
        // give 3.
        int unsentMessages = RequestClient.INSTANCE.queueGetSize() + WebSocketMaster.getInstance().getTotalMessageCountInQueue();
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.dialog_sign_out_message));
        // The warning with the count is appended only when at least one message is unsent; with 0
        // only the base message shows.
        if (unsentMessages > 0)
            sb.append(String.format(getString(R.string.dialog_sign_out_really), unsentMessages));

        AlertDialog.Builder alert = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.menu_sign_out)).setMessage(sb.toString()).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Flags are set before login starts so the login flow sees them already updated.
                authenticationFailed = false;
                goToEventsAfterLogin = true;

                // disconnect chat
                WebSocketMaster.getInstance().logout(SettingsPreference.getToken(), SettingsPreference.getSelectedEvent());
                // clear token and login again
                SettingsPreference.deleteToken();
                // The application context is passed because the data is cleared outside this
                // activity's dialog listener.
                SettingsPreference.clearUserBasedData(getApplicationContext());
                LoginUtil.Companion.startLoginActivity(AbstractFragmentActivity.this);
            }
        }).setNegativeButton(R.string.no, null);
        // Shown through DorvarioDialog.showDialogSafe; the "no" button has no listener and only
        // closes the dialog.
        DorvarioDialog.showDialogSafe(alert);
    }
}
