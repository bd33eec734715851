package com.dorvario.espotoquiz.system;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dorvario.espotoquiz.Imprint;
import com.dorvario.espotoquiz.Licenses;
import com.dorvario.espotoquiz.PrivacyPolicy;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.enums.FragmentEnum;
import com.dorvario.espotoquiz.fragments.BriefingFragment;
import com.dorvario.espotoquiz.fragments.ChatAddRoomFragment;
import com.dorvario.espotoquiz.fragments.ChatFragment;
import com.dorvario.espotoquiz.fragments.EventsFragment;
import com.dorvario.espotoquiz.fragments.HighscoreFragment;
import com.dorvario.espotoquiz.fragments.ImageCropperFragment;
import com.dorvario.espotoquiz.fragments.LobbyFragment;
import com.dorvario.espotoquiz.fragments.OPCallFragment;
import com.dorvario.espotoquiz.fragments.ProfileFragment;
import com.dorvario.espotoquiz.fragments.QuizFragment;
import com.dorvario.espotoquiz.fragments.QuizImageFragment;
import com.dorvario.espotoquiz.fragments.QuizListFragment;
import com.dorvario.espotoquiz.fragments.SettingsFragment;
import com.dorvario.espotoquiz.fragments.TestFragment;
import com.dorvario.espotoquiz.fragments.statistics.StatisticFragment;
import com.dorvario.espotoquiz.fragments.statistics.StatisticSingleTeamFragment;

import java.util.ArrayList;

/**
 * Fragments of the main screen, the order in which they were shown and their toolbar titles.
 * The last entry of the history is the fragment on screen; while the history is empty that is
 * INFO, the screen the app starts with.
 */
public class FragmentsUtil {
    /**
     * Read from the web socket threads as well, hence the synchronized methods below.
     */
    private static final ArrayList<FragmentEnum> history = new ArrayList<>();

    /**
     * Kept once made, because the activities and the web socket call into the fragment on screen
     * through the same getters that setFragment uses (see isReusable). Every other getter makes a
     * new fragment.
     */
    private static BriefingFragment briefingFragment;
    private static QuizListFragment quizListFragment;
    /**
     * Replaced by every getQuizFragment(int) call and never checked with isReusable.
     */
    private static QuizFragment quizFragment;
    private static OPCallFragment opCallFragment;
    private static ChatFragment chatFragment;

    ////////////////////////////////////////////////////////////////////////////////
    // HISTORY
    public static synchronized FragmentEnum getCurrentFragmentEnum() {
        // An empty history means the start screen, INFO.
        if (history.isEmpty()) {
            return FragmentEnum.INFO;
        }
        return history.get(history.size() - 1);
    }

    /**
     * Called after a fragment was committed. Showing the same fragment again adds no entry, so
     * back never leads to the screen it leaves.
     */
    public static synchronized void addFragment(FragmentEnum fragmentEnum) {
        // Only the last entry is compared, so a screen can still appear more than once further
        // back. Example: INFO, QUIZZIES plus QUIZZIES stays the same, and plus QUIZ gives INFO,
        // QUIZZIES, QUIZ.
        if (history.isEmpty() || history.get(history.size() - 1) != fragmentEnum) {
            history.add(fragmentEnum);
        }
    }

    /**
     * Removes the fragment on screen from the history and returns the one shown before it. That
     * one stays in the history, so setFragment adding it again does not repeat it. Example:
     * INFO, QUIZZIES, QUIZ gives QUIZZIES and leaves INFO, QUIZZIES.
     */
    public static synchronized FragmentEnum getPreviousFragmentEnum() {
        if (!history.isEmpty()) {
            // With an empty history nothing is removed and INFO is returned.
            history.remove(history.size() - 1);
        }
        return getCurrentFragmentEnum();
    }

    /**
     * The fragment getPreviousFragmentEnum would return, without changing the history.
     */
    public static synchronized FragmentEnum peekPreviousFragmentEnum() {
        // With one entry the previous screen is INFO, the same as getPreviousFragmentEnum returns.
        if (history.size() < 2) {
            return FragmentEnum.INFO;
        }
        return history.get(history.size() - 2);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // TITLES
    public static String getFragmentTitleByEnum(Context context, FragmentEnum fragmentEnum) {
        int title;
        // Reads no shared state, so it needs no lock. An enum value without a case falls to
        // default and shows the app name.
        switch (fragmentEnum) {
            case INFO:
                title = R.string.label_menu_info;
                break;
            case QUIZ:
            // All quest screens share one title, so the toolbar does not change while moving
            // between them.
            case QUIZZIES:
            case QUIZLIST:
            case QUIZIMAGES:
                title = R.string.label_menu_quests;
                break;
            case LOBBY:
                title = R.string.dialog_lobby;
                break;
            // Both statistics are opened from the highscore list.
            case STATISTIC:
            case STATISTIC_SINGLE:
            case HIGHSCORE:
                title = R.string.activity_title_highscore;
                break;
            case STATISTIC_OWN:
                title = R.string.label_menu_my_statistic;
                break;
            case OPCALL:
                title = R.string.label_menu_opcall;
                break;
            case CHAT:
                title = R.string.label_menu_chat;
                break;
            case CHAT_ADD:
                title = R.string.menu_add_chat;
                break;
            case CHAT_EDIT:
                title = R.string.label_edit_chat;
                break;
            case PACKANDGO:
                title = R.string.label_menu_packandgo;
                break;
            case EVENTS:
            case EASY_EVENT_SELECTION:
                title = R.string.activity_title_events;
                break;
            case PROFILE:
                title = R.string.label_menu_profile;
                break;
            case SETTINGS:
                title = R.string.label_menu_settings;
                break;
            case REGISTER:
                title = R.string.activity_title_register;
                break;
            case SIGNIN:
                title = R.string.activity_title_login;
                break;
            case SIGNOUT:
                title = R.string.menu_sign_out;
                break;
            case IMAGE_CROPPER:
                title = R.string.label_team_name;
                break;
            case IMPRINT:
                title = R.string.label_menu_imprint;
                break;
            case PRIVACY_POLICY:
                title = R.string.activity_title_privacy_policy;
                break;
            case LICENCES:
                title = R.string.activity_title_licenses;
                break;
            // TEST has no title of its own.
            default:
                title = R.string.app_name;
                break;
        }
        return context.getString(title);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // FRAGMENTS
    public static BriefingFragment getBriefingFragment() {
        // Made again when missing or still tied to a finishing activity; see isReusable.
        if (!isReusable(briefingFragment)) {
            briefingFragment = new BriefingFragment();
        }
        return briefingFragment;
    }

    public static QuizListFragment getQuizListFragment() {
        if (!isReusable(quizListFragment)) {
            quizListFragment = new QuizListFragment();
        }
        return quizListFragment;
    }

    /**
     * A new fragment for the quiz, kept for getQuizFragment().
     */
    public static QuizFragment getQuizFragment(int quizId) {
        // Always new, because the quiz id is set on creation. The previous quiz's fragment is no
        // longer kept.
        quizFragment = QuizFragment.newInstance(quizId);
        return quizFragment;
    }

    /**
     * The fragment of the quiz shown last; null before any quiz was shown.
     */
    public static QuizFragment getQuizFragment() {
        return quizFragment;
    }

    public static QuizImageFragment getQuizImageFragment(int quizId, ArrayList<String> quizImages, int selectedImage) {
        // New every time, since the images and the selection are set on creation.
        return QuizImageFragment.newInstance(quizId, quizImages, selectedImage);
    }

    public static SettingsFragment getSettingsFragment() {
        return new SettingsFragment();
    }

    public static LobbyFragment getLobbyFragment() {
        return new LobbyFragment();
    }

    public static HighscoreFragment getHighscoreFragment() {
        return new HighscoreFragment();
    }

    /**
     * StatisticSingleTeamFragment always shows the logged-in team, so it needs no team id here.
     */
    public static StatisticSingleTeamFragment getOwnStatisticFragment() {
        return new StatisticSingleTeamFragment();
    }

    public static StatisticFragment getStatisticFragment(int teamId) {
        return StatisticFragment.newInstance(teamId);
    }

    public static StatisticSingleTeamFragment getStatisticSingleTeamFragment(int teamId) {
        // Called through Companion because the factory lives in the Kotlin class's companion
        // object.
        return StatisticSingleTeamFragment.Companion.newInstance(teamId);
    }

    public static OPCallFragment getOpCallFragment() {
        if (!isReusable(opCallFragment)) {
            opCallFragment = new OPCallFragment();
        }
        return opCallFragment;
    }

    public static ChatFragment getChatFragment() {
        if (!isReusable(chatFragment)) {
            chatFragment = new ChatFragment();
        }
        return chatFragment;
    }

    /**
     * Without arguments ChatAddRoomFragment creates a room; with a token it edits that room.
     */
    public static ChatAddRoomFragment getChatAddRoomFragment() {
        return new ChatAddRoomFragment();
    }

    public static ChatAddRoomFragment getChatEditRoomFragment(String chatToken) {
        return ChatAddRoomFragment.newInstance(chatToken);
    }

    public static ProfileFragment getProfileFragment() {
        return new ProfileFragment();
    }

    public static EventsFragment getEventsFragment() {
        return new EventsFragment();
    }

    public static ImageCropperFragment getImageCropperFragment() {
        return new ImageCropperFragment();
    }

    public static TestFragment getTestFragment() {
        return new TestFragment();
    }

    public static Imprint getImprint() {
        return new Imprint();
    }

    public static PrivacyPolicy getPrivacyPolicy() {
        return new PrivacyPolicy();
    }

    public static Licenses getLicenses() {
        return new Licenses();
    }

    /**
     * A kept fragment is not reused while it still belongs to an activity that is finishing, e.g.
     * the main screen left when MainActivity is started again with FLAG_ACTIVITY_CLEAR_TOP: added
     * to the new screen it would not show in its fragment_container. Once that activity is
     * destroyed the fragment belongs to none and is reused.
     */
    private static boolean isReusable(Fragment fragment) {
        // Gives false for null, so the first call of each keeping getter creates its fragment. A
        // detached fragment with no activity is reused.
        return fragment != null && (fragment.getActivity() == null || !fragment.getActivity().isFinishing());
    }
}
