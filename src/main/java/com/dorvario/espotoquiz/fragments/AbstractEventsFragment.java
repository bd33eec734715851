/*
 * Adds nothing to AbstractFragment beyond its own log tag; subclasses still supply
 * getFragmentLayoutId.
 */
package com.dorvario.espotoquiz.fragments;

public abstract class AbstractEventsFragment extends AbstractFragment {
    private static final String LOG_TAG = AbstractEventsFragment.class.getSimpleName();

}
