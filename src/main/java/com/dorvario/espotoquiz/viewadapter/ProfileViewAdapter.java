/*
 * Configures the inherited person-update view adapter for the profile form, with resource name
 * prefix profile_ and a null salt view id.
 */
package com.dorvario.espotoquiz.viewadapter;

import android.view.View;

public class ProfileViewAdapter extends AbstractPersonUpdateViewAdapter<View> {
    public ProfileViewAdapter(View view) {
        super(view);
    }

    @Override
    protected String getResourceNamePrefix() {
        return "profile_";
    }

    @Override
    public Integer getSaltViewId() {
        return null;
    }
}
