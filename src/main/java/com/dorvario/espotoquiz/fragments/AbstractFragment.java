package com.dorvario.espotoquiz.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;

import java.util.ArrayList;

/**
 * Base fragment which inflates the layout given by getFragmentLayoutId, hides the soft
 * keyboard on pause and keeps a reference to the activity as OnFragmentInteractionListener.
 *
 */
public abstract class AbstractFragment extends AbstractBaseFragment {

    private static final String LOG_TAG = AbstractFragment.class.getSimpleName();

    //Listener to interact with the activity
    protected OnFragmentInteractionListener mListener;
    /**
     * Root view of the inflated layout; it stays null when inflation fails.
     */
    protected View layout;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // attachToRoot is false because the fragment manager adds the view to the container
            // itself.
            layout = inflater.inflate(getFragmentLayoutId(), container, false);
        } catch (final Resources.NotFoundException fnfe) {
            // A missing layout is only logged, so onCreateView returns null and the fragment shows
            // no view.
            Log.e(LOG_TAG, "Did you forget to override abstract method getFragmentLayoutId?", fnfe);
        }
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard so it does not stay open over the next screen.
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputManager && null != getView()) {
                inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        } catch (final NullPointerException npe) {
            Log.e(LOG_TAG, "", npe);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnFragmentInteractionListener; otherwise attaching fails
            // with a clearer ClassCastException.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from holding its old activity.
        mListener = null;
    }

    /**
     * Returns the id of the layout which is inflated in onCreateView.
     *
     * @return the individual layout id
     */
    protected abstract int getFragmentLayoutId();

    /**
     * Interface to get and trigger methods inside the activity. It needs to be
     * implemented by the activity as well. Otherwise a runtime error will occur
     * when the app tries to cast the context in the methods.
     */
    public interface OnFragmentInteractionListener {

        /**
         * Every method here is implemented by the host activity, which the cast in onAttach
         * requires.
         */
        void onQuizzieSelected(final int quizzieId);

        void onShowImageDetails(final ArrayList<String> urls, final int position);

        void onFragmentInteraction(final FragmentInteractionEnum interaction);

        void onStatisticSelected(final int teamId);

        void onAddChatRoom(final String title, final Integer[] teamIds);

        void onButtonEditThisChatRoom(final String chatToken);

        void onEditChatRoom(final boolean leave, final String chatToken, final Integer[] teamIds, final String title);

        void onSingleStatisticSelected(final int quizzieId);

        void onAddNotification(final String title);
    }
}
