package com.dorvario.espotoquiz;

import android.os.Bundle;

/**
 * Base of the main screen: sets its layout, which holds the drawer, the toolbar, the
 * fragment_container, the branding background and footer and the demo brand. The subclasses look
 * these views up in their own onCreate, so the layout must be set before this method returns.
 */
public abstract class AbstractMainContentViewActivity extends AbstractBackgroundActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super first, so the layout is inflated with the language AbstractBaseActivity selects.
        super.onCreate(savedInstanceState);
        // A later setContentView in a subclass would replace this layout and its shared views.
        setContentView(R.layout.activity_main);
    }
}
