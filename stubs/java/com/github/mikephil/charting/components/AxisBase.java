// Stand-in for MPAndroidChart's AxisBase (not served): keeps an axis' label formatter. The
// entry arrays are where a renderer finds the label positions; this stand-in computes none.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase extends ComponentBase {
    public float[] mEntries = new float[]{};
    public float[] mCenteredEntries = new float[]{};
    public int mEntryCount;

    private ValueFormatter valueFormatter = new ValueFormatter();

    public void setGranularity(float granularity) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
