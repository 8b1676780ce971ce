/*
 * Shows a weekly summary screen of community and personal smoke and action statistics. The static
 * requestNewWeeklySummaryActivity sends six asynchronous API requests and stores each response as
 * a JSON string extra on one shared Intent. It starts this activity only when the last of the six
 * successes arrives. onCreate parses those extras back into the fields, and the populate methods
 * read the fields to fill text views and two stacked bar charts. The extra keys written by the
 * request method must match the ones read in onCreate, and the fields must be filled before any
 * populate method runs.
 */
package sti.com.ewhsa.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ViewStub;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belronia.smokesense.model.SystemStatsActionStats;
import com.belronia.smokesense.model.SystemStatsActionStatsUser;
import com.belronia.smokesense.model.SystemStatsByDate;
import com.belronia.smokesense.model.SystemStatsSmokeStats;
import com.belronia.smokesense.model.SystemStatsSmokeStatsUser;
import com.belronia.smokesense.model.UserStats;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.joda.time.DateTime;

import sti.com.ewhsa.R;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.utility.NewGraphUtility;
import sti.com.ewhsa.utility.UtilitySingleton;

/**
 * Activity whose whole state arrives through Intent extras; it makes no network calls of its own
 * and expects every extra written by requestNewWeeklySummaryActivity to be present.
 */
public class WeeklySummaryActivity extends BaseActivity {

    /**
     * Intent extra keys; each is written by one success callback in
     * requestNewWeeklySummaryActivity and read once in onCreate, so renaming only one side leaves
     * onCreate with a null JSON string.
     */
    private static final String SYSTEM_STATS_ACTION_ARG = "SystemStatsActionStats";
    private static final String SYSTEM_STATS_USER_ACTION_ARG = "SystemStatsActionStatsUser";
    private static final String SYSTEM_STATS_USER_SMOKE_ARG = "SystemStatsSmokeStatsUser";
    private static final String SYSTEM_STATS_ARG = "SystemStatsByDate";
    private static final String SYSTEM_STATS_SMOKE_ARG = "SystemStatsSmokeStats";
    private static final String USER_STAT_ARG = "UserStats";

    /**
     * Must equal the number of success callbacks that count down the latch. A seventh request
     * added without raising this value would open the screen before its data arrived, and removing
     * a request without lowering it would mean the count never reaches zero.
     */
    private static final Integer PRELIMINARY_CALLS_COUNT = 6; // total number of requests fired in requestNewWeeklySummaryActivity()

    /**
     * Single-object results parsed in onCreate; the populate methods dereference them without null
     * checks.
     */
    SystemStatsByDate systemStatsByDate;
    SystemStatsActionStatsUser userActionStats;
    SystemStatsSmokeStatsUser userSmokeStats;
    UserStats userStats;

    /**
     * Start empty and are filled by addAll in onCreate; the graph methods treat the last element
     * as the newest week.
     */
    List<SystemStatsActionStats> systemActionStats = Lists.newArrayList();
    List<SystemStatsSmokeStats> systemSmokeStats = Lists.newArrayList();

    /**
     * Maximum number of bars drawn in each of the two graphs, and the fixed length of their label
     * arrays.
     */
    private static final Integer SMOKE_COUNT_BARS_TO_DISPLAY = 52;

    /**
     * Shows the loading dialog, then sends six requests that all share the same Intent and latch.
     * Each success writes its extra and counts down. The callback that brings the count to zero
     * starts the activity, dismisses the dialog and finishes activityToFinish when it is not null.
     * A failure only dismisses the dialog and does not count down, so the summary opens only when
     * all six requests succeed. The message argument is not read.
     */
    public static void requestNewWeeklySummaryActivity(Context context, String message, ProgressDialog loading, final Activity activityToFinish) {
        loading.setMessage(context.getResources().getText(R.string.loading_weekly_summary));
        loading.show();

        // hold off on switching to the summary screen until each of the calls to get the summary data come back from the server
        final CountDownLatch countDownLatch = new CountDownLatch(PRELIMINARY_CALLS_COUNT);

        // One Intent collects all six extras, so it must exist before any request is sent.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        final Intent intent = new Intent(context, WeeklySummaryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Each request sits in its own try block. A synchronous exception, for example from
        // reading the current user's id, then dismisses the dialog while the remaining requests
        // are still sent.
        try {
            APIService.systemStatsByDateFilter(DateTime.now(), UtilitySingleton.getCurrentUser().getUserId(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "systemStatsByDateFilter failed");
                    // The latch is left unchanged here; only the dialog is closed.
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "systemStatsByDateFilter succeeded");
                    // The response is parsed into the model and serialized again, so the extra
                    // holds only what the model maps. onCreate reads it back with the same Gson
                    // instance.
                    SystemStatsByDate systemStatsByDate = APIService.gson.fromJson(responseString, SystemStatsByDate.class);

                    intent.putExtra(SYSTEM_STATS_ARG, APIService.gson.toJson(systemStatsByDate));

                    countDownLatch.countDown(); // say you've received the response

                    // Every callback repeats this check because any of the six may be the last to
                    // arrive. The latch serves only as a shared counter here, and await is never
                    // called on it.
                    if (countDownLatch.getCount() == 0) { // if all responses are in, then show the summary screen
                        context.startActivity(intent);
                        loading.dismiss();
                        if (activityToFinish != null) {
                            activityToFinish.finish();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
        }

        try {
            APIService.systemStatsActionStatsFilter(new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "systemStatsActionStatsFilter failed");
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "systemStatsActionStatsFilter succeeded");

                    // List responses are stored as raw response text; onCreate parses them into
                    // typed lists with a TypeToken.
                    intent.putExtra(SYSTEM_STATS_ACTION_ARG, responseString);

                    countDownLatch.countDown(); // say you've received the response

                    if (countDownLatch.getCount() == 0) { // if all responses are in, then show the summary screen
                        context.startActivity(intent);
                        loading.dismiss();
                        if (activityToFinish != null) {
                            activityToFinish.finish();
                        }
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
        }

        try {
            APIService.systemStatsActionStatsUserFilter(UtilitySingleton.getCurrentUser().getUserId(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "systemStatsActionStatsUserFilter failed");
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "systemStatsActionStatsUserFilter succeeded");
                    // Same parse-and-reserialize step as the by-date result, keyed by
                    // SYSTEM_STATS_USER_ACTION_ARG.
                    SystemStatsActionStatsUser systemStatsActionStatsUser = APIService.gson.fromJson(responseString, SystemStatsActionStatsUser.class);

                    intent.putExtra(SYSTEM_STATS_USER_ACTION_ARG, APIService.gson.toJson(systemStatsActionStatsUser));

                    countDownLatch.countDown(); // say you've received the response

                    if (countDownLatch.getCount() == 0) { // if all responses are in, then show the summary screen
                        context.startActivity(intent);
                        loading.dismiss();
                        if (activityToFinish != null) {
                            activityToFinish.finish();
                        }
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
        }

        try {
            APIService.systemStatsSmokeStatsFilter(new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "systemStatsSmokeStatsFilter failed");
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "systemStatsSmokeStatsFilter succeeded");

                    intent.putExtra(SYSTEM_STATS_SMOKE_ARG, responseString);

                    countDownLatch.countDown(); // say you've received the response

                    if (countDownLatch.getCount() == 0) { // if all responses are in, then show the summary screen
                        context.startActivity(intent);
                        loading.dismiss();
                        if (activityToFinish != null) {
                            activityToFinish.finish();
                        }
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
        }

        try {
            APIService.systemStatsSmokeStatsUserFilter(UtilitySingleton.getCurrentUser().getUserId(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "systemStatsSmokeStatsUserFilter failed");
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "systemStatsSmokeStatsUserFilter succeeded");
                    SystemStatsSmokeStatsUser systemStatsSmokeStatsUser = APIService.gson.fromJson(responseString, SystemStatsSmokeStatsUser.class);

                    intent.putExtra(SYSTEM_STATS_USER_SMOKE_ARG, APIService.gson.toJson(systemStatsSmokeStatsUser));

                    countDownLatch.countDown(); // say you've received the response

                    if (countDownLatch.getCount() == 0) { // if all responses are in, then show the summary screen
                        context.startActivity(intent);
                        loading.dismiss();
                        if (activityToFinish != null) {
                            activityToFinish.finish();
                        }
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
        }

        try {
            // Unlike the other per-user requests, this one passes only the current time and no
            // user id.
            APIService.userStatsFilter(DateTime.now(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "userStatsFilter failed");
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "userStatsFilter succeeded");

                    UserStats userStats = APIService.gson.fromJson(responseString, UserStats.class);

                    intent.putExtra(USER_STAT_ARG, APIService.gson.toJson(userStats));

                    countDownLatch.countDown(); // say you've received the response

                    if (countDownLatch.getCount() == 0) { // if all responses are in, then show the summary screen
                        context.startActivity(intent);
                        loading.dismiss();
                        if (activityToFinish != null) {
                            activityToFinish.finish();
                        }
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            loading.dismiss();
        }
    }

    /**
     * Order matters here. The stub must be inflated before any findViewById in the populate
     * methods, and all six fields must be parsed before the populate calls that read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stub is looked up after super.onCreate; its inflated layout supplies every view id
        // used below.
        ViewStub stub = findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.activity_weekly_summary);
        stub.inflate();

        Bundle extras = getIntent().getExtras();

        // getString returns null for a missing key and Gson returns null for null input, so addAll
        // below throws if this activity is started without the extras from
        // requestNewWeeklySummaryActivity.
        String actionStatsJson = extras.getString(SYSTEM_STATS_ACTION_ARG);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // SystemStatsActionStats objects rather than generic maps.
        Type listType = new TypeToken<ArrayList<SystemStatsActionStats>>(){}.getType();
        List<SystemStatsActionStats> actionStatsList = APIService.gson.fromJson(actionStatsJson, listType);
        systemActionStats.addAll(actionStatsList);

        String userActionStatsJson = extras.getString(SYSTEM_STATS_USER_ACTION_ARG);
        userActionStats = APIService.gson.fromJson(userActionStatsJson, SystemStatsActionStatsUser.class);

        String systemStatsByDateJson = extras.getString(SYSTEM_STATS_ARG);
        systemStatsByDate = APIService.gson.fromJson(systemStatsByDateJson, SystemStatsByDate.class);

        String smokeStatsJson = extras.getString(SYSTEM_STATS_SMOKE_ARG);
        Type smokeListType = new TypeToken<ArrayList<SystemStatsSmokeStats>>(){}.getType();
        List<SystemStatsSmokeStats> smokeStatsList = APIService.gson.fromJson(smokeStatsJson, smokeListType);
        systemSmokeStats.addAll(smokeStatsList);

        String userSmokeStatsJson = extras.getString(SYSTEM_STATS_USER_SMOKE_ARG);
        userSmokeStats = APIService.gson.fromJson(userSmokeStatsJson, SystemStatsSmokeStatsUser.class);

        String userStatsJson = extras.getString(USER_STAT_ARG);
        userStats = APIService.gson.fromJson(userStatsJson, UserStats.class);

        populateStatistics();
        populateObservations();
        populateSmokeReportsGraph();
        populateActions();
        populateActionsTakenGraph();
        populateReduceExposure();
        populateExperiencePerceptions();
        populateDataSummaries();
    }

    /**
     * Shows four system-wide counts as plain numbers; String.valueOf shows a null count as the
     * text null.
     */
    private void populateStatistics() {

        setCountText(R.id.weekly_summary_statistics_total_participants, systemStatsByDate.getAllUserCount());
        setCountText(R.id.weekly_summary_statistics_recent_observers, systemStatsByDate.getSmokeObsvCount());
        setCountText(R.id.weekly_summary_statistics_total_actions, systemStatsByDate.getTotalActionsCount());
        setCountText(R.id.weekly_summary_statistics_recent_actions, systemStatsByDate.getTwoWeeksActionCount());

    }

    /**
     * Fills the user's smoke observation counts into the [G] to [J] placeholders of a string
     * resource. replace substitutes every occurrence and leaves the text unchanged when a
     * placeholder is absent, while a null count throws on toString.
     */
    private void populateObservations() {

        // dynamically build the observation summary string for this user

        String template = getString(R.string.weekly_summary_statistics_smoke_obs_text);
        template = template.replace("[G]", userSmokeStats.getUserDenseSmokeCnt().toString());
        template = template.replace("[H]", userSmokeStats.getUserModerSmokeCnt().toString());
        template = template.replace("[I]", userSmokeStats.getUserLightSmokeCnt().toString());
        template = template.replace("[J]", userSmokeStats.getUserNoSmokeCnt().toString());

        setNormalText(R.id.weekly_summary_statistics_smoke_obs_text, template);
    }

    /**
     * Builds one stacked bar per week from at most the last 52 entries of systemSmokeStats, with
     * the newest at x position 0. With 60 weeks, startIdx is 8 and i runs from 59 down to 8,
     * giving 52 bars. With 10 weeks, startIdx stays 0, giving 10 bars and leaving labels 10 to 51
     * null. An empty list yields no entries.
     */
    private void populateSmokeReportsGraph() {

        int startIdx = 0;

        if(systemSmokeStats.size() >= SMOKE_COUNT_BARS_TO_DISPLAY)
        {
            startIdx = systemSmokeStats.size() - SMOKE_COUNT_BARS_TO_DISPLAY;
        }

        List<BarEntry> entries = new ArrayList<>();
        String[] labels = new String[SMOKE_COUNT_BARS_TO_DISPLAY];

        // colors and entryLabels match the stack values by position: none, light, moderate, dense,
        // from the first stack value to the last.
        int colors[] = {Color.WHITE, Color.LTGRAY, Color.DKGRAY, Color.BLACK};
        String entryLabels[] = {getString(R.string.weekly_summary_statistics_smoke_none), getString(R.string.weekly_summary_statistics_smoke_light),
                getString(R.string.weekly_summary_statistics_smoke_moderate), getString(R.string.weekly_summary_statistics_smoke_dense)};

        int j =0;

        // newest week first
        for(int i =systemSmokeStats.size() - 1; i >= startIdx;i--)
        {
            // val1 holds the dense count and val4 the no-smoke count; the stack array below lists
            // them in reverse so they line up with colors and entryLabels.
            float val1 = systemSmokeStats.get(i).getTotalDenseSmokeCnt().intValue();
            float val2 = systemSmokeStats.get(i).getTotalModerSmokeCnt().intValue();
            float val3 = systemSmokeStats.get(i).getTotalLightSmokeCnt().intValue();
            float val4 = systemSmokeStats.get(i).getTotalNoSmokeCnt().intValue();

            // j, not i, is the x position, so bar 0 is always the newest week whatever startIdx
            // is. With 60 weeks, index 59 lands at x 0 and index 8 at x 51.
            entries.add(new BarEntry(j, new float[]{val4, val3, val2, val1}));
            // The label index advances together with the bar index, so each x value gets its
            // week's start date in the user survey date format.
            labels[j++] = systemSmokeStats.get(i).getStartDate().toString(APIService.getFormatterForUserSurveyDate());
        }

        BarChart chart = findViewById(R.id.smoke_reports_graph);
        NewGraphUtility.generateStackedBarGraph(chart, entries, labels,
                colors, entryLabels, getString(R.string.weekly_summary_statistics_smoke_title));
    }

    /**
     * Shows a static HTML paragraph, then fills the user's six action-category counts into
     * placeholders [A] to [F] of a plain-text template.
     */
    private void populateActions() {
        String actionText = getString(R.string.weekly_summary_statistics_actions_text);
        setHtmlText(R.id.weekly_summary_statistics_actions_text, actionText);

        String actionTakenText = getString(R.string.weekly_summary_statistics_actions_taken_user_text);

        // Category A. Personal Protective equipment
        actionTakenText = actionTakenText.replace("[A]", userActionStats.getUserProtectiveGearCnt().toString());
        //Category B. Reduced outdoor exposure
        actionTakenText = actionTakenText.replace("[B]", userActionStats.getUserReduceOutdoorCnt().toString());
        //Category C. Reduction indoor exposure
        actionTakenText = actionTakenText.replace("[C]", userActionStats.getUserReduceIndoorCnt().toString());
        // Category D. Sought additional information
        actionTakenText = actionTakenText.replace("[D]", userActionStats.getUserInfoSeekCnt().toString());
        // Category E. Other.
        actionTakenText = actionTakenText.replace("[E]", userActionStats.getUserOther().toString());
        // Category F. None.
        actionTakenText = actionTakenText.replace("[F]", userActionStats.getUserNone().toString());

       setNormalText(R.id.weekly_summary_statistics_actions_taken_user_text, actionTakenText);
    }

    /**
     * Same windowing as populateSmokeReportsGraph, applied to systemActionStats with the same
     * 52-bar limit. Each bar has six segments instead of four.
     */
    private void populateActionsTakenGraph() {

        int startIdx = 0;

        if(systemActionStats.size() >= SMOKE_COUNT_BARS_TO_DISPLAY)
        {
            startIdx = systemActionStats.size() - SMOKE_COUNT_BARS_TO_DISPLAY;
        }

        List<BarEntry> entries = new ArrayList<>();
        String[] labels = new String[SMOKE_COUNT_BARS_TO_DISPLAY];

        // The six colors and six labels match the six stack values built below by position, from
        // protective gear first to none last.
        int colors[] = {Color.rgb(76,193,118), Color.rgb(203,209,140), Color.rgb(167,87,51), Color.rgb(179,132,238),
                Color.rgb(109,207,246), Color.rgb(67,63,98)};

        String entryLabels[] = {getString(R.string.weekly_summary_statistics_actions_pg), getString(R.string.weekly_summary_statistics_actions_roe),
                getString(R.string.weekly_summary_statistics_actions_rie), getString(R.string.weekly_summary_statistics_actions_si),
                getString(R.string.weekly_summary_statistics_actions_o), getString(R.string.weekly_summary_statistics_actions_n)};

        int j =0;

        // newest week first
        for(int i =systemActionStats.size() - 1; i >= startIdx;i--)
        {
            float val1 = systemActionStats.get(i).getTotalProtectiveGearCnt().intValue();
            float val2 = systemActionStats.get(i).getTotalReduceOutdoorCnt().intValue();
            float val3 = systemActionStats.get(i).getTotalReduceIndoorCnt().intValue();
            float val4 = systemActionStats.get(i).getTotalInfoSeekCnt().intValue();
            float val5 = systemActionStats.get(i).getTotalOther().intValue();
            float val6 = systemActionStats.get(i).getTotalNone().intValue();

            // Unlike the smoke graph, the values go into the stack in the order they were read.
            entries.add(new BarEntry(j, new float[]{val1, val2, val3, val4, val5 , val6}));
            labels[j++] = systemActionStats.get(i).getStartDate().toString(APIService.getFormatterForUserSurveyDate());
        }

        BarChart chart = findViewById(R.id.actios_taken_graph);
        NewGraphUtility.generateStackedBarGraph(chart, entries, labels,
                colors, entryLabels, getString(R.string.weekly_summary_statistics_actions_title));

    }

    /**
     * Fills four separate templates from systemStatsByDate. Each template gets its own [A] and
     * [B], so the same placeholder names carry different values in different strings. Values are
     * inserted with toString and are not rounded here.
     */
    private void populateReduceExposure() {

        String reduceExposureDaysText = getString(R.string.weekly_summary_statistics_reduce_exposure_days_text);
        reduceExposureDaysText = reduceExposureDaysText.replace("[A]", systemStatsByDate.getUserCountTookAction().toString());
        reduceExposureDaysText = reduceExposureDaysText.replace("[B]", systemStatsByDate.getUserCountSmokeDay().toString());
        setNormalText(R.id.weekly_summary_statistics_reduce_exposure_days_text, reduceExposureDaysText);

        String participantsPercentActionText = getString(R.string.weekly_summary_statistics_reduce_exposure_action_percent);
        participantsPercentActionText = participantsPercentActionText.replace("[A]", systemStatsByDate.getUserPctBeforeImpact().toString());
        setNormalText(R.id.weekly_summary_statistics_reduce_exposure_action_percent, participantsPercentActionText);


        String overallActionsTakenText = getString(R.string.weekly_summary_statistics_reduce_exposure_overall_actions_taken);
        overallActionsTakenText = overallActionsTakenText.replace("[A]", systemStatsByDate.getPctTookAction().toString());
        setNormalText(R.id.weekly_summary_statistics_reduce_exposure_overall_actions_taken, overallActionsTakenText);

        String overallActionsReasonText = getString(R.string.weekly_summary_statistics_reduce_exposure_overall_actions_reason);
        overallActionsReasonText = overallActionsReasonText.replace("[A]", systemStatsByDate.getTotalPctAfterImpact().toString());
        overallActionsReasonText = overallActionsReasonText.replace("[B]", systemStatsByDate.getTotalPctBeforeImpact().toString());
        setNormalText(R.id.weekly_summary_statistics_reduce_exposure_overall_actions_reason, overallActionsReasonText);


    }

    /**
     * Builds the experiences and perceptions section from userStats. The headers, health-risk text
     * and demographics text are rendered as HTML; the expertise text and the thanks text are set
     * as plain text.
     */
    private void populateExperiencePerceptions(){

        //  Header
        final String experiencePerceptionsHeader = getString(R.string.weekly_summary_statistics_experiences_perceptions_experience_header);
        setHtmlText(R.id.weekly_summary_statistics_experiences_perceptions_experience_header, experiencePerceptionsHeader);

        //Experiences & Perceptions
        String expertText = getString(R.string.weekly_summary_statistics_experiences_perceptions_experience_text);
        expertText = expertText.replace("[A]", userStats.getPctExperience().toString());
        expertText = expertText.replace("[B]", userStats.getPctExpert().toString());
        setNormalText(R.id.weekly_summary_statistics_experiences_perceptions_experience_text, expertText);

        //  Experiences & Perceptions, health risk percentages
        String healthRisk = getString(R.string.weekly_summary_statistics_experiences_perceptions_health_risk);
        // Four percentages fill [A] to [D]. The result goes through setHtmlText, so markup in the
        // resource is rendered rather than shown literally.
        healthRisk = healthRisk.replace("[A]", userStats.getPctFewHrsBrief().toString());
        healthRisk = healthRisk.replace("[B]", userStats.getPctFewHrsLasting().toString());
        healthRisk = healthRisk.replace("[C]", userStats.getPctFewWksBrief().toString());
        healthRisk = healthRisk.replace("[D]", userStats.getPctFewWksLasting().toString());
        setHtmlText(R.id.weekly_summary_statistics_experiences_perceptions_health_risk, healthRisk);

        final String header = getString(R.string.weekly_summary_statistics_experiences_perceptions_demo_header);
        setHtmlText(R.id.weekly_summary_statistics_experiences_perceptions_demo_header, header);

        //Demographics
        String demographics = getString(R.string.weekly_summary_statistics_experiences_perceptions_demo_text);
        // The three percentages are inserted as their toString text, so they appear as the model
        // holds them.
        demographics = demographics.replace("[A]", userStats.getPctFemale().toString());
        demographics = demographics.replace("[B]", userStats.getPctMale().toString());
        demographics = demographics.replace("[C]", userStats.getPctNonBinary().toString());
        setHtmlText(R.id.weekly_summary_statistics_experiences_perceptions_demo_text, demographics);

        final String thanks = getString(R.string.weekly_summary_statistics_experiences_perceptions_thanks);
        setNormalText(R.id.weekly_summary_statistics_experiences_perceptions_thanks, thanks);
    }


        /**
         * Renders the data summaries resource as HTML, then makes links in the displayed text
         * tappable.
         */
        private void populateDataSummaries() {

        final String dataSummariesText = getString(R.string.weekly_summary_statistics_data_summaries);

        setHtmlText(R.id.weekly_summary_statistics_data_summaries, dataSummariesText);
        // Linkify scans the text now in the view for linkable patterns. LinkMovementMethod is
        // needed so taps reach the link spans; without it the links would show but not open.
        Linkify.addLinks((TextView) findViewById(R.id.weekly_summary_statistics_data_summaries), Linkify.ALL);
        ((TextView) findViewById(R.id.weekly_summary_statistics_data_summaries)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setCountText(int textViewId, Integer value) {
        ((TextView) findViewById(textViewId)).setText(String.valueOf(value));
    }

    /**
     * Rounds half up to a whole number and appends a percent sign, so 12.5 shows as 13%; a null
     * value throws when unboxed.
     */
    private void setPercentText(int textViewId, Double value) {
        ((TextView) findViewById(textViewId)).setText(String.valueOf(Math.round(value)).concat("%"));
    }

    /**
     * Sets the string without HTML parsing, so any markup in it appears literally.
     */
    private void setNormalText(int textViewId, String value) {
        ((TextView) findViewById(textViewId)).setText(value);
    }

    /**
     * On API 24 and later, compact mode separates block elements with a single line break, and the
     * list-item flag gives list items line breaks too. Older releases fall back to the
     * single-argument fromHtml.
     */
    private void setHtmlText(int textViewId, String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) findViewById(textViewId)).setText(Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
        } else {
            ((TextView) findViewById(textViewId)).setText(Html.fromHtml(value));
        }
    }
}
