package com.dorvario.espotoquiz.views;

import android.content.Context;

/**
 * The grid layout manager of the app's lists (quest list, multiple choice and voting answers).
 */
public class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager {

    /**
     * Passes both on unchanged; spanCount is the number of columns in a vertical list.
     */
    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
