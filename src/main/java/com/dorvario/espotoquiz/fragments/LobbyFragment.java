/*
 * Shows the lobby screen; the only behaviour of its own is supplying fragment_lobby as the layout
 * id and returning the layout field after the superclass's onCreateView.
 */
package com.dorvario.espotoquiz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvario.espotoquiz.R;

public class LobbyFragment extends AbstractFragment {

    /**
     * Android recreates fragments through this public no-argument constructor.
     */
    public LobbyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return layout;
    }


    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_lobby;
    }

}
