/*
 * Shows the imprint page in the shared web view layout and intercepts two kinds of link:
 * privacy-policy links ask the host listener to switch to the privacy policy, and mailto links
 * open an email app chooser.
 */
package com.dorvario.espotoquiz;

import android.content.Intent;
import android.net.Uri;

import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;

public class Imprint extends BaseWebviewFragment {
    private static final String LOG_TAG = Imprint.class.getSimpleName();

    @Override
    protected String getWebViewContent() {
        return getString(R.string.imprint_file_name);
    }

    @Override
    public boolean onLinkClicked(String url) {
        if (url != null) {
            // Matches either the bundled privacy policy file name exactly or any URL under the
            // hosted privacy-policy prefix; the link counts as handled even when no listener is
            // attached.
            if (url.equals(getString(R.string.privacy_policy_file_name)) || url.startsWith("https://privacypolicy.quizmaker.example/privacypolicy/quiz/")) {
                if (mListener != null) {
                    mListener.onFragmentInteraction(FragmentInteractionEnum.GO_TO_PRIVACY_POLICY);
                }
                return true;
            } else if (url.startsWith("mailto:")) { // for imprint email for support
                // Logic for startActivity() and an implicit Intent
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));

                intent.putExtra(Intent.EXTRA_EMAIL, url);

                startActivity(Intent.createChooser(intent, ""));
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_webview;
    }

}
