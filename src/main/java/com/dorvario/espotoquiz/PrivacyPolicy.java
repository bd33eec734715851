/*
 * Shows the privacy policy in the shared web view layout. A link equal to the imprint file name
 * asks the listener to switch to the imprint, and mailto links open an email app chooser.
 */
package com.dorvario.espotoquiz;

import android.content.Intent;
import android.net.Uri;

import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;

public class PrivacyPolicy extends BaseWebviewFragment {
    private static final String LOG_TAG = PrivacyPolicy.class.getSimpleName();

    @Override
    protected String getWebViewContent() {
        return getString(R.string.privacy_policy_file_name);
    }

    @Override
    public boolean onLinkClicked(String url) {
        if (url != null) {
            if (url.equals(getString(R.string.imprint_file_name))) {
                if (mListener != null) {
                    mListener.onFragmentInteraction(FragmentInteractionEnum.GO_TO_IMPRINT);
                }
                return true;
            } else if (url.startsWith("mailto:")) {
                // Logic for startActivity() and an implicit Intent
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));

                // The whole mailto URI, prefix included, goes into EXTRA_EMAIL, and the chooser
                // gets an empty title.
                intent.putExtra(Intent.EXTRA_EMAIL, url);

                startActivity(Intent.createChooser(intent, ""));
                return true;
            }
        }
        // Null and any other link return false, meaning the link was not handled here.
        return false;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_webview;
    }

}
