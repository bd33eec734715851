// Stand-in for MPAndroidChart: value axis; spaceTop is the room (percent) above the largest value.
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean enabled = true;
    private float spaceTop = 10f;
    private float textSize = 10f;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getTextSize() {
        return textSize;
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }
}
