package com.dorvario.espotoquiz;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;

import java.util.Locale;

/**
 * On every resume, compares the locale the stored language maps to with the language this activity
 * last showed, and switches the app resources and reloads the event when they differ.
 */
public abstract class AbstractConfigurationControlActivity extends AbstractFragmentActivity {

   private static final String LOG_TAG = AbstractConfigurationControlActivity.class.getSimpleName();
   private static final String PARAM_CURRENT_LANGUAGE = "PARAM_CURRENT_LANGUAGE";

   private Locale currentLanguage;

   @Override
   protected void onResume() {
      super.onResume();

      // On the first resume the stored value is both input and comparison, so this also
      // normalizes it. "dt" maps to German "de"; since "de" differs from "dt", changeLanguage runs
      // once and stores "de". From then on the two match. An unknown code switches to and stores
      // the device language.
      checkIfLanguageChanged(SettingsPreference.getSelectedLanguage());
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      if (outState != null && currentLanguage != null) {
         outState.putString(PARAM_CURRENT_LANGUAGE, currentLanguage.getLanguage());
      }

      super.onSaveInstanceState(outState);
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);

      // Android calls this only with a non-null bundle, so no null check is needed here.
      String language = savedInstanceState.getString(PARAM_CURRENT_LANGUAGE);
      if (language != null) {
         currentLanguage = new Locale(language);
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);

      Log.d(LOG_TAG, "----Activity " + getClass().getSimpleName() + " changed configuration");
   }

   private boolean checkIfLanguageChanged(String newLanguage) {
      Locale locale;

      if ((newLanguage == null) || newLanguage.isEmpty()) {
         locale = getResources().getConfiguration().locale;
      } else if (newLanguage.equals("dt") || newLanguage.equals("de")) {
         locale = Locale.GERMAN;
      } else if (newLanguage.equals("en")) {
         locale = Locale.ENGLISH;
      } else if (newLanguage.equals("da")) {
         locale = new Locale("da", "DK");
      } else if (newLanguage.equals("es")) {
         locale = new Locale("es", "ES");
      } else if (newLanguage.equals("fr")) {
         locale = Locale.FRENCH;
      } else {
         Log.e(LOG_TAG, "invalid language: " + newLanguage);
         locale = getResources().getConfiguration().locale;
      }

      // A first-time store returns false; true is returned only when a switch was applied. The
      // language this activity last showed is compared, or the stored code before it has one.
      String shownLanguage = (currentLanguage != null) ? currentLanguage.getLanguage() : SettingsPreference.getSelectedLanguage();
      currentLanguage = locale;
      if (SettingsPreference.getSelectedLanguage().isEmpty()) {
         //no language was set before --> store language
         SettingsPreference.storeSelectedLanguage(locale.getLanguage());

      } else if (!locale.getLanguage().equals(shownLanguage)) {
         //language changed --> change language
         changeLanguage(locale);
         return true;
      }

      return false;
   }

   private void changeLanguage(Locale locale) {
      if(locale == null) {
         return;
      }

      Log.e(LOG_TAG, "selected language: " + locale.getLanguage());

      //refresh quizzes list from server next time
      QuizListPreference.INSTANCE.setShouldUpdateNextTime(true);

      Log.d(LOG_TAG, "change language to " + locale);

      // set new language for app
      Resources resources = AbstractConfigurationControlActivity.this.getResources();
      DisplayMetrics displayMetrics = resources.getDisplayMetrics();
      Configuration configuration = resources.getConfiguration();
      configuration.locale = locale;
      resources.updateConfiguration(configuration, displayMetrics);

      // set new language for helper
      Resources baseResources = AbstractConfigurationControlActivity.this.getBaseContext().getResources();
      DisplayMetrics baseDisplayMetrics = baseResources.getDisplayMetrics();
      baseResources.updateConfiguration(configuration, baseDisplayMetrics);

      //store language
      SettingsPreference.storeSelectedLanguage(locale.getLanguage());

      //init event to get new list of quizzies
      initEvent();
   }
}
