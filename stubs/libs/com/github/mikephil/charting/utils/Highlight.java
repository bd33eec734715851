// Stand-in for MPAndroidChart: type of a highlighted value; the stand-in charts draw no highlights.
package com.github.mikephil.charting.utils;

public final class Highlight {
    /**
     * Unlike the library's Highlight, this cannot be constructed.
     */
    private Highlight() {
    }
}
