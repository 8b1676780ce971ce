/*
 * Shows the results for one survey question, as a bar chart and a table. createSummaryFragment
 * stores a JSON array of summaries and the id of a container in the arguments. onViewCreated
 * empties that container, parses the JSON into summaryList, shows the first entry's question, and
 * then calls generateBarGraph to fill the layout's graph and table. A slider question charts the
 * user's value against the average; any other question gets one bar per choice. getMaxYForPercent
 * picks the y-axis ceiling from the plotted values.
 */
package sti.com.ewhsa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.belronia.smokesense.model.SmokeSmartsSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sti.com.ewhsa.R;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.utility.Utility;

public class SummaryFragment extends Fragment {
    private static final String SUMMARY_ARGUMENT_NAME = "summary";
    private static final String QUESTION_CONTAINER_ID = "questionContainerID";

    /**
     * Holds the parsed summaries; every method reads entry 0 to decide the question type, so the
     * list must not be empty once parsed.
     */
    private List<SmokeSmartsSummary> summaryList = Lists.newArrayList();

    public static SummaryFragment createSummaryFragment(String summary, int questionContainerID) {
        SummaryFragment summaryFragment = new SummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SUMMARY_ARGUMENT_NAME, summary);
        bundle.putInt(QUESTION_CONTAINER_ID, questionContainerID);
        summaryFragment.setArguments(bundle);
        return  summaryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getArguments() is only filled when the fragment was built through createSummaryFragment;
        // a plain constructor leaves it null and this line throws.
        int questionContainerID = getArguments().getInt(QUESTION_CONTAINER_ID);
        // The lookup goes through the whole window root, because the question container lies
        // outside this fragment's own layout; clearing it replaces the question with the summary.
        LinearLayout questionContainer = view.getRootView().findViewById(questionContainerID);
        questionContainer.removeAllViews();

        LinearLayout summaryContainer = view.getRootView().findViewById(R.id.summary_container);
        TableLayout table = view.getRootView().findViewById(R.id.summary_table);
        table.setGravity(Gravity.CENTER_HORIZONTAL);

        GraphView graph = new GraphView(questionContainer.getContext());
        graph.setId(Utility.generateViewId());

        // Cleared first, so a recreated view does not append the entries again.
        summaryList.clear();
        // The anonymous TypeToken keeps the generic element type, so Gson builds
        // SmokeSmartsSummary objects instead of generic maps.
        summaryList.addAll(APIService.gson.<List<SmokeSmartsSummary>>fromJson(
                getArguments().getString(SUMMARY_ARGUMENT_NAME),
                new TypeToken<ArrayList<SmokeSmartsSummary>>(){}.getType())
        );


        TextView questionTV = view.getRootView().findViewById(R.id.summary_question);
        // get(0) throws on an empty JSON array, so the caller must send at least one entry.
        questionTV.setText(summaryList.get(0).getQuestion());

        GraphView mGraph = view.getRootView().findViewById(R.id.graph);

        generateBarGraph(mGraph, summaryContainer.getContext(), table);
    }

    private void stylizeTableRow(TableRow row) {
        row.setPadding(
                (int)getResources().getDimension(R.dimen.summary_table_row_padding_left_right_dp),
                (int)getResources().getDimension(R.dimen.summary_table_row_padding_top_bottom_dp),
                (int)getResources().getDimension(R.dimen.summary_table_row_padding_left_right_dp),
                (int)getResources().getDimension(R.dimen.summary_table_row_padding_top_bottom_dp));
    }

    private void generateBarGraph(GraphView mGraph, Context context, TableLayout table) {
        ArrayList<DataPoint> barDataPoints = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        SmokeSmartsSummary firstSummary = summaryList.get(0);
        // Slider mode plots seven points at x = 0..6, and only x = 2 (user) and x = 4 (average)
        // can be nonzero. The zero bars pad both sides so that the two real bars sit centred with
        // a gap between them. The labels list is built in the same order, so that each label lines
        // up with its point.
        if (firstSummary.isSlider()) {
            barDataPoints.add(new DataPoint(0, 0));
            barDataPoints.add(new DataPoint(1, 0));

            // Stays 0 when the response is null or cannot be parsed as a number, so the chart and
            // the table then show 0.
            Double yourAnswer = 0d;
            if (firstSummary.getUserResponse() != null) {
                try {
                    yourAnswer = Double.parseDouble(firstSummary.getUserResponse());
                } catch (Exception e) {
                    // Nothing needed
                }
            }

            barDataPoints.add(new DataPoint(2, yourAnswer));
            barDataPoints.add(new DataPoint(3, 0));
            // The bar uses the truncated intValue of the average, while the table below prints the
            // value's own string form, so the two can differ for a fractional average.
            barDataPoints.add(new DataPoint(4, firstSummary.getAveragePercent().intValue()));
            barDataPoints.add(new DataPoint(5, 0));
            barDataPoints.add(new DataPoint(6, 0));

            labels.add("");
            labels.add("");
            labels.add(getString(R.string.smoke_smarts_you));
            labels.add("");
            labels.add(getString(R.string.avg_answer));
            labels.add("");
            labels.add("");

            TableRow tableRow = new TableRow(context);
            stylizeTableRow(tableRow);
            // This one params object is shared by both slider rows.
            TableRow.LayoutParams p = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
            tableRow.setLayoutParams(p);

            TextView answerLabel = new TextView(context);
            answerLabel.setText(R.string.your_answer);
            answerLabel.setTextAppearance(context, R.style.smoke_smarts_summary_label);


            TextView yourAnswerText = new TextView(context);
            // Truncates toward zero, so a response of 37.9 is shown as "37%".
            String percent = String.valueOf(yourAnswer.intValue()).concat("%");
            yourAnswerText.setText(percent);
            yourAnswerText.setTextAppearance(context, R.style.smoke_smarts_summary_value);

            tableRow.addView(answerLabel);
            tableRow.addView(yourAnswerText);
            table.addView(tableRow);

            TableRow averageTableRow = new TableRow(context);
            stylizeTableRow(averageTableRow);
            averageTableRow.setLayoutParams(p);
            TextView avgAnswerLabel = new TextView(context);
            avgAnswerLabel.setText(R.string.avg_answer);
            avgAnswerLabel.setTextAppearance(context, R.style.smoke_smarts_summary_label);

            TextView avgAnswerText = new TextView(context);
            String avgPercent = String.valueOf(firstSummary.getAveragePercent()).concat("%");
            avgAnswerText.setText(avgPercent);
            avgAnswerText.setTextAppearance(context, R.style.smoke_smarts_summary_value);

            averageTableRow.addView(avgAnswerLabel);
            averageTableRow.addView(avgAnswerText);
            table.addView(averageTableRow);
        }
        else {
            // First datapoint is invisible to help center the bars
            barDataPoints.add(new DataPoint(0, 0));
            labels.add("");

            int index = 1;
            for (SmokeSmartsSummary sum: summaryList) {
                barDataPoints.add(new DataPoint(index, sum.getAveragePercent().intValue()));

                labels.add(Integer.toString(index));

                TableRow tableRow = new TableRow(context);
                stylizeTableRow(tableRow);

                TableRow.LayoutParams p = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                tableRow.setLayoutParams(p);

                TextView answerLabel = new TextView(context);
                answerLabel.setText(String.valueOf(index++).concat(": \t").concat(sum.getChoice()));
                answerLabel.setTextAppearance(context, R.style.smoke_smarts_summary_label);


                TextView answerText = new TextView(context);
                String percent = String.valueOf(sum.getAveragePercent()).concat("%");
                // An asterisk marks every choice with a non-null user response; the row added
                // after the loop explains the mark.
                if (sum.getUserResponse() != null) {
                    percent = percent.concat("*");
                }

                answerText.setText(percent);
                answerText.setTextAppearance(context, R.style.smoke_smarts_summary_value);

                tableRow.addView(answerLabel);
                tableRow.addView(answerText);
                table.addView(tableRow);
            }

            TableRow tableRow = new TableRow(context);
            stylizeTableRow(tableRow);

            TableRow.LayoutParams p = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
            tableRow.setLayoutParams(p);

            TextView answerLabel = new TextView(context);
            answerLabel.setText(R.string.your_answer_indicator);
            answerLabel.setTextAppearance(context, R.style.smoke_smarts_summary_label);

            tableRow.addView(answerLabel);
            table.addView(tableRow);

            barDataPoints.add(new DataPoint(index, 0));
            labels.add("");
        }

        // The labels array has exactly one entry per data point in both modes, which
        // StaticLabelsFormatter needs to place the labels under the matching bars.
        BarGraphSeries<DataPoint> series = new BarGraphSeries<>(barDataPoints.toArray(new DataPoint[barDataPoints.size()]));
        mGraph.addSeries(series);

        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(mGraph);
        staticLabelsFormatter.setHorizontalLabels(labels.toArray(new String[labels.size()]));

        mGraph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
        // setMaxY only takes effect together with the manual-bounds flag set on the next line.
        mGraph.getViewport().setMaxY(getMaxYForPercent(barDataPoints.toArray(new DataPoint[barDataPoints.size()])));
        mGraph.getViewport().setYAxisBoundsManual(true);
        mGraph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.NONE);
        mGraph.getViewport().setDrawBorder(true);

        series.setColor(ContextCompat.getColor(getContext(), R.color.MediumOrange));
        mGraph.getGridLabelRenderer().setHorizontalLabelsColor(Utility.getColorResource(R.color.White));
        mGraph.getGridLabelRenderer().setHorizontalAxisTitleColor(Utility.getColorResource(R.color.White));
        mGraph.getGridLabelRenderer().setVerticalLabelsColor(Utility.getColorResource(R.color.White));
        mGraph.getGridLabelRenderer().setVerticalAxisTitleColor(Utility.getColorResource(R.color.White));
        mGraph.getViewport().setBorderColor(Utility.getColorResource(R.color.White));
        if (firstSummary.isSlider()) {
            mGraph.getGridLabelRenderer().setVerticalAxisTitle(getResources().getString(R.string.percent_title));
        }
        else {
            mGraph.getGridLabelRenderer().setVerticalAxisTitle(getResources().getString(R.string.percent_of_users));
        }

        series.setSpacing(3);
        series.setDataWidth(.5);
    }

    /**
     * Returns the first of 10, 25, 50 and 75 that is strictly greater than the largest y value, or
     * 100 otherwise. For example, a maximum of 25 gives 50, and a maximum of 80 gives 100. A value
     * above 100 still gives 100, so its bar is clipped.
     */
    private static Integer getMaxYForPercent (DataPoint[] dataPoints) {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one; this works
        // here because every plotted y value is zero or more.
        Double maxY = Double.MIN_VALUE;
        // Find max point value
        for(DataPoint dp : dataPoints) {
            if (dp.getY() > maxY) {
                maxY = dp.getY();
            }
        }

        // Find best fit (above max point) for max value
        List<Integer> possibleMaxes = Arrays.asList(10, 25, 50, 75);
        for (Integer i: possibleMaxes) {
            if (maxY < i) {
                return i;
            }
        }

        return 100;
    }
}
