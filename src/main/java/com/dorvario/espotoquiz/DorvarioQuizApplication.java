/*
 * Sets up the process-wide application object: it registers the app identifier, version, game type
 * and language with the core base class, installs the offline request queue handler and starts the
 * Vidinoti SDK. It reports the online state over the WebSocket when the app goes to the
 * background, and it builds the server base URL lazily.
 */
package com.dorvario.espotoquiz;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.dorvario.client.RequestClient;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.utils.LocaleHelper;
import com.dorvario.espotoquiz.client.OfflineQueueHandler;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;
import com.dorvario.vidinoti.UtilsVidinoti;

import java.util.ArrayList;
import java.util.List;

public class DorvarioQuizApplication extends DorvarioCoreApplication {

    private static final String LOG_TAG = DorvarioQuizApplication.class.getSimpleName();

    private String serverUrl = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The install runs in attachBaseContext, before onCreate, so classes from secondary dex
        // files can load during the rest of start-up.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setAppIdentifier(getString(R.string.target_app_identifier));
        this.setAppVersion(Util.getAppVersion(this));
        setAppGametype(2);

        language = setLanguage(this);

        initJodaTime();
        RequestClient.INSTANCE.setQueueHandler(new OfflineQueueHandler());

        // Stores 0 as the event-update timestamp on every process start.
        EventPreference.INSTANCE.setCurrentTimeMillisForEventUpdate(getApplicationContext(), 0L);

        UtilsVidinoti.INSTANCE.startSDK(this);
    }

    @Override
    protected void appWentBackground() {
        super.appWentBackground();
        WebSocketMaster.getInstance().sendOnlineMessage(false, false);
    }

    public String getServerUrl() {
        // The URL is built once and then cached, and a slash is always appended to the resource
        // value.
        if(serverUrl == null || serverUrl.isEmpty()){
            this.serverUrl = getString(R.string.target_server_url) + "/";
        }
        return serverUrl;
    }

    private String setLanguage(Context context) {
        // When the use_language flag is off, the method returns an empty string and leaves
        // preferences alone.
        if (!context.getResources().getBoolean(R.bool.use_language)) {
            return "";
        }

        String selectedLanguage = SettingsPreference.getSelectedLanguage(context);
        String currentLanguage = selectedLanguage;

        // An empty stored selection falls back to the language code of the device locale.
        if (selectedLanguage.isEmpty()){
            currentLanguage = LocaleHelper.INSTANCE.getLocale(context).getLanguage();
        }

        boolean languageIsSupported = false;

        List<String> supportedLangs = new ArrayList<>();
        supportedLangs.add("en");
        supportedLangs.add("de");
        supportedLangs.add("da");
        supportedLangs.add("fr");
        supportedLangs.add("es");
        for (String lang : supportedLangs) {
            // Matching is by prefix, so a value such as de_AT counts as supported and is kept
            // unchanged.
            if (currentLanguage.startsWith(lang)) {
                languageIsSupported = true;
                break;
            }
        }

        if (!languageIsSupported) {
            Log.i(LOG_TAG, "current language [" + selectedLanguage + "] is not supported, updating to english");
            currentLanguage = "en";
        }

        //Set language in preferences if not same
        if (!selectedLanguage.equals(currentLanguage)) {
            SettingsPreference.storeSelectedLanguage(context, currentLanguage);
        }

        return currentLanguage;
    }
}
