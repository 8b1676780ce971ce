// Stand-in for MPAndroidChart's Utils (not served): the text measuring the axis renderer uses.
package com.github.mikephil.charting.utils;

import android.graphics.Paint;

public class Utils {

    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }
}
