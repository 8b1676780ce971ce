/*
 * Drives the app's content screens from start to finish under Robolectric, using AppHarness to
 * start the replacement server and the app and to follow each activity the app starts. Each test
 * opens a screen from the dashboard's drawer or buttons. AppHarness.next then brings the screen up
 * and waits for requests and tasks to finish. The test reads views, chart data and link spans, and
 * checks them against the server's own replies. The badges and weekly summary tests first wait
 * until the dashboard's weekIsAfterLast flag reads false, so those items open their screens.
 * Helpers at the end build survey answers, trigger drawer items, find link spans in a view tree
 * and check that collapsible blocks open one at a time.
 */
package sti.com.ewhsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belronia.smokesense.model.SystemStatsByDate;
import com.belronia.smokesense.model.UserSurveyAnswers;
import com.belronia.smokesense.model.Week;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sti.com.ewhsa.activities.AboutTheStudyActivity;
import sti.com.ewhsa.activities.BadgesActivity;
import sti.com.ewhsa.activities.BaseActivity;
import sti.com.ewhsa.activities.DashboardActivity;
import sti.com.ewhsa.activities.WCIDActivity;
import sti.com.ewhsa.activities.WeeklySummaryActivity;
import sti.com.ewhsa.data.APIService;

@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    @Test
    public void badgesListsTheBadgesTheUserEarned() throws Exception {
        // startApp returns only after SplashActivity has handed over to DashboardActivity and that
        // screen has settled.
        DashboardActivity dashboard = AppHarness.startApp();
        // The flag is declared on BaseActivity, hence the cast; polling until it is false means
        // the gated drawer items open their screens and not the deactivated dialog.
        AppHarness.waitUntil(() -> !((BaseActivity) dashboard).weekIsAfterLast);

        // A fresh user has earned nothing yet.
        openDrawerItem(dashboard, R.id.nav_badges);
        // next waits for the drawer's start intent, builds BadgesActivity with it and settles, so
        // the server's badge list has been drawn before the rows are counted.
        LinearLayout list = AppHarness.next(BadgesActivity.class).findViewById(R.id.badges_inner_linear_layout);
        assertEquals(0, list.getChildCount());

        // Reading What Can I Do earns its badge.
        dashboard.findViewById(R.id.what_can_I_do).performClick();
        // Opening this screen is what awards the badge; the badge toast is the only sign the award
        // has gone through, so the test waits for it before looking at badges again.
        AppHarness.next(WCIDActivity.class);
        AppHarness.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // The same dashboard opens a new BadgesActivity, which fetches the list again and now
        // includes the award.
        openDrawerItem(dashboard, R.id.nav_badges);
        list = AppHarness.next(BadgesActivity.class).findViewById(R.id.badges_inner_linear_layout);
        // One earned badge gives two children; the test reads the badge block at index 1 and
        // leaves child 0 unchecked.
        assertEquals(2, list.getChildCount());
        // A badge block lays out its image, title, description and a row of circles as children 0
        // to 3, in that order.
        LinearLayout block = (LinearLayout) list.getChildAt(1);
        assertNotNull(((ImageView) block.getChildAt(0)).getDrawable());
        assertEquals("What Can I Do", ((TextView) block.getChildAt(1)).getText().toString());
        assertEquals("You read what you can do about smoke this week.", ((TextView) block.getChildAt(2)).getText().toString());
        LinearLayout circles = (LinearLayout) block.getChildAt(3);
        assertEquals(1, circles.getChildCount());
        // getCreatedFromResId tells which drawable resource the circle was set from, so the colour
        // is checked without comparing pixels.
        assertEquals(R.drawable.circle_yellow, shadowOf(((ImageView) circles.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void weeklySummaryShowsTheServersCountsAndCharts() throws Exception {
        DashboardActivity dashboard = AppHarness.startApp();
        AppHarness.waitUntil(() -> !((BaseActivity) dashboard).weekIsAfterLast);

        // Report moderate smoke and two actions taken before it hit, as the observations screen does.
        Week week = APIService.gson.fromJson(AppHarness.api(h -> APIService.weekFilterByDate(DateTime.now(), h)), Week.class);
        // One timestamp is shared by the survey and all its answers so they belong to the same
        // report.
        DateTime now = DateTime.now();
        // The survey is submitted before its answers, in the same order as the observations screen
        // sends them.
        AppHarness.api(h -> APIService.userSurveySubmit(1, week.getWeekID(), now, h));
        // The expected texts below depend on these three answer sets (one choice for 101 and 104,
        // two for 103), so changing a choice changes those assertions.
        for (UserSurveyAnswers answers : Arrays.asList(answers(101, 1012), answers(103, 1032, 1033), answers(104, 1041))) {
            // Each loop variable is effectively final, which lets the lambda capture it; each call
            // blocks until its reply arrives before the next is sent.
            AppHarness.api(h -> APIService.userSurveyAnswersSubmit(1, week.getWeekID(), answers, now, 40, h));
        }

        openDrawerItem(dashboard, R.id.nav_weekly_summary);
        WeeklySummaryActivity summary = AppHarness.next(WeeklySummaryActivity.class);

        // The test reads the same stats the screen fetched, so the four counts are compared with
        // live server totals and never hard-coded.
        SystemStatsByDate stats = APIService.gson.fromJson(AppHarness.api(h -> APIService.systemStatsByDateFilter(DateTime.now(), 0, h)), SystemStatsByDate.class);
        assertEquals(String.valueOf(stats.getAllUserCount()), text(summary, R.id.weekly_summary_statistics_total_participants));
        assertEquals(String.valueOf(stats.getSmokeObsvCount()), text(summary, R.id.weekly_summary_statistics_recent_observers));
        assertEquals(String.valueOf(stats.getTotalActionsCount()), text(summary, R.id.weekly_summary_statistics_total_actions));
        assertEquals(String.valueOf(stats.getTwoWeeksActionCount()), text(summary, R.id.weekly_summary_statistics_recent_actions));
        // The counts in this text come from the single report submitted above.
        assertTrue(text(summary, R.id.weekly_summary_statistics_smoke_obs_text).startsWith("Your smoke reports so far: 0 days of dense smoke, 1 days of moderate smoke, 0 days"));
        assertTrue(text(summary, R.id.weekly_summary_statistics_actions_taken_user_text).contains("protective gear 0 times, less time outdoors 1 times, cleaner indoor air 1 times"));
        assertEquals("You took action on 1 of the 1 days you reported smoke.", text(summary, R.id.weekly_summary_statistics_reduce_exposure_days_text));
        // The percentage is shown with one decimal place, so all of the actions counting gives
        // "100.0%".
        assertEquals("100.0% of your actions were taken before the smoke affected you.", text(summary, R.id.weekly_summary_statistics_reduce_exposure_action_percent));
        assertTrue(text(summary, R.id.weekly_summary_statistics_experiences_perceptions_thanks).startsWith("Thank you"));
        TextView dataSummaries = summary.findViewById(R.id.weekly_summary_statistics_data_summaries);
        // getUrls returns the URL spans inside the text; the first one must lead to the study
        // page.
        assertTrue(dataSummaries.getUrls()[0].getURL().contains("example.org/study"));

        // The current week is the newest bar (x = 0), stacked none, light, moderate, dense.
        BarDataSet smoke = (BarDataSet) ((BarChart) summary.findViewById(R.id.smoke_reports_graph)).getData().getDataSetByIndex(0);
        // Per the comment above, index 0 of the entries is the bar at x = 0, this week's.
        BarEntry thisWeek = smoke.getValues().get(0);
        assertEquals(0f, thisWeek.getX(), 0f);
        // Stack slot 2 is "Moderate" in the label order checked below; >= allows other moderate
        // reports counted in the same week.
        assertTrue(thisWeek.getYVals()[2] >= 1f);
        assertEquals(Arrays.asList("No smoke", "Light", "Moderate", "Dense"), Arrays.asList(smoke.getStackLabels()));
        // The data set has one colour for each of the four stack slots.
        assertEquals(4, smoke.getColors().length);
        BarChart actionsChart = summary.findViewById(R.id.actios_taken_graph);
        BarDataSet actions = (BarDataSet) actionsChart.getData().getDataSetByIndex(0);
        // Every action bar stacks six values, and the chart has a label and a colour for each of
        // them.
        assertEquals(6, actions.getValues().get(0).getYVals().length);
        assertEquals(6, actions.getStackLabels().length);
        assertEquals(6, actions.getColors().length);
        // The x-axis formatter turns x = 0 into the current week's start date as yyyy-MM-dd, so
        // bars are labelled by week start.
        assertEquals(new DateTime(week.getStartDate()).toString("yyyy-MM-dd"),
                actionsChart.getXAxis().getValueFormatter().getFormattedValue(0f));
    }

    @Test
    public void aboutTheStudyOpensOneBlockAtATimeWithLinks() throws Exception {
        DashboardActivity dashboard = AppHarness.startApp();
        openDrawerItem(dashboard, R.id.nav_about_the_study);
        AboutTheStudyActivity about = AppHarness.next(AboutTheStudyActivity.class);

        LinearLayout content = about.findViewById(R.id.about_content);
        // The page is built as two collapsible blocks.
        assertEquals(2, content.getChildCount());
        assertOneOpenAtATime(content);

        // findSpan returns the first clickable span whose covered text contains these words, and
        // calls the span's own click handler.
        ClickableSpan web = findSpan(content, "research page");
        web.onClick(content);
        // getNextStartedActivity removes the intent from Robolectric's record, so the mail check
        // below sees only the next start.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.epa.gov/air-research", browser.getDataString());

        // "@" matches the span over the e-mail address, which must start a mailto SENDTO intent
        // with the address in its scheme-specific part.
        ClickableSpan mail = findSpan(content, "@");
        mail.onClick(content);
        Intent mailApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mailApp.getAction());
        assertEquals("mailto", mailApp.getData().getScheme());
        assertTrue(mailApp.getData().getSchemeSpecificPart().contains("@"));
    }

    @Test
    public void whatCanIDoShowsSectionsWithLinksAndAwardsItsBadge() throws Exception {
        DashboardActivity dashboard = AppHarness.startApp();
        dashboard.findViewById(R.id.what_can_I_do).performClick();
        WCIDActivity wcid = AppHarness.next(WCIDActivity.class);

        // The badge is awarded once the screen has loaded; its toast is the signal that the award
        // reply came back.
        AppHarness.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(wcid.getString(R.string.wcid_badge_received), ShadowToast.getTextOfLatestToast());

        LinearLayout content = wcid.findViewById(R.id.wcid_content);
        assertEquals(2, content.getChildCount());
        assertOneOpenAtATime(content);
        // Child 1 of the first block is its hidden part, and that part's first TextView holds the
        // section title.
        LinearLayout firstSection = (LinearLayout) ((LinearLayout) content.getChildAt(0)).getChildAt(1);
        assertEquals("Get your home ready", ((TextView) firstSection.getChildAt(0)).getText().toString());

        findSpan(content, "air cleaner guide").onClick(content);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.epa.gov/indoor-air-quality-iaq/air-cleaners-and-air-filters-home", browser.getDataString());

        // A method reference fits Call because userBadgeGetByGuid takes only the handler; the
        // server must now list exactly one earned badge.
        JsonArray earned = JsonParser.parseString(AppHarness.api(APIService::userBadgeGetByGuid)).getAsJsonArray();
        assertEquals(1, earned.size());
        assertEquals(9, earned.get(0).getAsJsonObject().get("badgeID").getAsInt());
    }

    // ----- helpers -----

    private static UserSurveyAnswers answers(int questionID, Integer... choiceIDs) {
        // The builder makes an empty answer, and the setters fill in the question and choices. The
        // choices are copied into an ArrayList because the Arrays.asList view has a fixed size.
        UserSurveyAnswers a = UserSurveyAnswers.newBuilder().build();
        a.setQuestionID(questionID);
        a.setChoiceIDs(new ArrayList<>(Arrays.asList(choiceIDs)));
        return a;
    }

    private static void openDrawerItem(DashboardActivity dashboard, int id) {
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's selection handling as a tap would, with the
        // drawer still closed; flags 0 asks for no special behaviour.
        nav.getMenu().performIdentifierAction(id, 0);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Each block is a header row (child 0) over a hidden part (child 1); a tap opens one and closes the rest. */
    private static void assertOneOpenAtATime(LinearLayout content) {
        // Only the first two blocks are checked, so content needs at least two.
        View first = ((LinearLayout) content.getChildAt(0)).getChildAt(1);
        View second = ((LinearLayout) content.getChildAt(1)).getChildAt(1);
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
        ((LinearLayout) content.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, first.getVisibility());
        ((LinearLayout) content.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
    }

    /** The clickable span over the first piece of shown text that contains the given words. */
    private static ClickableSpan findSpan(View root, String words) {
        // The views are gathered depth first, so "first piece of text" means first in view-tree
        // order.
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        for (TextView v : views) {
            if (v.getText() instanceof Spanned) {
                Spanned s = (Spanned) v.getText();
                // Spans are taken over the whole text, and each one is matched by the text it
                // covers, not by its URL.
                for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
                    if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().contains(words)) {
                        return span;
                    }
                }
            }
        }
        // Fails the test when no span covers text containing the words.
        throw new AssertionError("no link on " + words);
    }

    /**
     * A TextView, including EditText and Button, is collected and not searched further. A
     * ViewGroup is searched child by child, and any other view is skipped.
     */
    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
