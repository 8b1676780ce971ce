// Stand-in for MPAndroidChart's Transformer (not served): maps chart values to pixels. With no
// drawn chart, values are left as they are.
package com.github.mikephil.charting.utils;

public class Transformer {

    public void pointValuesToPixel(float[] pts) {
    }
}
