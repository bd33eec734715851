/*
 * Settings screen for sound on or off, sound volume, vibration and display language, backed by the
 * static SettingsPreference store. onResume attaches listeners first and then applies the stored
 * values, so restoring a switch goes through onCheckedChanged whenever its state actually changes.
 * onPause saves the volume and detaches everything again. Switch changes are saved at once, while
 * the volume is saved only on pause. Tapping the language button opens a context menu that hides
 * the current language; picking an entry needs a connection, then updates the resource
 * configuration, stores the language code, starts Splash and finishes this activity.
 */
package com.dorvario.espotoquiz.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dorvario.core.callbacks.Callback;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.Splash;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.SoundUtil;
import com.dorvario.espotoquiz.system.Util;

import java.util.Locale;

public class SettingsFragment extends AbstractFragment
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String LOG_TAG = "SettingsFragment";

    private SwitchCompat soundSwitch;
    private View soundVolumeView;
    private SeekBar soundVolumeBar;
    private TextView soundVolume;
    private SwitchCompat vibrationSwitch;
    private View languageButton;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        soundSwitch = layout.findViewById(R.id.settings_sound_switch);
        soundVolumeView = layout.findViewById(R.id.settings_sound_volume_view);
        soundVolumeBar = layout.findViewById(R.id.settings_sound_volume_bar);
        soundVolume = layout.findViewById(R.id.settings_sound_volume);

        vibrationSwitch = layout.findViewById(R.id.settings_vibration_switch);

        languageButton = layout.findViewById(R.id.settings_language);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        setListeners();

        boolean soundOn = SettingsPreference.isSoundOn();
        soundSwitch.setChecked(soundOn);

        // The stored volume fills both the label and the bar; the bar listener attached above
        // keeps the label in step as the bar moves.
        int volume = SettingsPreference.getSoundVolume();
        soundVolume.setText(String.format("%d", volume));
        soundVolumeBar.setProgress(volume);
        // The volume row is only hidden here, never shown; when sound is on, its visibility is
        // whatever the layout or onCheckedChanged last set.
        if (!soundOn) {
            soundVolumeView.setVisibility(View.GONE);
        }

        boolean vibrationOn = SettingsPreference.isVibrationOn();
        vibrationSwitch.setChecked(vibrationOn);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onPause() {
        // The volume is persisted from the bar's position on pause, not while dragging, so any
        // exit that pauses the screen keeps the last position.
        SettingsPreference.saveSoundVolume(soundVolumeBar.getProgress());

        super.onPause();

        // Detaching mirrors setListeners, so no widget callback reaches this fragment while it is
        // paused.
        soundSwitch.setOnCheckedChangeListener(null);
        soundVolumeBar.setOnSeekBarChangeListener(null);
        vibrationSwitch.setOnCheckedChangeListener(null);

        languageButton.setOnClickListener(null);
        unregisterForContextMenu(languageButton);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only these two switches use this listener, and each change is saved immediately.
        if (buttonView.getId() == R.id.settings_sound_switch) {
            Util.singleButtonVibration(this.getActivity());
            if (isChecked) {
                soundVolumeView.setVisibility(View.VISIBLE);
            } else {
                soundVolumeView.setVisibility(View.GONE);
            }

            SettingsPreference.saveSoundOnOff(isChecked);
        } else if (buttonView.getId() == R.id.settings_vibration_switch) {
            // The setting is saved before the feedback, and the feedback vibration is given only
            // when vibration was just turned on.
            SettingsPreference.saveVibrationOnOff(isChecked);

            if (isChecked) {
                Util.singleButtonVibration(this.getActivity());
            }
        }
    }

    @Override
    public void onClick(View v) {
        Util.singleButtonVibration(v.getContext());

        // Only languageButton has this click listener, so the menu opened is the language menu
        // registered in setListeners.
        getActivity().openContextMenu(v);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.menu_language, menu);
        menu.setHeaderTitle(getString(R.string.dialog_select_language));

        // Hide the entry of the language currently in use
        final String lang = getResources().getConfiguration().locale.getLanguage();
        switch (lang) {
            case "en": {
                MenuItem languageItem = menu.findItem(R.id.lanugage_en);
                if (languageItem != null) {
                    languageItem.setVisible(false);
                }
            }
            break;
            case "de": {
                MenuItem languageItem = menu.findItem(R.id.lanugage_ger);
                if (languageItem != null) {
                    languageItem.setVisible(false);
                }
            }
            break;
            case "da": {
                MenuItem languageItem = menu.findItem(R.id.lanugage_dan);
                if (languageItem != null) {
                    languageItem.setVisible(false);
                }
            }
            break;
            case "fr": {
                MenuItem languageItem = menu.findItem(R.id.lanugage_fr);
                if (languageItem != null) {
                    languageItem.setVisible(false);
                }
            }
            break;
            case "es": {
                MenuItem languageItem = menu.findItem(R.id.lanugage_es);

                if (languageItem != null) {
                    languageItem.setVisible(false);
                }
            }
            break;
        }

    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final Locale locale;
        // Danish and Spanish are built with a country, the other three from Locale constants.
        // Unknown items go to super, and nothing changes.
        switch (item.getItemId()) {
            case R.id.lanugage_en: {
                locale = Locale.ENGLISH;
            }
            break;
            case R.id.lanugage_ger: {
                locale = Locale.GERMAN;
            }
            break;
            case R.id.lanugage_dan: {
                locale = new Locale("da", "DK");
            }
            break;
            case R.id.lanugage_fr: {
                locale = Locale.FRENCH;
            }
            break;
            case R.id.lanugage_es: {
                locale = new Locale("es", "ES");
            }
            break;
            default: {
                return super.onContextItemSelected(item);
            }
        }

        if (locale != null) {
            selectNewLanguage(locale);
        }

        // Returning true marks the selection as handled.
        return true;
    }

    private void setListeners() {
        soundSwitch.setOnCheckedChangeListener(this);

        soundVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                soundVolume.setText(String.format("%d", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Plays a sample sound at the released volume so that the level can be heard.
                SoundUtil.createAndStartMessageSound(getActivity(), seekBar.getProgress());
            }
        });

        vibrationSwitch.setOnCheckedChangeListener(this);

        languageButton.setOnClickListener(this);
        registerForContextMenu(languageButton);
    }

    private void selectNewLanguage(final Locale locale) {
        // Offline, the retry callback calls this method again with the same locale, so the
        // connection check repeats before any change.
        if (!Util.isOnline()) {
            DorvarioDialog.showNotOnlineDialog(getActivity(), new Callback() {
                @Override
                public void call() {
                    selectNewLanguage(locale);
                }
            }, null);
        } else {
            changeLanguage(locale);

            // Starting Splash with FLAG_ACTIVITY_CLEAR_TOP and finishing this activity rebuilds
            // the screens with the new resources.
            Intent intent = new Intent(getActivity(), Splash.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void changeLanguage(Locale language) {
        if (language == null) {
            return;
        }

        Log.e(LOG_TAG, "selected language: " + language.getLanguage());

        EventPreference.INSTANCE.setCurrentTimeMillisForEventUpdate(getContext(), 0);

        QuizListPreference.INSTANCE.setShouldUpdateNextTime(true);

        Log.d(LOG_TAG, "change language to " + language);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The same Configuration object is applied first to the fragment's resources and then to
        // the context's resources, so both report the new locale.
        conf.locale = language;
        res.updateConfiguration(conf, dm);

        Resources globalRes = getContext().getResources();
        globalRes.updateConfiguration(conf, globalRes.getDisplayMetrics());

        // Only the language code is stored: choosing Spanish saves "es" and drops the "ES" country
        // of the Locale, and Danish likewise saves "da".
        SettingsPreference.storeSelectedLanguage(language.getLanguage());
    }
}
