// Stand-in for MPAndroidChart: turns a chart value into the text drawn as its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
