package com.dorvario.espotoquiz.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view of the quiz image pages that allow zooming (layout quiz_image_with_zoom). It is
 * used only through the ImageView API.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Adds nothing to AppCompatImageView; the three constructors let code and layouts create it.
     */
    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
