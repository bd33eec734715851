/*
 * Toggles the activity's footer image: it is visible only while the INFO fragment is shown and
 * gone for every other fragment.
 */
package com.dorvario.espotoquiz.system;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.enums.FragmentEnum;

public class BrandingUtil {
    private static final String LOG_TAG = BrandingUtil.class.getSimpleName();

    public static void checkCurrentLayout(Activity activity, FragmentEnum visibleFragment) {
        ImageView footer = activity.findViewById(R.id.footer);

        // Layouts without a footer view are left untouched.
        if (footer != null) {
            if (visibleFragment.equals(FragmentEnum.INFO)) {
                footer.setVisibility(View.VISIBLE);
            } else {
                footer.setVisibility(View.GONE);
            }
        }
    }

}
