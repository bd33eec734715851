package com.dorvario.espotoquiz.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.dorvario.espotoquiz.system.Util;

/**
 * Seek bar whose progress is a time in milliseconds, e.g. the remaining answer time. Every
 * change of the progress, also one set by code, is written as readable time into the TextView
 * given with setTextView; the caller decides when that view is visible.
 */
public class SeekBarWithText extends AppCompatSeekBar {

    /**
     * Set only in setTextView, which also sets the only listener that calls showTime.
     */
    private TextView textView;

    public SeekBarWithText(Context context) {
        super(context);
    }

    public SeekBarWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the current progress at once and every later one. Replaces any
     * OnSeekBarChangeListener set before.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
        showTime(getProgress());

        // SeekBar holds one such listener, so this takes its slot.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so progress set by code is shown as well.
                showTime(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * As an int the progress reaches at most about 24.8 days (2147483647 ms).
     */
    private void showTime(int millis) {
        // e.g. 45000 gives "45 seconds"
        textView.setText(Util.getReadableTimeText(getContext(), millis));
    }
}
