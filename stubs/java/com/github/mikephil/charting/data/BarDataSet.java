// Stand-in for MPAndroidChart's BarDataSet (not served): keeps the bars, their label, the stack
// colours and the stack labels.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final String label;
    private List<BarEntry> values;
    private int[] colors = new int[]{};
    private String[] stackLabels = new String[]{};

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setValues(List<BarEntry> values) {
        this.values = values;
    }

    public List<BarEntry> getValues() {
        return values;
    }

    /**
     * The flag is ignored here, while MPAndroidChart keeps it to decide whether entry icons are
     * drawn.
     */
    public void setDrawIcons(boolean enabled) {
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public int[] getColors() {
        return colors;
    }

    public void setStackLabels(String[] labels) {
        stackLabels = labels;
    }

    public String[] getStackLabels() {
        return stackLabels;
    }
}
