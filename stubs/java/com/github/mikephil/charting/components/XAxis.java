// Stand-in for MPAndroidChart's XAxis (not served): the x axis; only its label formatter and
// text style are kept.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }

    public float getLabelRotationAngle() {
        return 0f;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return false;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return false;
    }
}
