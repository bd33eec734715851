/*
 * Plays four short raw sound resources, each through its own lazily created static MediaPlayer,
 * and only while the sound setting is on. Each public createAndStart method checks that setting,
 * builds the player if its field is null, sets its volume through the logarithmic mapping in
 * setVolume, and then starts it. The completion listener stops and releases the player and clears
 * the field, so the next call builds a fresh one. While a sound is still playing, a second call
 * skips creation and calls start on that same player. All state lives in static fields shared by
 * every caller.
 */
package com.dorvario.espotoquiz.system;

import android.content.Context;
import android.media.MediaPlayer;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.preferences.SettingsPreference;

public class SoundUtil {

    private static final String LOG_TAG = SoundUtil.class.getSimpleName();
    /**
     * Top of the 0..100 volume scale; setVolume gives this value, and anything above it, full
     * gain.
     */
    private static final int MAX_VOLUME = 100;

    /**
     * Each player field is set only from creation until its playback completes; null means the
     * next call must build the player again.
     */
    private static MediaPlayer messageSound;
    private static MediaPlayer questSolvedSound;
    private static MediaPlayer questFinalFail;
    private static MediaPlayer questTryAgainSound;

    /*
     * #################### check if sound is on #######
     */
    public static void createAndStartMessageSound(Context context) {
        // Takes the volume stored in the settings; the two-argument overload lets a caller play
        // the message sound at another level.
        createAndStartMessageSound(context, SettingsPreference.getSoundVolume());
    }

    public static void createAndStartMessageSound(Context context, int volume) {
        if (SettingsPreference.isSoundOn()) {
            createMessageSound(context, volume);
            // Start runs only after create, and its null check covers a player that is absent.
            startMessageSound();
        }
    }

    public static void createAndStartQuestSolvedSound(Context context) {
        if (SettingsPreference.isSoundOn()) {
            createQuestSolvedSound(context);
            startQuestSolvedSound();
        }
    }

    public static void createAndStartQuestTryAgainSound(Context context) {
        if (SettingsPreference.isSoundOn()) {
            createQuestTryAgainSound(context);
            startQuestTryAgainSound();
        }
    }

    public static void createAndStartQuestFinalFail(Context context) {
        if (SettingsPreference.isSoundOn()) {
            createQuestFinalFail(context);
            startQuestFinalFail();
        }
    }

    private static void createQuestSolvedSound(final Context context) {
        if (questSolvedSound == null) {
            // Built from the application context rather than the passed one, so the static field
            // keeps an app-wide context and not the caller's.
            questSolvedSound = MediaPlayer.create(context.getApplicationContext(), R.raw.right_answer);
            questSolvedSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The listener reads the static field rather than its mediaPlayer argument;
                    // the null check skips the cleanup once the field is already cleared.
                    if (questSolvedSound != null) {
                        questSolvedSound.stop();
                        questSolvedSound.release();
                        questSolvedSound = null;
                    }
                }
            });
            // Unlike the message sound, this sound always takes the volume stored in the settings.
            setVolume(questSolvedSound, SettingsPreference.getSoundVolume());
        }
    }

    private static void startQuestSolvedSound() {
        if (questSolvedSound != null) {
            questSolvedSound.start();
        }
    }

    private static void createQuestFinalFail(final Context context) {
        if (questFinalFail == null) {
            questFinalFail = MediaPlayer.create(context.getApplicationContext(), R.raw.final_fail);
            questFinalFail.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (questFinalFail != null) {
                        questFinalFail.stop();
                        questFinalFail.release();
                        questFinalFail = null;
                    }
                }
            });
            setVolume(questFinalFail, SettingsPreference.getSoundVolume());
        }
    }

    private static void startQuestFinalFail() {
        if (questFinalFail != null) {
            questFinalFail.start();
        }
    }

    private static void createQuestTryAgainSound(final Context context) {
        if (questTryAgainSound == null) {

            questTryAgainSound = MediaPlayer.create(context.getApplicationContext(), R.raw.try_again);
            questTryAgainSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (questTryAgainSound != null) {
                        questTryAgainSound.stop();
                        questTryAgainSound.release();
                        questTryAgainSound = null;
                    }
                }
            });
            setVolume(questTryAgainSound, SettingsPreference.getSoundVolume());
        }
    }

    private static void startQuestTryAgainSound() {
        if (questTryAgainSound != null) {
            questTryAgainSound.start();
        }
    }

    private static void createMessageSound(final Context context, int volume) {
        if (messageSound == null) {
            messageSound = MediaPlayer.create(context.getApplicationContext(), R.raw.message);
            messageSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (messageSound != null) {
                        messageSound.stop();
                        messageSound.release();
                        messageSound = null;
                    }
                }
            });
            // Uses the volume passed in by the caller, which is the settings volume when the
            // one-argument overload is used.
            setVolume(messageSound, volume);
        }
    }

    private static void startMessageSound() {
        if (messageSound != null) {
            messageSound.start();
        }
    }

    private static void setVolume(MediaPlayer mediaPlayer, int volume) {
        // Maps the 0..100 setting onto a logarithmic gain, so 0 gives 1 - log(100)/log(100) = 0
        // and 50 gives about 0.15; 100 would take log(0), so it is given full volume, 1.
        float actualVolume = volume >= MAX_VOLUME ? 1f : (float) (1 - (Math.log(MAX_VOLUME - volume) / Math.log(MAX_VOLUME)));
        // Both stereo channels get the same gain.
        mediaPlayer.setVolume(actualVolume, actualVolume);
    }
}
