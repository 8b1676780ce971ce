/*
 * Builds a single-series bar chart on a GraphView from parallel value and label lists. Both lists
 * are first padded with empty zero bars at the front and back. Each value becomes a bar at its
 * list index, and the labels are placed under the bars by a static label formatter. The y axis is
 * fixed from zero to a rounded ceiling chosen by getMaxYForPercent, and text, titles and border
 * are white with no grid.
 */
package sti.com.ewhsa.utility;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import sti.com.ewhsa.R;

public class GraphUtility {

    public static void generateBarGraph(GraphView barGraphView, List<Double> data, List<String> labels, String yAxisTitle, Integer leadingZeros, Integer postZeros) {
        // Padding goes into the caller's own lists, so both must be mutable and they grow on every
        // call; leading entries go in at index 0, so two leading zeros move the first real value
        // to x = 2.
        for(int i = 0; i < leadingZeros; ++i) {
            data.add(0, 0.0);
            labels.add(0, "");
        }

        for(int i = 0; i < postZeros; ++i) {
            data.add(0.0);
            labels.add("");
        }

        DataPoint[] dataPoints = new DataPoint[data.size()];

        Integer i = 0;

        // Bars sit at x = 0, 1, 2 ... in list order, which lines them up with the labels array
        // built below when data and labels have the same length.
        for(Double datum : data) {
            dataPoints[i] = new DataPoint(i, datum);
            i++;
        }

        i = 0;

        String[] horizontalLabels = new String[labels.size()];

        for(String label : labels) {
            horizontalLabels[i] = label;
            i++;
        }

        BarGraphSeries barGraphSeries = new BarGraphSeries(dataPoints);
        barGraphSeries.setSpacing(3);
        barGraphSeries.setDataWidth(0.5);
        barGraphSeries.setColor(Utility.getColorResource(R.color.MediumOrange));
        barGraphView.addSeries(barGraphSeries);

        // set manual labels to show more than just digital labels
        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(barGraphView);
        staticLabelsFormatter.setHorizontalLabels(horizontalLabels);
        barGraphView.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

        barGraphView.getViewport().setMinY(0);
        // The y range is fixed rather than autoscaled, so the top of the axis can only be 10, 25,
        // 50, 75 or 100.
        barGraphView.getViewport().setMaxY(getMaxYForPercent(dataPoints));
        barGraphView.getViewport().setYAxisBoundsManual(true);

        // COLORING
        barGraphView.getGridLabelRenderer().setHorizontalLabelsColor(Utility.getColorResource(R.color.White));
        barGraphView.getGridLabelRenderer().setHorizontalAxisTitleColor(Utility.getColorResource(R.color.White));

        barGraphView.getGridLabelRenderer().setVerticalLabelsColor(Utility.getColorResource(R.color.White));
        barGraphView.getGridLabelRenderer().setVerticalAxisTitleColor(Utility.getColorResource(R.color.White));
        barGraphView.getViewport().setBorderColor(Utility.getColorResource(R.color.White));
        barGraphView.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.NONE);


        barGraphView.getViewport().setDrawBorder(true);

        barGraphView.getGridLabelRenderer().setVerticalAxisTitle(yAxisTitle);
    }

    private static Integer getMaxYForPercent(DataPoint[] dataPoints) {
        Double maxValue = Double.MIN_VALUE;
        for(DataPoint dataPoint : dataPoints) {
            Double value = dataPoint.getY();
            if(value > maxValue)
                maxValue = value;
        }

        // The first candidate strictly above the largest value wins: a maximum of 30 gives 50,
        // while exactly 75 fails the strict test and falls through to 100; with no data or only
        // zeros the start value stays below 10, giving 10.
        List<Integer> possibleMaxValues = Arrays.asList(10, 25, 50, 75);
        for(Integer possibleMax : possibleMaxValues) {
            if(maxValue < possibleMax)
                return possibleMax;
        }

        return 100;
    }
}
