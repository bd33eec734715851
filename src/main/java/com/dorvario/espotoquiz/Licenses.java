/*
 * Shows the bundled licenses page in the shared web view layout and does no link handling of its
 * own.
 */
package com.dorvario.espotoquiz;

public class Licenses extends BaseWebviewFragment {
    private static final String LOG_TAG = Licenses.class.getSimpleName();

    @Override
    protected String getWebViewContent() {
        return getString(R.string.licenses_file_name);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_webview;
    }
}
