/*
 * Builds the shared navigation drawer and toolbar for the app's main screens. Taps on drawer items
 * and toolbar views become calls to the abstract hooks setFragment, takeMedia and
 * downloadOfflineData, which subclasses implement. The drawer header (team name, rank, points,
 * photo) and the event countdown are kept in step with stored preferences. onCreate looks up every
 * view once through initMenu; onResume attaches listeners, reapplies the drawer state and
 * refreshes the header, photo, timer and event-dependent menu items; onPause detaches listeners
 * and cancels the timer. The drawerEnabled flag is saved across recreation and decides whether the
 * title tap opens the drawer and whether the notification dot may show.
 */
package com.dorvario.espotoquiz;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorvario.client.RequestClient;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.callbacks.CallbackInt;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.controller.teamcontroller.GetTeamPhotoController;
import com.dorvario.espotoquiz.enums.FragmentEnum;
import com.dorvario.espotoquiz.enums.MediaFragmentEnum;
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.preferences.TeamsPreference;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.system.DialogUtil;
import com.dorvario.espotoquiz.system.DrawableUtil;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.FragmentsUtil;
import com.dorvario.espotoquiz.system.StorageUtil;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.timer.AbstractEventTimer;
import com.dorvario.espotoquiz.timer.EventEndTimer;
import com.dorvario.espotoquiz.timer.EventStartTimer;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;

import java.io.File;

public abstract class AbstractMenuActivity extends AbstractMainContentViewActivity implements View.OnClickListener {

    /**
     * Tag for the Log.e calls in the static photo loader and in setDisplayHomeAsUpEnabled.
     */
    private static String LOG_TAG = "AbstractMenuActivity";
    /**
     * Bundle key under which drawerEnabled survives recreation; it is read back with a default of
     * true.
     */
    private static final String PARAM_DRAWER_ENABLED = "PARAM_DRAWER_ENABLED";

    /**
     * May be null when the layout has no drawer_layout, so each use checks it first.
     */
    protected DrawerLayout mDrawerLayout;
    protected LinearLayout mDrawerList;

    /**
     * Created in setUpDrawer only when mDrawerLayout exists, so code guards toggle calls with the
     * mDrawerLayout null check rather than checking the toggle itself.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    protected TextView toolbarTitle;
    protected TextView toolbarTime;
    protected TextView toolbarNewQuizziesInfo;
    /**
     * Dot that is visible only while the drawer is enabled and setToolbarNotification received a
     * count of at least one.
     */
    private View toolbarNotification;

    private TextView opCallNotification;
    private TextView chatNotification;

    private TextView myTeam;
    private TextView myPlace;
    private TextView myPoints;

    /**
     * Drawer header image, which also opens the profile when tapped.
     */
    protected ImageView teamIcon;

    private View myStatistic;
    private View info;
    private View quest;
    private View leaderboard;
    private View opcall;
    private View chat;
    private View photo;
    private View packandgo;
    private View otherEvents;
    private View profile;
    private View imprint;
    private View settings;
    private View signout;

    /**
     * Current countdown; showEventTimer and stopEventTimer cancel the old one before replacing or
     * clearing it, so at most one timer is held.
     */
    protected AbstractEventTimer eventTimer;

    /**
     * Whether the drawer may be opened; restored in onRestoreInstanceState and applied again on
     * every onResume.
     */
    private boolean drawerEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar must be the support action bar before initMenu runs, because setUpDrawer
        // calls setDisplayHomeAsUpEnabled, which needs getSupportActionBar, and binds the toggle
        // to this same toolbar.
        setSupportActionBar(findViewById(R.id.toolbar));
        initMenu();
        // The activity title stays empty; visible titles go into toolbarTitle through setAppTitle.
        setTitle("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached here and removed in onPause, so taps are handled only while the
        // activity is resumed.
        setListeners();

        // Reapplies the flag, which onRestoreInstanceState may have set before this callback runs.
        if (drawerEnabled) {
            enableDrawer();
        } else {
            disableDrawer();
        }

        updateTeamName();
        updateRankAndPoints();
        loadTeamPhoto(this, teamIcon);
        // showEventTimer cancels any earlier timer first, so repeated resumes don't stack
        // countdowns.
        showEventTimer();

        // Runs after showEventTimer. When the event is not paused it hides the time view, and
        // later timer ticks make it visible again through setEventTime.
        updateViewDueToEventSettings();
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeListeners();
        // Stops the countdown while the activity is hidden; onResume builds a fresh one from the
        // stored event times.
        stopEventTimer();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerLayout != null) {
            // Guarded by mDrawerLayout because mDrawerToggle only exists when the layout has a
            // drawer.
            mDrawerToggle.syncState();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        if (bundle != null) {
            bundle.putBoolean(PARAM_DRAWER_ENABLED, drawerEnabled);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults to true when the key was never saved.
        drawerEnabled = savedInstanceState.getBoolean(PARAM_DRAWER_ENABLED, true);
    }

    /**
     * Subclass hook that starts capturing the kind of media named by the enum value.
     */
    abstract protected void takeMedia(MediaFragmentEnum mediaFragment);

    /**
     * Subclass hook that switches the main content to the given screen.
     */
    abstract protected void setFragment(final FragmentEnum fragmentEnum);

    /**
     * Subclass hook for the pack-and-go item; onClick calls it only when Util.isOnline reports a
     * connection.
     */
    abstract protected void downloadOfflineData();

    @Override
    public void onClick(View view) {

        // Vibrates on every handled tap, including the version labels, which then return without
        // action.
        Util.singleButtonVibration(this);
        FragmentEnum fragmentEnum = null;

        // The toolbar title works as the drawer toggle. When the drawer is disabled or absent, it
        // does nothing to the drawer but still invalidates the options menu.
        if (view.getId() == R.id.toolbar_title) {
            if (mDrawerLayout != null && drawerEnabled) {
                if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else {
                    mDrawerLayout.openDrawer(mDrawerList);
                }
            }
            invalidateOptionsMenu();
            return;
        }

        // Photo and video items start a capture directly instead of switching fragments.
        if (view.getId() == R.id.menu_title_photo) {
            takeMedia(MediaFragmentEnum.PHOTO_SELFIE);
            closeDrawer();
            return;
        }

        if (view.getId() == R.id.menu_title_video) {
            takeMedia(MediaFragmentEnum.VIDEO_SELFIE);
            closeDrawer();
            return;
        }

        // When offline, the dialog's retry callback looks the item up again and calls
        // performClick, so the retry passes through this branch and re-checks connectivity.
        if (view.getId() == R.id.menu_title_packandgo) {
            if (Util.isOnline()) {
                downloadOfflineData();
            } else {
                DorvarioDialog.showNotOnlineDialog(this, new Callback() {
                    @Override
                    public void call() {
                        View v = findViewById(R.id.menu_title_packandgo);
                        if (v != null) {
                            v.performClick();
                        }
                    }
                }, null);
            }
            closeDrawer();
            return;
        }

        // The remaining ids map to screens. The new-quizzies banner and the quests item both lead
        // to QUIZZIES, and the header icon and the profile item both lead to PROFILE.
        if (view.getId() == R.id.toolbar_new_quizzies) {
            fragmentEnum = FragmentEnum.QUIZZIES;
        } else if (view.getId() == R.id.drawer_header_icon) {
            fragmentEnum = FragmentEnum.PROFILE;
        } else if (view.getId() == R.id.menu_title_info) {
            fragmentEnum = FragmentEnum.INFO;
        } else if (view.getId() == R.id.menu_title_my_statistic) {
            fragmentEnum = FragmentEnum.STATISTIC_OWN;
        } else if (view.getId() == R.id.menu_title_quests) {
            fragmentEnum = FragmentEnum.QUIZZIES;
        } else if (view.getId() == R.id.menu_title_leaderboard) {
            // The leaderboard needs highscores enabled and a connection. Otherwise it shows the
            // matching dialog and closes the drawer without changing the screen.
            if (!EventPreference.INSTANCE.isHighscoreEnabled()) {
                DorvarioDialog.showNoHighscoreDialog(this, null);
                closeDrawer();
                return;
            }
            if (Util.isOnline()) {
                fragmentEnum = FragmentEnum.HIGHSCORE;
            } else {
                DorvarioDialog.showNoStatisticsDialog(this, null);
                closeDrawer();
                return;
            }
        } else if (view.getId() == R.id.menu_title_opcall) {
            fragmentEnum = FragmentEnum.OPCALL;
        } else if (view.getId() == R.id.menu_title_chat) {
            fragmentEnum = FragmentEnum.CHAT;
        } else if (view.getId() == R.id.menu_title_events) {
            fragmentEnum = FragmentEnum.EVENTS;
        } else if (view.getId() == R.id.menu_title_profile) {
            fragmentEnum = FragmentEnum.PROFILE;
        } else if (view.getId() == R.id.menu_title_imprint) {
            fragmentEnum = FragmentEnum.IMPRINT;
        } else if (view.getId() == R.id.menu_title_settings) {
            fragmentEnum = FragmentEnum.SETTINGS;
        } else if (view.getId() == R.id.menu_title_signout) {
            fragmentEnum = FragmentEnum.SIGNOUT;
        } else if (view.getId() == R.id.menu_version_text || view.getId() == R.id.menu_drawer_version) {
            return;
        }

        // The drawer closes before the new fragment is set.
        closeDrawer();
        setFragment(fragmentEnum);

    }

    /**
     * Updates the view which depend on the event settings like opcall, chat, photo...
     */
    protected void updateViewDueToEventSettings() {
        // Without a stored event response, every menu item keeps its current visibility.
        EventResponse eventResponse = EventPreference.INSTANCE.getEventResponse();
        if (eventResponse == null) {
            return;
        }

        // Each item is shown or hidden from its event flag. The null checks let this run on
        // layouts that lack an item.
        if (opcall != null) {
            if (eventResponse.getOpCallsAllowed()) {
                opcall.setVisibility(View.VISIBLE);
            } else {
                opcall.setVisibility(View.GONE);
            }
        }

        if (chat != null) {
            if (eventResponse.getChatsAllowed()) {
                chat.setVisibility(View.VISIBLE);
            } else {
                chat.setVisibility(View.GONE);
            }
        }

        if (photo != null) {
            if (eventResponse.isGalleryAllowed()) {
                photo.setVisibility(View.VISIBLE);
            } else {
                photo.setVisibility(View.GONE);
            }
        }

        // Pack-and-go shows only when offline mode exists and its data is not downloaded
        // automatically: available and not automatic gives VISIBLE; automatic gives GONE.
        if (packandgo != null) {
            if (!eventResponse.isOfflineModeAvailable() || eventResponse.isDownloadingOfflineDataAutomatically()) {
                packandgo.setVisibility(View.GONE);
            } else {
                packandgo.setVisibility(View.VISIBLE);
            }
        }

        // The interaction submenu is hidden only when all four items above are hidden, using the
        // same four conditions.
        View interactionSubmenu = findViewById(R.id.submenu_interaction);
        if (interactionSubmenu != null) {
            if (!eventResponse.getOpCallsAllowed() && !eventResponse.getChatsAllowed() && !eventResponse.isGalleryAllowed() && (!eventResponse.isOfflineModeAvailable() || eventResponse.isDownloadingOfflineDataAutomatically())) {
                interactionSubmenu.setVisibility(View.GONE);
            } else {
                interactionSubmenu.setVisibility(View.VISIBLE);
            }
        }

        // A paused event replaces any countdown text with the paused message.
        if (eventResponse.isPaused()) {
            toolbarTime.setText(getString(R.string.event_paused));
            toolbarTime.setVisibility(View.VISIBLE);
        } else {
            toolbarTime.setText(" ");
            toolbarTime.setVisibility(View.GONE);
        }

    }

    /**
     * Asks the user for a team photo if the team may still change it,
     * otherwise asks for the team name (or the participants name) and loads the team photo.
     */
    protected void checkTeamPhotoAndName() {
        // Resets to the placeholder first, so no earlier photo stays visible when the method
        // returns early.
        teamIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.placeholder_team));
        if (EventPreference.INSTANCE.getEventResponse() == null || !SettingsPreference.isLoggedIn()) {
            return;
        }

        // Asks for a photo only if photos are allowed, the photo can still be changed, and no
        // upload is already waiting in the request queue. This keeps a pending upload from
        // triggering the prompt again.
        boolean shouldAskForPhoto = EventPreference.INSTANCE.teamPhotosAllowed() && EventPreference.INSTANCE.mayChangeTeamPhoto()
                && !RequestClient.INSTANCE.queueContains(UseCase.UPLOAD_TEAM_PHOTO);

        if (shouldAskForPhoto) {
            askForTeamPhoto();
        } else {
            // askForTeamName returns true only when it showed its dialog; otherwise the
            // participant's name is asked instead.
            boolean askedForName = askForTeamName();
            if (!askedForName) {
                DorvarioDialog.askForParticipantsName(this);
            }
            // loadTeamPhoto leaves the placeholder in place while the team may still change its
            // photo.
            loadTeamPhoto(this, teamIcon);
        }
    }

    protected void askForTeamPhoto() {
        if (!EventPreference.INSTANCE.teamPhotosAllowed()) return;
        // No prompt while the image cropper is the current screen, so an ongoing crop is not
        // interrupted.
        if (!FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.IMAGE_CROPPER)) {
            DorvarioDialog.askTeamPhoto(this, new Runnable() {
                @Override
                public void run() {
                    takeMedia(MediaFragmentEnum.TEAM_PHOTO_TAKE);
                }
            });
        }
    }

    protected boolean askForTeamName() {
        // Uses the same rule as the photo prompt: name changes must be allowed and no name update
        // may be queued.
        if (EventPreference.INSTANCE.mayChangeName() && !RequestClient.INSTANCE.queueContains(UseCase.SET_TEAM_NAME)) {
            DorvarioDialog.askForTeamName(this, new Runnable() {
                @Override
                public void run() {
                    // After the name dialog is confirmed, the app moves on to the image cropper.
                    setFragment(FragmentEnum.IMAGE_CROPPER);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Shows the placeholder and, if team photos are allowed and the team may no longer change its photo,
     * loads the team photo. If the photo url is not known yet, it is requested first.
     *
     * @param teamIcon The ImageView which should be filled with the photo
     */
    public static void loadTeamPhoto(final Context context, final ImageView teamIcon) {
        teamIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder_team));
        if (!EventPreference.INSTANCE.teamPhotosAllowed()) return;
        if (EventPreference.INSTANCE.mayChangeTeamPhoto()) {
            return;
        }

        // If photo url is no existing
        if (TeamsPreference.getInstance().getTeamPhotoUrl(context).equals("")) {
            // When no photo URL is stored yet, the controller fetches it and its callback then
            // runs setTeamPhoto. If execute throws, the error is only logged and the placeholder
            // stays.
            GetTeamPhotoController getTeamPhotoController = new GetTeamPhotoController(context, new Callback() {
                @Override
                public void call() {
                    setTeamPhoto(context, teamIcon);
                }
            });
            try {
                getTeamPhotoController.execute();
            } catch (UseCaseControllerException e) {
                Log.e(LOG_TAG, "", e);
            }
        } else {
            // With a stored URL, it goes straight to downloading or showing the local file.
            setTeamPhoto(context, teamIcon);
        }

    }

    /**
     * Builds the download URL from the server URL plus the stored photo path. The remote file name
     * is the text after the last slash (".../photos/abc.jpg" gives "abc.jpg"; with no slash,
     * lastIndexOf returns -1 and the whole string is used). The local folder comes from
     * PATH_FORMAT with the event id, and the local name comes from FILE_TEAM_PHOTO_FORMAT with the
     * event and player ids.
     */
    public static void setTeamPhoto(final Context context, final ImageView imageView) {
        if (!EventPreference.INSTANCE.teamPhotosAllowed()) return;
        final String eventID = String.valueOf(SettingsPreference.getSelectedEvent());
        final String playerID = SettingsPreference.getPlayerID();
        final String startBaseUrl = TeamsPreference.getInstance().getServerUrl(context) + TeamsPreference.getInstance().getTeamPhotoUrl(context);
        final String originalFilename = startBaseUrl.substring(startBaseUrl.lastIndexOf('/') + 1, startBaseUrl.length());
        final String baseDir = UtilStorage.getExternalPictureDirectory(context, true) + String.format(Constants.PATH_FORMAT, eventID);

        final String imageName = String.format(Constants.FILE_TEAM_PHOTO_FORMAT, eventID, playerID);

        //SAVE PHOTO WITH NEW NAME
        StorageUtil.checkIfFileExistsAndDownloadIfPossible(baseDir, imageName, startBaseUrl, new CallbackInt() {

            @Override
            public void call(int i) {
                File file = new File(baseDir + originalFilename);
                File newFile = new File(baseDir + imageName);
                file.renameTo(newFile);
                setTeamPhotoIfFileShouldExist(context, imageView, baseDir, imageName);
            }
        });

        // Shows a file already on disk right away. If it is missing, the call returns and the
        // download callback shows it later.
        setTeamPhotoIfFileShouldExist(context, imageView, baseDir, imageName);
    }

    /**
     * Changes the image only when the file exists and decodes to a drawable with a positive
     * height; otherwise the current image, usually the placeholder, stays. The decode targets 400
     * by 400.
     */
    public static void setTeamPhotoIfFileShouldExist(final Context context, final ImageView imageView, String baseDir, String imageName) {
        boolean exists = UtilStorage.checkIfFileExists(baseDir, imageName);
        if (!exists) return;
        Drawable resource = DrawableUtil.decodeSampledBitmapDrawableFromFile(baseDir + imageName, 400, 400, context);
        if (resource != null && resource.getIntrinsicHeight() > 0) {
            imageView.setImageDrawable(resource);
        }
    }

    /**
     * Resets the header to the placeholder image and the stored name, rank and points.
     */
    protected void setEmptyDrawerHeader() {
        teamIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.placeholder_team));
        updateTeamName();
        updateRankAndPoints();
    }

    /**
     * sets the teams name
     */

    protected void setTeamName() {
        // Writes the stored name back through setTeamName(String), which then refreshes the label.
        String teamName = TeamsPreference.getInstance().getMyTeamName(this);
        setTeamName(teamName);
    }

    /**
     * sets the teams name
     *
     * @param name the teams name
     */
    protected void setTeamName(String name) {
        // Stores first, because updateTeamName reads the label text back from preferences.
        TeamsPreference.getInstance().setMyTeamName(this, name);
        updateTeamName();
    }

    /**
     * sets the teams current rank and points
     */
    protected void setPlaceAndPoints(int place, int points) {
        // Stores first, because updateRankAndPoints reads the values from preferences.
        TeamsPreference.getInstance().setMyTeamPlaceAndPoints(this, place, points);
        updateRankAndPoints();
    }

    /**
     * sets the teams current points
     */
    protected void setPoints(int points) {
        // Unlike setPlaceAndPoints, this does not refresh the labels; the drawer-open listener
        // calls updateRankAndPoints right after it.
        TeamsPreference.getInstance().setMyTeamPoints(this, points);
    }

    /**
     * Shows the hamburger indicator and unlocks swiping. mDrawerList becomes visible even when no
     * drawer layout exists.
     */
    protected void enableDrawer() {
        drawerEnabled = true;
        if (mDrawerLayout != null) {
            setDisplayHomeAsUpEnabled(true);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        mDrawerList.setVisibility(View.VISIBLE);
    }

    /**
     * Locks the drawer closed so swiping cannot open it, and hides the indicator and the up arrow.
     */
    protected void disableDrawer() {
        drawerEnabled = false;
        if (mDrawerLayout != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            setDisplayHomeAsUpEnabled(false);
        }
        mDrawerList.setVisibility(View.GONE);
        // Clears the notification dot; setToolbarNotification keeps it hidden anyway while
        // drawerEnabled is false.
        setToolbarNotification(0);
    }

    /**
     * Chooses a countdown from the stored event times. With the start two hours away it runs an
     * EventStartTimer; when that finishes it calls this method again, which now finds the start at
     * or below zero and the end above zero and runs an EventEndTimer. When both are at or below
     * zero, no timer runs.
     */
    protected void showEventTimer() {
        // Stopping first also hides the time view through setEventTime(0).
        stopEventTimer();
        if (!SettingsPreference.isLoggedIn() || EventPreference.INSTANCE.getEventResponse() == null) {
            return;
        }
        // After the event has ended no timer is created, and the time view stays hidden.
        if (EventPreference.INSTANCE.eventEnded(this)) return;

        long eventStartMillis = EventPreference.INSTANCE.getTimeTillEventStart(this);
        long eventEndMillis = EventPreference.INSTANCE.getTimeTillEventEnd(this);

        if (eventStartMillis > 0) {
            eventTimer = new EventStartTimer(this) {

                @Override
                public void onTick(long millisecondsTillEventStart) {
                    setEventTime(millisecondsTillEventStart);
                }

                @Override
                public void onFinish() {
                    stopEventTimer();
                    // Lets an open quiz refresh its status now that the event has started.
                    if (FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.QUIZ)) {
                        FragmentsUtil.getQuizFragment().setQuizStatus();
                    }
                    // The event has begun, so the end countdown takes over.
                    showEventTimer();
                }
            };
            eventTimer.start();
        } else if (eventEndMillis > 0) {
            // The end countdown writes text only in the last five minutes; before that, the time
            // view keeps the hidden state from stopEventTimer.
            eventTimer = new EventEndTimer(this) {
                @Override
                public void onTick(long remainingMillis) {
                    // only show the countdown during the last five minutes
                    if (remainingMillis <= Constants.FIVE_MINUTES) {
                        setEventTime(remainingMillis);
                    }
                }

                @Override
                public void onFinish() {
                    stopEventTimer();
                    // An open quiz or quiz list refreshes its state when the event ends.
                    if (FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.QUIZ)) {
                        FragmentsUtil.getQuizFragment().setQuizStatus();
                    } else if (FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.QUIZLIST)) {
                        FragmentsUtil.getQuizListFragment().setAllDoneVisibility();
                    }
                    // Hook after the end timer finishes; subclasses may override it.
                    eventTimerFinished();
                }
            };
            eventTimer.start();
        } else {
            stopEventTimer();
        }
    }

    protected void eventTimerFinished() {
        // By default, hands off to DialogUtil to decide whether the finish text is shown.
        DialogUtil.checkIfFinishTextShouldShow(this);
    }

    protected void stopEventTimer() {
        // Hides the time view and stops any blinking before the timer itself is cancelled.
        setEventTime(0);
        if (eventTimer != null) {
            eventTimer.cancel();
            eventTimer = null;
        }
    }

    /**
     * Hides the view when the value is zero or less, or when no one is logged in or no event is
     * stored. Otherwise it chooses end or start wording depending on whether the event has
     * started. At 10,500 ms the view starts blinking; at 12,000 ms any blinking is cleared.
     */
    protected void setEventTime(long timeTillEventEndOrStart) {
        if (timeTillEventEndOrStart <= 0 || !SettingsPreference.isLoggedIn() || EventPreference.INSTANCE.getEventResponse() == null) {
            toolbarTime.clearAnimation();
            toolbarTime.setVisibility(View.GONE);
            return;
        }
        toolbarTime.setVisibility(View.VISIBLE);

        if (EventPreference.INSTANCE.eventStarted(this)) {
            setEventEndText(Util.getReadableTimeText(this, timeTillEventEndOrStart));
        } else {
            setEventStartText(Util.getReadableTimeText(this, timeTillEventEndOrStart));
        }

        // blink during the last eleven seconds
        if (timeTillEventEndOrStart <= 11000L) {
            // Starts the blink only once, instead of restarting the animation on every tick.
            if (toolbarTime.getAnimation() == null) {
                Animation blink = AnimationUtils.loadAnimation(this, R.anim.blink);
                toolbarTime.startAnimation(blink);
            }
        } else {
            toolbarTime.clearAnimation();

        }
    }

    protected void setEventStartText(String readableTimeText) {
        // The string resource takes the readable time as its single format argument.
        toolbarTime.setText(String.format(getString(R.string.event_starts_in), readableTimeText));
    }

    protected void setEventEndText(String readableTimeText) {
        toolbarTime.setText(String.format(getString(R.string.event_ends_in), readableTimeText));
    }

    /**
     * shows the information in the app's toolbar that new quiz-data is available
     */
    protected void showNewQuizziesInfo() {
        // No banner when the quizzies screen is already showing, and none before the event has
        // started.
        if (FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.QUIZZIES)) return;
        if (EventPreference.INSTANCE.eventStarted(this)) {
            toolbarNewQuizziesInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * removes the information view in the app's toolbar, see {@link #showNewQuizziesInfo()}
     */
    protected void removeNewQuizziesInfo() {
        toolbarNewQuizziesInfo.setVisibility(View.GONE);
    }


    protected void setAppTitle(String appTitle) {
        toolbarTitle.setText(appTitle);
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space in the toolbar layout.
     */
    protected void setToolbarNotification(int notification) {
        if (drawerEnabled && notification >= 1) {
            toolbarNotification.setVisibility(View.VISIBLE);
        } else {
            toolbarNotification.setVisibility(View.INVISIBLE);
        }
    }

    protected void setOpCallNotification(int notification) {
        setMessageNotification(opCallNotification, notification);
    }

    protected void setChatNotification(int notification) {
        setMessageNotification(chatNotification, notification);
    }

    /**
     * All view lookups happen here once; later methods use these fields without calling
     * findViewById again.
     */
    private void initMenu() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);

        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTime = findViewById(R.id.toolbar_time);
        toolbarNewQuizziesInfo = findViewById(R.id.toolbar_new_quizzies);
        toolbarNotification = findViewById(R.id.toolbar_notification);

        opCallNotification = findViewById(R.id.menu_title_opcall_notification);
        chatNotification = findViewById(R.id.menu_title_chat_notification);

        myTeam = findViewById(R.id.drawer_header_team_name);
        myPlace = findViewById(R.id.drawer_header_rank);
        myPoints = findViewById(R.id.drawer_header_points);

        myStatistic = findViewById(R.id.menu_title_my_statistic);

        teamIcon = findViewById(R.id.drawer_header_icon);

        info = findViewById(R.id.menu_title_info);
        quest = findViewById(R.id.menu_title_quests);
        leaderboard = findViewById(R.id.menu_title_leaderboard);
        opcall = findViewById(R.id.menu_title_opcall);
        chat = findViewById(R.id.menu_title_chat);
        photo = findViewById(R.id.menu_title_photo);
        packandgo = findViewById(R.id.menu_title_packandgo);
        otherEvents = findViewById(R.id.menu_title_events);

        profile = findViewById(R.id.menu_title_profile);
        imprint = findViewById(R.id.menu_title_imprint);
        settings = findViewById(R.id.menu_title_settings);
        signout = findViewById(R.id.menu_title_signout);

        // The version label is optional in the layout.
        TextView versionTv = findViewById(R.id.menu_drawer_version);
        if (versionTv != null) {
            versionTv.setText(Util.getAppVersion(this));
        }

        setUpDrawer();
    }

    private void setUpDrawer() {
        if (mDrawerLayout == null) return;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        setDisplayHomeAsUpEnabled(true);
        // The toggle is bound to the same toolbar that was set as the action bar, with open and
        // close descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, findViewById(R.id.toolbar), R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            // On opening, it refreshes points. Offline, it copies the current points from the
            // local quiz list; online, it requests the highscore for the team over the websocket.
            // Then it shows whatever is stored now, so an online reply arriving later is not yet
            // reflected here.
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
                if (!Util.isOnline()) {
                    setPoints(QuizListPreference.INSTANCE.getCurrentPoints());
                } else {
                    // Concatenating with "" turns the team id into a string.
                    String selectedTeamId = "" + TeamsPreference.getInstance().getMyTeamId(getApplicationContext());
                    WebSocketMaster.getInstance().sendGetHighScore(selectedTeamId);
                }
                updateRankAndPoints();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    /**
     * Does nothing when the layout has no drawer.
     */
    private void closeDrawer() {
        if (mDrawerLayout == null) return;
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Every clickable menu view must be registered here and also cleared in removeListeners.
     */
    private void setListeners() {
        toolbarTitle.setOnClickListener(this);
        toolbarNewQuizziesInfo.setOnClickListener(this);
        teamIcon.setOnClickListener(this);
        myStatistic.setOnClickListener(this);
        info.setOnClickListener(this);
        quest.setOnClickListener(this);
        leaderboard.setOnClickListener(this);
        opcall.setOnClickListener(this);
        chat.setOnClickListener(this);
        photo.setOnClickListener(this);
        packandgo.setOnClickListener(this);
        otherEvents.setOnClickListener(this);
        profile.setOnClickListener(this);
        imprint.setOnClickListener(this);
        settings.setOnClickListener(this);
        signout.setOnClickListener(this);
    }

    private void removeListeners() {
        toolbarTitle.setOnClickListener(null);
        toolbarNewQuizziesInfo.setOnClickListener(null);
        teamIcon.setOnClickListener(null);
        myStatistic.setOnClickListener(null);
        info.setOnClickListener(null);
        quest.setOnClickListener(null);
        leaderboard.setOnClickListener(null);
        opcall.setOnClickListener(null);
        chat.setOnClickListener(null);
        photo.setOnClickListener(null);
        packandgo.setOnClickListener(null);
        otherEvents.setOnClickListener(null);
        profile.setOnClickListener(null);
        imprint.setOnClickListener(null);
        settings.setOnClickListener(null);
        signout.setOnClickListener(null);
    }

    /**
     * Only logs when no support action bar is set.
     */
    private void setDisplayHomeAsUpEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        } else {
            Log.e(LOG_TAG, "No ActionBar!");
        }
    }

    protected void updateTeamName() {
        myTeam.setText(TeamsPreference.getInstance().getMyTeamName(this));
    }

    /**
     * With highscores disabled, the rank shows "~. " followed by the place label instead of a
     * number.
     */
    private void updateRankAndPoints() {
        if (EventPreference.INSTANCE.isHighscoreEnabled()) {
            myPlace.setText(TeamsPreference.getInstance().getMyTeamPlace(this));
        } else {
            myPlace.setText("~. " + getString(R.string.drawer_place));
        }
        myPoints.setText(TeamsPreference.getInstance().getMyTeamPoints(this));
    }

    /**
     * Counts of zero or less hide the badge while keeping its space. Otherwise 5 shows "5" and 150
     * shows "99".
     */
    private void setMessageNotification(TextView toSetOn, int notification) {
        if (notification <= 0) {
            toSetOn.setVisibility(View.INVISIBLE);
        } else {
            // Caps the shown count at 99.
            notification = notification >= 99 ? 99 : notification;

            toSetOn.setText(String.valueOf(notification));
            toSetOn.setVisibility(View.VISIBLE);
        }
    }

}
