// Stand-in for MPAndroidChart's YAxis (not served): a value axis; its label formatter, text style
// and switch are kept.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public void setAxisMinimum(float min) {
    }
}
