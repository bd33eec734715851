/*
 * Static accessors over one shared key-value store named "person-settings" hold app-wide settings:
 * selected language and event, login and test tokens, player id, timestamps, download flags,
 * sound, vibration and launch counter. Every accessor goes through getPref, which creates the
 * store lazily on first use and reuses it for all later calls. The context comes from the caller,
 * else the current activity, else the application context. Token readers combine the login and
 * test tokens, and isLoggedIn builds on that combination. The clear methods call into the other
 * preference holders to reset event-scoped or user-scoped data.
 */
package com.dorvario.espotoquiz.preferences;

import android.content.Context;
import android.util.Log;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.espotoquiz.Constants;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;

public class SettingsPreference {

    private static final String LOG_TAG = SettingsPreference.class.getSimpleName();

    private static final String SETTING_PREFS = "person-settings";
    private static final String SELECTED_LANGUAGE = "selected-language";
    private static final String SELECTED_EVENT_ID = "eventID";

    private static final String LOGIN_TOKEN = "loginToken";
    private static final String TEST_TOKEN = "testToken";
    private static final String TEST_NAME = "testName";
    private static final String LOGGED_IN_PLAYER = "playerID";

    private static final String CHAT_OPERATOR_TOKEN = "chatOperatorToken";

    private static final String LAST_OPCALL = "lastLogout";
    private static final String LAST_MESSAGE = "lastMessage";
    private static final String SOUND_ON_OFF = "SOUND_ON_OFF";
    private static final String SOUND_VOLUME = "SOUND_VOLUME";
    private static final String VIBRATION_ON_OFF = "VIBRATION_ON_OFF";
    private static final String PRIVACY_POLICY_KEY = "PRIVACY_POLICY_KEY";

    /**
     * Prefix for per-file download flags; the stored key is this prefix, an underscore and the
     * file name, e.g. "file_download_Successfully_branding_zip".
     */
    private static final String FILES_SUCCESSFULLY_DOWNLOADED = "file_download_Successfully";

    /**
     * Public file names that filesDownloadCorrect() checks together; callers pass them to
     * setFilesDownloadCorrect.
     */
    public static final String FILES_BRANDING_ZIP = "branding_zip";
    public static final String FILES_OFFLINE_DATA_ZIP = "offline_data_zip";

    private static final String LAUNCH_COUNTER = "LAUNCH_COUNTER";

    /**
     * Lazily created shared store; once set it is kept for the process, so a context passed to
     * later calls is not used.
     */
    private static PreferenceStorage pref = null;

    private static PreferenceStorage getPref() {
        return getPref(null);
    }

    /**
     * Creates the store only on the first call. If no context can be found, it logs, waits 100 ms
     * and looks up a context once more before constructing; an interrupted sleep is logged and
     * ignored.
     */
    private static PreferenceStorage getPref(Context context) {
        if (pref == null) {
            try {
                Context ctx = getValidContext(context);
                if (ctx == null) {
                    throw new IllegalStateException();
                }
                pref = new PreferenceStorage(ctx, SETTING_PREFS);
            } catch (IllegalStateException e) {
                Log.i(LOG_TAG, "Retry after 100 ms", e);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    // if not working don't care
                    Log.e(LOG_TAG, "", ex);
                }
                pref = new PreferenceStorage(getValidContext(context), SETTING_PREFS);
            }
        }
        return pref;
    }

    /**
     * Fallback order is the given context, then the current activity, then the application
     * context; the result is null when all three are absent.
     */
    private static Context getValidContext(Context context) {
        if (context == null) {
            context = DorvarioCoreApplication.getCurrentActivity();
        }
        if (context == null) {
            context = DorvarioCoreApplication.getAppContext();
        }
        return context;
    }

    public static Integer getSelectedEvent() {
        // Falls back to the main event id from PersonSettingsPreference when no event has been
        // stored.
        return getPref().readValue(SELECTED_EVENT_ID, PersonSettingsPreference.getInstance().getMainEventId());
    }

    public static void storeSelectedEventID(Integer eventId) {
        getPref().write(SELECTED_EVENT_ID, eventId);
    }

    /**
     * String represents the short name of the locale language
     *
     * @return short name of the locale
     */
    public static String getSelectedLanguage() {
        return getSelectedLanguage(null);
    }

    /**
     * String represents the short name of the locale language
     *
     * @param context context
     * @return short name of the locale
     */
    public static String getSelectedLanguage(Context context) {
        // Defaults to an empty string when no language has been stored.
        return getPref(context).readValue(SELECTED_LANGUAGE, "");
    }

    /**
     * String represents the short name of the locale language
     *
     * @param language short name of the locale
     */
    public static void storeSelectedLanguage(String language) {
        storeSelectedLanguage(null, language);
    }

    /**
     * String represents the short name of the locale language
     *
     * @param context  context
     * @param language short name of the locale
     */
    public static void storeSelectedLanguage(Context context, String language) {
        getPref(context).write(SELECTED_LANGUAGE, language);
    }

    /**
     * Prefers the login token; when it is empty, returns the test token instead, so a stored test
     * token alone makes the result non-empty.
     */
    public static String getToken() {
        String token = getPref().readValue(LOGIN_TOKEN, "");
        String test = getPref().readValue(TEST_TOKEN, "");
        return token.isEmpty() ? test : token;
    }

    /**
     * Removes only the login token; a stored test token still makes isLoggedIn return true.
     */
    public static void deleteToken() {
        getPref().remove(LOGIN_TOKEN);
    }

    public static void storeToken(String token) {
        getPref().write(LOGIN_TOKEN, token);
    }

    /**
     * Unlike getToken, uses null as the default when no test token is stored.
     */
    public static String getTestToken() {
        return getPref().readValue(TEST_TOKEN, null);
    }

    /**
     * Not logged in means both tokens are empty or missing, so the test token read here, with its
     * null default, is returned as is; otherwise the combined token from getToken is used.
     */
    public static String getCurrentToken() {
        String token;
        if (!isLoggedIn()) {
            token = getTestToken();
        } else {
            token = getToken();
        }
        return token;
    }

    public static String getTestName() {
        return getPref().readValue(TEST_NAME, null);
    }

    public static void deleteTestToken() {
        getPref().remove(TEST_TOKEN);
    }

    public static void deleteTestName() {
        getPref().remove(TEST_NAME);
    }

    public static void storeTestToken(String token) {
        getPref().write(TEST_TOKEN, token);
    }

    public static void storeTestName(String name) {
        getPref().write(TEST_NAME, name);
    }

    public static String getPlayerID() {
        return getPref().readValue(LOGGED_IN_PLAYER, null);
    }

    public static void storePlayerID(String playerID) {
        getPref().write(LOGGED_IN_PLAYER, playerID);
    }

    /**
     * Zero when never stored.
     */
    public static long getLastOpcallTime() {
        return getPref().readValue(LAST_OPCALL, 0L);
    }

    public static void storeLastOpcallTime(long millis) {
        getPref().write(LAST_OPCALL, millis);
    }

    public static long getLastMessageTime() {
        return getPref().readValue(LAST_MESSAGE, 0L);
    }

    public static void storeLastMessageTime(long millis) {
        getPref().write(LAST_MESSAGE, millis);
    }

    public static void setFilesDownloadCorrect(String filename, boolean isDownloadSuccessfully) {
        getPref().write(FILES_SUCCESSFULLY_DOWNLOADED + "_" + filename, isDownloadSuccessfully);
    }

    /**
     * False until a successful download of that file has been recorded under its prefixed key.
     */
    public static boolean filesDownloadCorrect(String filename) {
        return getPref().readValue(FILES_SUCCESSFULLY_DOWNLOADED + "_" + filename, false);
    }

    /**
     * True only when both the branding and the offline data archives are flagged as downloaded.
     */
    public static boolean filesDownloadCorrect() {
        return filesDownloadCorrect(FILES_BRANDING_ZIP) && filesDownloadCorrect(FILES_OFFLINE_DATA_ZIP);
    }

    /**
     * @param context context
     * @return {@code true} if the data needed for the current event has been downloaded completely, {@code false} otherwise
     */
    public static boolean offlineDataDownloadCorrect(Context context) {
        // Without offline mode, only the branding archive is required.
        if (!EventPreference.INSTANCE.isOfflineModeAvailable(context)) {
            return filesDownloadCorrect(FILES_BRANDING_ZIP);
        }

        // With automatic offline download, both archives must be flagged, a logged-in user must
        // also have cached profile and person responses, and at least one waypoint must be listed.
        // Example: logged out, both flags true and three waypoints gives true; logged in with no
        // cached profile gives false.
        if (EventPreference.INSTANCE.isDownloadingOfflineDataAutomatically(context)) {
            return filesDownloadCorrect() &&
                    ((isLoggedIn()
                            && PlayerInfoPreference.getInstance().getProfileResponse(context) != null
                            && PersonPreference.getInstance().getPersonResponse(context) != null)
                            || !isLoggedIn())
                    && QuizListPreference.INSTANCE.getAllWaypointListCount() > 0;
        }

        // Offline mode is available but not downloaded automatically, so nothing is required.
        return true;
    }

    public static void clearEventBasedData(Context context) {
        // Drops the websocket mapping first, then empties each event-scoped store, including the
        // queue of pending client messages.
        WebSocketMaster.getInstance().clearMapping();

        EventPreference.INSTANCE.clear(context);
        PlayerInfoPreference.getInstance().clear(context);
        QuizListPreference.INSTANCE.clear();
        TeamsPreference.getInstance().clear(context);
        WSClientQueuePreference.getInstance().clear(context);
    }

    /**
     * Player info is cleared here as well as in clearEventBasedData.
     */
    public static void clearUserBasedData(Context context) {
        PlayerInfoPreference.getInstance().clear(context);
        PersonPreference.getInstance().clear(context);
    }

    public static void clearPrivateDirectory() {
        String privateDir = UtilStorage.getPrivateDir();
        // Deletes the default subfolder under the app's private storage directory.
        UtilStorage.deleteDirectory(privateDir + Constants.PATH_DEFAULT);
    }

    /**
     * True if the login token or, failing that, the test token is non-empty.
     */
    public static boolean isLoggedIn() {
        String token = getToken();
        return (token != null && token.length() > 0);
    }

    public static void setPrivacyPolicyKey() {
        // Writes the fixed value 2; getPrivacyPolicyKey returns 0 until this has been called.
        getPref().write(PRIVACY_POLICY_KEY, 2);
    }

    public static int getPrivacyPolicyKey() {
        return getPref().readValue(PRIVACY_POLICY_KEY, 0);
    }

    public static void storeOperatorChatToken(String token) {
        getPref().write(CHAT_OPERATOR_TOKEN, token);
    }

    public static String getOperatorChatToken() {
        return getPref().readValue(CHAT_OPERATOR_TOKEN, "");
    }

    public static void saveSoundOnOff(boolean soundOn) {
        getPref().write(SOUND_ON_OFF, soundOn);
    }

    public static boolean isSoundOn() {
        // Sound and vibration default to on, and the volume to 100, when nothing is stored.
        return getPref().readValue(SOUND_ON_OFF, true);
    }

    public static void saveSoundVolume(int progress) {
        getPref().write(SOUND_VOLUME, progress);
    }

    public static int getSoundVolume() {
        return getPref().readValue(SOUND_VOLUME, 100);
    }

    public static void saveVibrationOnOff(boolean vibrationOn) {
        getPref().write(VIBRATION_ON_OFF, vibrationOn);
    }

    public static boolean isVibrationOn() {
        return getPref().readValue(VIBRATION_ON_OFF, true);
    }

    public static void setLaunchCounter(int counter) {
        getPref().write(LAUNCH_COUNTER, counter);
    }

    public static int getLaunchCounter() {
        // Zero before the first setLaunchCounter call.
        return getPref().readValue(LAUNCH_COUNTER, 0);
    }
}
