// Stand-in for MPAndroidChart's MPPointF (not served): a label anchor point, used only as a type.
package com.github.mikephil.charting.utils;

public class MPPointF {
}
