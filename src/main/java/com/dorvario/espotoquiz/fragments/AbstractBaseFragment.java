/*
 * Base fragment that logs every lifecycle callback under the concrete subclass's simple name, then
 * calls the Fragment implementation. onCreateView is the exception: it only logs and hands back
 * the container it was given, so subclasses must build their own view after calling it.
 * unbindDrawables recursively strips drawables, click listeners and child views from a view tree.
 * getDorvarioQuizzie looks up a quizzie in the shared QuizListPreference singleton.
 */
package com.dorvario.espotoquiz.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dorvario.espotoquiz.model.DorvarioQuizzie;
import com.dorvario.espotoquiz.preferences.QuizListPreference;

/**
 * Fragment is the base fragment that implements all methods of the lifecycle for all fragments
 * that will be used in this app. They are overloaded to log the actions from each fragment.
 * onCreateView() only logs and returns the given container, so please trigger
 * super.onCreateView(inflater, container, savedInstanceState) in the first line of your class.
 *
 */
public abstract class AbstractBaseFragment extends Fragment {
    /**
     * One tag is shared by all subclasses; each message carries the runtime class name to tell
     * them apart.
     */
    private static final String LOG_TAG = AbstractBaseFragment.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " onCreateView");
        // Returns the parent container rather than a new view. AbstractFragment calls this and
        // then returns its own inflated layout instead.
        return container;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " onPause");
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " onAttach");
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " onDetach");
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " onActivityResult");
        // Logs the request code, result code and Intent, separated by tabs; a null data prints as
        // "null".
        Log.d(LOG_TAG, "Fragment " + this.getClass().getSimpleName() + " \t" + requestCode +
                " \t" + resultCode + " \t" + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Method to unbind drawables in context of unloading a fragment view
     *
     * @param view the view the drawable should be unbind from
     */
    protected void unbindDrawables(View view) {
        // Any Error or Exception raised during teardown is caught and logged rather than thrown to
        // the caller.
        try {
            // A null view is left alone.
            if (null != view) {
                if (view.getBackground() != null) {
                    // Clearing the callback drops the drawable's reference back to this view.
                    view.getBackground().setCallback(null);
                }
                // AdapterView refuses setOnClickListener with a runtime exception, so it is
                // skipped here.
                if (!(view instanceof AdapterView)) {
                    view.setOnClickListener(null);
                }
                if (view instanceof ImageView) {
                    if (((ImageView) view).getDrawable() != null) {
                        ((ImageView) view).getDrawable().setCallback(null);
                    }
                    ((ImageView) view).setImageDrawable(null);
                    // Devices older than Jelly Bean only offer the deprecated
                    // setBackgroundDrawable; newer ones use setBackground.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackgroundDrawable(null);
                    } else {
                        view.setBackground(null);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(null);
                    }
                    // Resource id 0 clears the background and image resources, and the drawing
                    // cache is then released.
                    view.setBackgroundResource(0);
                    ((ImageView) view).setImageBitmap(null);
                    ((ImageView) view).setImageResource(0);
                    view.destroyDrawingCache();
                }
                if (view instanceof ViewGroup) {
                    // Recurses depth-first into every child before removeAllViewsInLayout detaches
                    // them, so the whole subtree is stripped.
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        unbindDrawables(((ViewGroup) view).getChildAt(i));
                    }
                    ((ViewGroup) view).removeAllViewsInLayout();
                }
            }
        } catch (Error | Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    protected DorvarioQuizzie getDorvarioQuizzie(final int quizzieId) {
        // Delegates the lookup to the QuizListPreference singleton; the result for an unknown id
        // depends on that class.
        return QuizListPreference.INSTANCE.getQuizzie(quizzieId);
    }
}
