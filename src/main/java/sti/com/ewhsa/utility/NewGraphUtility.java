/*
 * Sets up an MPAndroidChart BarChart as a stacked bar graph with white text, a whole-number left
 * axis starting at zero, category labels along the bottom and a legend at the top right. All bars
 * belong to one data set whose stack segments take their colours and legend names from the arrays
 * passed in. The view shows at most six bars at once and starts scrolled to the left edge.
 * ColoredLabelXAxisRenderer is a separate x axis renderer that draws each bottom label in its own
 * colour, looked up by the label's x value.
 */
package sti.com.ewhsa.utility;

import android.graphics.Canvas;
import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewGraphUtility {
    private static final Integer NUMBER_OF_BARS_ON_SCREEN = 6;

    public static void generateStackedBarGraph(BarChart chart, List<BarEntry> barEntryList, String[] xLabelsList, int[] stackColors, String[] stackLabels, String stackGroupLabel) {
        chart.getDescription().setEnabled(false);

        chart.setMaxVisibleValueCount(40);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        chart.setHighlightFullBarEnabled(false);

        chart.setExtraBottomOffset(16.f);

        YAxis leftAxis = chart.getAxisLeft();

        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        leftAxis.setTextSize(16.f);
        leftAxis.setGranularity(1.f);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }
        });

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        final XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1.f);

        // With the constant at 6 the middle branch is the one taken, so labels are drawn at size
        // 9.
        if (NUMBER_OF_BARS_ON_SCREEN <= 4) {
            xAxis.setTextSize(14f);
        } else if (NUMBER_OF_BARS_ON_SCREEN <= 6) {
            xAxis.setTextSize(9f);
        } else {
            xAxis.setTextSize(4f);
        }

        xAxis.setTextColor(Color.WHITE);

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Each x value is cast to an int and used as an index, so bar entries must use x =
                // 0 to length - 1 of xLabelsList; a value outside that range throws
                // ArrayIndexOutOfBoundsException.
                return xLabelsList[(int)value];
            }
        });

        Legend legend = chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);

        // Five or more stack names get smaller text and word wrapping so the horizontal legend can
        // break across lines.
        if (stackLabels.length <= 4) {
            legend.setFormSize(8f);
            legend.setFormToTextSpace(4f);
            legend.setXEntrySpace(6f);
            legend.setTextSize(14f);
        } else {
            legend.setFormSize(8f);
            legend.setFormToTextSpace(4f);
            legend.setXEntrySpace(6f);
            legend.setTextSize(12f);
            legend.setWordWrapEnabled(true);
        }
        legend.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
        legend.setDrawInside(false);
        legend.setTextColor(Color.WHITE);

        // When the chart already holds data, only the entries of its first data set are swapped
        // and the chart is told to recompute; the colours, stack labels and group label passed in
        // are not applied on this path.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            BarDataSet dataSet = (BarDataSet) chart.getData().getDataSetByIndex(0);
            dataSet.setValues(barEntryList);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            BarDataSet dataSet = new BarDataSet(barEntryList, stackGroupLabel);
            dataSet.setDrawIcons(false);
            dataSet.setColors(stackColors);
            dataSet.setStackLabels(stackLabels);

            List<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            BarData data = new BarData(dataSets);
            data.setDrawValues(false);

            chart.setData(data);
        }

        // Runs after the data is in place so the limit is taken against the loaded x range; moving
        // to x = -1 then shows the first bar, and fit bars pads both ends by half a bar width so
        // the outer bars are not cut off.
        chart.setVisibleXRangeMaximum(NUMBER_OF_BARS_ON_SCREEN);
        chart.moveViewToX(-1);
        chart.setFitBars(true);
        chart.invalidate();
    }

    public static class ColoredLabelXAxisRenderer extends XAxisRenderer {
        /**
         * Colours indexed by x value; empty by default, in which case every label uses the axis
         * text colour.
         */
        List<Integer> labelColors = Collections.emptyList();

        public ColoredLabelXAxisRenderer(
                ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        public ColoredLabelXAxisRenderer(
                ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, List<Integer> labelColors) {
            super(viewPortHandler, xAxis, trans);
            this.labelColors = labelColors;
        }

        @Override
        protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
            final float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();
            boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();

            // The array holds x, y pairs because pointValuesToPixel transforms pairs in place;
            // only the x slots are filled, and after the transform they hold pixel positions.
            float[] entries = new float[mXAxis.mEntryCount * 2];
            for (int i = 0; i < entries.length; i += 2) {
                // only fill x values
                if (centeringEnabled) {
                    entries[i] = mXAxis.mCenteredEntries[i / 2];
                } else {
                    entries[i] = mXAxis.mEntries[i / 2];
                }
            }

            mTrans.pointValuesToPixel(entries);

            for (int i = 0; i < entries.length; i += 2) {
                float x = entries[i];
                if (mViewPortHandler.isInBoundsX(x)) {
                    // Text and colour both come from the raw entry value, even when drawing at
                    // centered positions; an entry at 2.0 takes labelColors index 2.
                    String label = mXAxis.getValueFormatter().getFormattedValue(mXAxis.mEntries[i / 2], mXAxis);
                    int color = getColorForXValue((int) mXAxis.mEntries[i / 2]);
                    mAxisLabelPaint.setColor(color);
                    if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                        // avoid clipping of the last
                        if (i / 2 == mXAxis.mEntryCount - 1 && mXAxis.mEntryCount > 1) {
                            float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                            if (width > mViewPortHandler.offsetRight() * 2
                                    && x + width > mViewPortHandler.getChartWidth())
                                x -= width / 2;
                        } else if (i == 0) { // avoid clipping of the first
                            float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                            x += width / 2;
                        }
                    }
                    drawLabel(c, label, x, pos, anchor, labelRotationAngleDegrees);
                }
            }
        }

        private int getColorForXValue(int xValueIndex) {
            // Negative indexes and indexes past the end of labelColors both use the axis text
            // colour, so the list may be shorter than the number of labels.
            if (xValueIndex >= labelColors.size()) {
                return mXAxis.getTextColor();
            }
            if (xValueIndex < 0) {
                return mXAxis.getTextColor();
            }
            return labelColors.get(xValueIndex);
        }
    }
}
