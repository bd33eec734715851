/*
 * Base activity that logs lifecycle calls and applies the stored language to this activity's
 * resources in onCreate. In onStart, after the application has flagged a return from background,
 * it clears that flag. If the player is logged in, it then sends an online message and asks for
 * opcall messages newer than the last stored opcall time.
 */
package com.dorvario.espotoquiz;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;
import com.dorvario.pixcore.DorvarioPixCoreActivity;

import java.util.Locale;

public abstract class AbstractBaseActivity extends DorvarioPixCoreActivity {

   private static final String LOG_TAG = AbstractBaseActivity.class.getSimpleName();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Log.d(LOG_TAG, "Activity " + getClass().getSimpleName() + " onCreate");

      setLanguage();
   }

   @Override
   protected void onStart() {
      super.onStart();

      Log.d(LOG_TAG, "Activity " + getClass().getSimpleName() + " onStart");
      // Check if we return from background state
      if (DorvarioQuizApplication.wasInBackground) {
         // Clearing the shared flag first means only the first activity started after returning
         // from background sends these messages.
         DorvarioQuizApplication.wasInBackground = false; // Reset background state

         if (SettingsPreference.isLoggedIn()) {
            //send online and request status update
            WebSocketMaster.getInstance().sendOnlineMessage(true, false);

            //send all opcall which the player may have missed
            WebSocketMaster.getInstance().sendAllOpcallMessage(SettingsPreference.getLastOpcallTime() + 1);
         }
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   protected void onStop() {
      super.onStop();
   }

   private void setLanguage() {
      // change language
      String selectedLanguage = SettingsPreference.getSelectedLanguage();
      // An empty value means no language was chosen, and the resources keep their current locale.
      if (selectedLanguage.isEmpty()) {
         return;
      }
      Locale locale = new Locale(selectedLanguage);
      Resources resources = AbstractBaseActivity.this.getResources();
      DisplayMetrics dm = resources.getDisplayMetrics();
      Configuration conf = resources.getConfiguration();
      conf.locale = locale;
      // Runs after super.onCreate, so strings resolved from this activity's resources afterwards
      // use the stored language.
      resources.updateConfiguration(conf, dm);
   }
}
