/*
 * Applies the event's branding to the activity's background and footer image views, then runs an
 * optional callback. doWork decides once whether the event is branded. If it is not, both views
 * get the drawables passed to the constructor. Otherwise each view loads its PNG from the branding
 * folder in private storage and falls back to the constructor drawable when the file is missing. A
 * view absent from the window is skipped.
 */
package com.dorvario.espotoquiz.controller;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.espotoquiz.AbstractBackgroundActivity;
import com.dorvario.espotoquiz.Constants;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.preferences.EventPreference;

public class UpdateBrandingController extends AbstractUseCaseController {
    private final static String LOG_TAG = UpdateBrandingController.class.getSimpleName();

    /**
     * Set in doWork before both setters read it; true when the event preference reports no
     * branding.
     */
    private boolean use_default_branding;
    private static final int background_id = R.id.main_background;
    private int background_drawable_id;
    private static final int footer = R.id.footer;
    private int footer_drawable_id;

    /**
     * Built in doWork and joined directly with the file names, so setBackground and setFooter must
     * run after it is set.
     */
    private String root_path;
    private AbstractBackgroundActivity activity;
    private Callback mCallback;

    public UpdateBrandingController(AbstractBackgroundActivity activity, int background_drawable_id, int footer_drawable_id, Callback callback) {
        super(activity);
        this.activity = activity;
        this.background_drawable_id = background_drawable_id;
        this.footer_drawable_id = footer_drawable_id;
        this.mCallback = callback;
    }

    @Override
    protected void doWork() {

        // Both values are recomputed on every run, so a branding change takes effect the next time
        // execute is called.
        root_path = UtilStorage.getPrivateDir() + Constants.PATH_BRANDING;
        use_default_branding = !EventPreference.INSTANCE.isEventBranded(getContext());

        setBackground();
        setFooter();

        // The callback runs even when a view was missing or an image failed to load.
        if (mCallback!=null) {
            mCallback.call();
        }
    }

    private void setBackground() {

        ImageView background = activity.getWindow().getDecorView().findViewById(background_id);
        // Not every layout has this view; returning early lets activities without it still use the
        // controller.
        if (background == null){
            return;
        }

        if (use_default_branding) {
            background.setImageDrawable(ContextCompat.getDrawable(getContext(), background_drawable_id));
        } else {
            try {
                if (UtilStorage.checkIfFileExists(root_path, "branding_background.png")) {
                    background.setImageDrawable(BitmapDrawable.createFromPath(root_path + "branding_background.png"));
                } else {
                    background.setImageDrawable(ContextCompat.getDrawable(getContext(), background_drawable_id));
                }
            } catch (OutOfMemoryError er) {
                Log.e(LOG_TAG, "", er);
            }
        }
    }

    private void setFooter() {
        // Same steps as setBackground, using the footer file name and footer fallback drawable.
        ImageView footer = activity.getWindow().getDecorView().findViewById(UpdateBrandingController.footer);

        if (footer == null){
            return;
        }

        if (use_default_branding) {
            footer.setImageDrawable(ContextCompat.getDrawable(getContext(), footer_drawable_id));
        } else {
            try {
                if (UtilStorage.checkIfFileExists(root_path, "branding_footer_logo.png")) {
                    footer.setImageDrawable(BitmapDrawable.createFromPath(root_path + "branding_footer_logo.png"));
                } else {
                    footer.setImageDrawable(ContextCompat.getDrawable(getContext(), footer_drawable_id));
                }
            } catch (OutOfMemoryError er) {
                Log.e(LOG_TAG, "", er);
            }
        }
    }
}
