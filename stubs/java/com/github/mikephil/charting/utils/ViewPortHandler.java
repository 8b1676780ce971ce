// Stand-in for MPAndroidChart's ViewPortHandler (not served): the chart's drawing area, which is
// empty here since nothing is drawn.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    public boolean isInBoundsX(float x) {
        return true;
    }

    public float offsetRight() {
        return 0f;
    }

    public float getChartWidth() {
        return 0f;
    }
}
