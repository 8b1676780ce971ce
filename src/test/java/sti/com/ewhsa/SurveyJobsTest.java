/*
 * Drives the survey screens end to end under Robolectric. Each test starts the app through
 * AppHarness and walks from the dashboard into Observations, Quiz Corner, Air Quality 101, Smoke
 * Smarts or My Profile by clicking views found by their shown text. It then checks both what the
 * screen shows and what the stub server stored, read back through APIService calls. The helpers
 * walk the window's view tree to find views, block on AppHarness.waitUntil for asynchronous
 * replies, fragments and dialogs, and pick up each newly started activity with AppHarness.next.
 * airQuality101 alone runs its own server from an edited copy of the seed and restores the hosts
 * property afterwards.
 */
package sti.com.ewhsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belronia.smokesense.model.UserSurveyAnswers;
import com.google.android.material.navigation.NavigationView;
import com.jjoe64.graphview.GraphView;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ewhsa.stub.StubServer;
import sti.com.ewhsa.activities.AirQuality101Activity;
import sti.com.ewhsa.activities.DashboardActivity;
import sti.com.ewhsa.activities.MyProfileActivity;
import sti.com.ewhsa.activities.ObservationsActivity;
import sti.com.ewhsa.activities.QuizCornerActivity;
import sti.com.ewhsa.activities.SmokeSmartsActivity;
import sti.com.ewhsa.activities.SplashActivity;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.utility.Utility;

/** The survey screens' jobs, each run from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {
    /**
     * The observations survey's ID as the stub server knows it; the observation tests pass it with
     * a week ID to every APIService read and write.
     */
    private static final int OBSERVATIONS_SURVEY_ID = 1;

    /**
     * A fresh folder for each test; airQuality101 keeps its edited copy of the server's seed data
     * here, and JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder seed = new TemporaryFolder();

    @Test
    public void weeklyObservations() throws Exception {
        ObservationsActivity obs = openObservations(AppHarness.startApp());
        click(obs, "Dense smoke");
        click(obs, "Moderate smoke");
        click(obs, "Coughing or wheezing");
        click(obs, "Headache");
        click(obs, "Wore a mask or respirator");
        // An exclusive choice clears the others.
        click(obs, "Nothing");
        assertFalse(checked(obs, "Wore a mask or respirator"));
        click(obs, obs.getString(R.string.observations_save_button_text));
        // Only waits for the saved popup here; its OK button is pressed after the stored answers
        // have been checked.
        AlertDialog saved = waitForDialog(obs.getString(R.string.observation_save_popup));

        int weekID = obs.getWeek().getWeekID();
        // Reads back what the save sent, one question at a time. The expected IDs are the ones the
        // seed gives the choices that are still checked after the clicks above.
        assertEquals("[{\"questionID\":102,\"choiceIDs\":[1021,1023]}]",
                AppHarness.api(h -> APIService.userSurveyAnswersGetByUserAndQuestionID(OBSERVATIONS_SURVEY_ID, weekID, 102, DateTime.now(), h)));
        assertEquals("[{\"questionID\":103,\"choiceIDs\":[1036]}]",
                AppHarness.api(h -> APIService.userSurveyAnswersGetByUserAndQuestionID(OBSERVATIONS_SURVEY_ID, weekID, 103, DateTime.now(), h)));
        // The date filter lists today's date under this week, so the save was recorded against
        // today.
        assertEquals("[{\"date\":[\"" + LocalDate.now() + "\"]}]",
                AppHarness.api(h -> APIService.userSurveyDateFilter(OBSERVATIONS_SURVEY_ID, weekID, h)));

        // OK on the saved popup starts a new Observations screen, so the checks below see answers
        // loaded from the server, not the old screen's state.
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ObservationsActivity reopened = AppHarness.next(ObservationsActivity.class);
        assertFalse(checked(reopened, "Dense smoke"));
        assertTrue(checked(reopened, "Moderate smoke"));
        assertTrue(checked(reopened, "Headache"));
        assertTrue(checked(reopened, "Nothing"));

        // Back's prompt saves and leaves at once: no confirmation comes up on the closed screen.
        click(reopened, "Headache");
        // Back with an unsaved change brings up the save prompt instead of leaving.
        reopened.onBackPressed();
        waitForDialog(obs.getString(R.string.observations_would_you_like_to_save)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.waitUntil(reopened::isFinishing);
        // The save's reply is asynchronous. The test waits for the spinner to close first, since
        // otherwise the latest dialog could still be the showing spinner.
        AppHarness.waitUntil(() -> !reopened.getLoading().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void otherDaysAndWeeks() throws Exception {
        ObservationsActivity thisWeek = openObservations(AppHarness.startApp());
        // Last Monday's answer, stored before the user goes back to it.
        DateTime lastMonday = thisWeek.getWeek().getStartDate().minusDays(7);
        // The previous week's ID is taken as this week's minus one. Its answer for question 101 is
        // choice 1011, dated last Monday.
        AppHarness.api(h -> APIService.userSurveyAnswersSubmit(OBSERVATIONS_SURVEY_ID, thisWeek.getWeek().getWeekID() - 1,
                APIService.gson.fromJson("{\"questionID\":101,\"choiceIDs\":[1011]}", UserSurveyAnswers.class),
                lastMonday, 0, h));

        // The back arrow opens the previous week as a new activity.
        thisWeek.findViewById(R.id.observations_week_selector_back).performClick();
        ObservationsActivity monday = AppHarness.next(ObservationsActivity.class);
        assertEquals(thisWeek.getWeek().getWeekNumber() - 1, monday.getWeek().getWeekNumber());
        // Last week's stored choice shows as Dense smoke checked, so the screen loaded it from the
        // server.
        assertTrue(checked(monday, "Dense smoke"));

        // Monday's unsaved answer is saved from the prompt that tapping Wednesday brings up.
        click(monday, "Headache");
        // Wednesday's box is found by the date in its tag, two days after Monday.
        dayBox(monday, lastMonday.plusDays(2)).performClick();
        waitForDialog(monday.getString(R.string.observations_would_you_like_to_save)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The day selector polls for the save every 500 ms of the main looper's clock.
        AppHarness.waitUntil(() -> {
            // Each check moves the main looper's fake clock on by 500 ms so the delayed poll runs.
            // Without this the clock never advances and leaveObsScreen stays false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return monday.leaveObsScreen;
        });
        ObservationsActivity wednesday = AppHarness.next(ObservationsActivity.class);
        // Monday's save is filed under last week's ID with Monday's date.
        assertEquals("[{\"date\":[\"" + lastMonday.toLocalDate() + "\"]}]",
                AppHarness.api(h -> APIService.userSurveyDateFilter(OBSERVATIONS_SURVEY_ID, monday.getWeek().getWeekID(), h)));
        // Wednesday is now the selected day, and it starts with nothing answered.
        assertTrue(dayBox(wednesday, lastMonday.plusDays(2)).isChecked());
        assertFalse(checked(wednesday, "Dense smoke"));

        // Forward from last week returns to the current week, where Dense smoke was never stored.
        wednesday.findViewById(R.id.observations_week_selector_forward).performClick();
        ObservationsActivity back = AppHarness.next(ObservationsActivity.class);
        assertEquals(thisWeek.getWeek().getWeekNumber(), back.getWeek().getWeekNumber());
        assertFalse(checked(back, "Dense smoke"));
    }

    @Test
    public void finishReporting() throws Exception {
        ObservationsActivity obs = openObservations(AppHarness.startApp());
        // Marks this week's survey as submitted on the server before Done is tapped.
        AppHarness.api(h -> APIService.userSurveySubmit(OBSERVATIONS_SURVEY_ID, obs.getWeek().getWeekID(), DateTime.now(), h));

        click(obs, obs.getString(R.string.observations_done_button_text));
        AppHarness.waitUntil(obs::isFinishing);
        assertEquals(obs.getString(R.string.observations_badge_received), ShadowToast.getTextOfLatestToast());
        // Badge 4 is looked for as a substring of the raw JSON of the user's badges.
        assertTrue(AppHarness.api(APIService::userBadgeGetByGuid).contains("\"badgeID\":4"));
    }

    @Test
    public void changeReportingLocation() throws Exception {
        DashboardActivity dashboard = AppHarness.startApp();
        ObservationsActivity obs = openObservations(dashboard);
        ((View) text(obs, obs.getString(R.string.change_reporting_location)).getParent()).performClick();
        // The zip field exists only after the row is tapped, so the test waits for it.
        AppHarness.waitUntil(() -> obs.findViewById(R.id.zip_input) != null);
        ((EditText) obs.findViewById(R.id.zip_input)).setText("98052");
        // Submit gets a raw down/up touch instead of performClick, so it goes through the view's
        // own touch handling.
        touch(text(obs, obs.getString(R.string.submit)));
        AppHarness.waitUntil(obs::isFinishing);

        // Reads the stub server's private map of reporting zips by reflection. Its key joins the
        // device ID, 2 and the week ID with bars.
        Object api = field(AppHarness.server(), "api");
        Map<?, ?> zips = (Map<?, ?>) field(api, "reportingZips");
        assertEquals("98052", zips.get(Utility.getUniqueDeviceID() + "|2|" + obs.getWeek().getWeekID()));

        ObservationsActivity again = openObservations(dashboard);
        ((View) text(again, again.getString(R.string.change_reporting_location)).getParent()).performClick();
        AppHarness.waitUntil(() -> again.findViewById(R.id.zip_input) != null);
        // Reopening Observations and the location dialog pre-fills the zip that was just saved.
        assertEquals("98052", ((EditText) again.findViewById(R.id.zip_input)).getText().toString());
    }

    @Test
    public void myProfile() throws Exception {
        DashboardActivity dashboard = AppHarness.startApp();
        // Fires My Profile's drawer menu item without opening the drawer.
        drawer(dashboard, R.id.nav_myprofile);
        MyProfileActivity profile = AppHarness.next(MyProfileActivity.class);
        EditText zip = profile.findViewById(R.id.zip_input);
        // A four-digit zip is refused with the invalid-zip dialog, and the user keeps no zip.
        zip.setText("9810");
        click(profile, profile.getString(R.string.my_profile_save_button_text));
        assertNotNull(waitForDialog(profile.getString(R.string.dashboard_invalid_zip_dialog)));
        assertNull(AppHarness.user().getZipCode());

        zip.setText("98105");
        click(profile, "Yes");
        click(profile, profile.getString(R.string.my_profile_save_button_text));
        // A valid save restarts the app: first the splash screen, then a new dashboard.
        AppHarness.next(SplashActivity.class);
        DashboardActivity restarted = AppHarness.next(DashboardActivity.class);
        assertEquals("98105", AppHarness.user().getZipCode());
        assertEquals("98105", restarted.getCurrentZipCode());

        drawer(restarted, R.id.nav_myprofile);
        // The Yes choice was stored and shows checked when the profile reopens.
        assertTrue(checked(AppHarness.next(MyProfileActivity.class), "Yes"));
    }

    @Test
    public void quizCorner() throws Exception {
        DashboardActivity dashboard = AppHarness.startApp();
        AppHarness.setZip("98105");
        assertNotNull(openAirQuality101(dashboard));
        // Opens Quiz Corner afresh and taps Smoke Smarts there.
        click(openQuizCorner(dashboard), dashboard.getString(R.string.smoke_smarts));
        AppHarness.next(SmokeSmartsActivity.class);

        // After the last week: a server whose study ended before today.
        AppHarness.afterTheLastWeek(() -> {
            QuizCornerActivity late = openQuizCorner(AppHarness.startApp());
            // The server now reports the current week as after the last, so tapping Air Quality
            // 101 brings up the deactivated dialog instead of opening it.
            assertEquals("true", AppHarness.api(APIService::weekIsAfterLast));
            click(late, late.getString(R.string.air_quality_101));
            assertNotNull(waitForDialog(late.getString(R.string.deactivated_dialog_text)));
        });
    }

    @Test
    public void airQuality101() throws Exception {
        // A server whose seed has no Air Quality 101 survey in week 2.
        File data = seed.newFolder();
        // Copies every seed file from stubs/data, so the new server gets the full data set with
        // one change. listFiles gives null if that folder is absent, and the loop then fails.
        for (File f : new File("stubs/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        Path surveys = new File(data, "surveys.json").toPath();
        // Moves the typeID 5 survey from week 2 to week 0 by plain text replacement. The match
        // needs the seed's exact spacing; if nothing matches, the file is written back unchanged.
        Files.write(surveys, new String(Files.readAllBytes(surveys), StandardCharsets.UTF_8)
                .replace("\"typeID\": 5, \"weekNumber\": 2,", "\"typeID\": 5, \"weekNumber\": 0,").getBytes(StandardCharsets.UTF_8));
        AppHarness.server();
        // The data folder is set only around start and cleared right after, so servers started
        // later use the default seed.
        System.setProperty("ewhsa.stub.data", data.getPath());
        // Port 0 lets the system pick a free port, and getBaseUrl gives the address that was
        // chosen.
        StubServer server = StubServer.start(0);
        System.clearProperty("ewhsa.stub.data");
        // Points the app's host list at the new server, keeping the old value so finally can
        // restore it.
        String hosts = System.getProperty("ewhsa.hosts");
        System.setProperty("ewhsa.hosts", server.getBaseUrl());
        try {
            DashboardActivity dashboard = AppHarness.startApp();
            AppHarness.setZip("98105");
            AirQuality101Activity aq = openAirQuality101(dashboard);
            Button save = (Button) text(aq, aq.getString(R.string.air_quality_101_save_button_text));
            // Save stays disabled until a choice has been picked.
            assertFalse(save.isEnabled());
            click(aq, "Fine particles 2.5 micrometers or smaller");
            assertTrue(save.isEnabled());
            save.performClick();
            AppHarness.waitUntil(aq::isFinishing);
            assertEquals(aq.getString(R.string.air_quality_101_badge_received), ShadowToast.getTextOfLatestToast());
            // Finds today's week ID from the server so the answer can be read back under survey
            // 13, question 1301.
            int weekID = new JSONObject(AppHarness.api(h -> APIService.weekFilterByDate(DateTime.now(), h))).getInt("weekID");
            assertEquals("[{\"questionID\":1301,\"choiceIDs\":[13011]}]",
                    AppHarness.api(h -> APIService.userSurveyAnswersGetByUserAndQuestionID(13, weekID, 1301, DateTime.now(), h)));

            openAirQuality101(dashboard).findViewById(R.id.air_quality_101_week_selector_back).performClick();
            AirQuality101Activity noQuestions = AppHarness.next(AirQuality101Activity.class);
            // One week back there are no questions left to show.
            assertNotNull(text(noQuestions, noQuestions.getString(R.string.air_quality_101_no_more_questions)));
            noQuestions.findViewById(R.id.air_quality_101_week_selector_back).performClick();
            AirQuality101Activity firstWeek = AppHarness.next(AirQuality101Activity.class);
            // Two weeks back, the first week's question is shown.
            assertNotNull(text(firstWeek, "What does AQI stand for?"));
            firstWeek.findViewById(R.id.air_quality_101_week_selector_forward).performClick();
            AirQuality101Activity secondWeek = AppHarness.next(AirQuality101Activity.class);
            // Forward from the first week shows no more questions again.
            assertNotNull(text(secondWeek, secondWeek.getString(R.string.air_quality_101_no_more_questions)));
        } finally {
            // Restores the host list and stops the test's own server even if an assertion failed.
            System.setProperty("ewhsa.hosts", hosts);
            server.stop();
        }
    }

    @Test
    public void smokeSmarts() throws Exception {
        DashboardActivity dashboard = AppHarness.startApp();
        click(openQuizCorner(dashboard), dashboard.getString(R.string.smoke_smarts));
        SmokeSmartsActivity smokeSmarts = AppHarness.next(SmokeSmartsActivity.class);
        Button done = (Button) text(smokeSmarts, smokeSmarts.getString(R.string.smoke_smarts_done_button_text));
        Button more = (Button) text(smokeSmarts, smokeSmarts.getString(R.string.smoke_smarts_continue_button_text));

        // Two surveys, so that whatever the user's survey order, a slider and a choice question
        // are among them.
        List<String> summaries = answerSurvey(smokeSmarts);
        // After the first survey's summaries, the continue button is shown.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        summaries.addAll(answerSurvey(smokeSmarts));
        // A slider's summary shows the user's 70 (and the average); a choice's marks the user's.
        assertTrue(summaries.toString(), summaries.contains("70%"));
        assertTrue(summaries.toString(), summaries.stream().anyMatch(cell -> cell.endsWith("%*")));

        // Taps the About menu item through Robolectric's shadow, which brings up the about dialog.
        shadowOf(smokeSmarts).clickMenuItem(R.id.about);
        assertNotNull(waitForDialog(smokeSmarts.getString(R.string.smoke_smarts_about_dialog)));
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        // Done closes Smoke Smarts at once.
        assertTrue(smokeSmarts.isFinishing());
    }

    // ----- Helpers -----

    /**
     * Answers each question of the survey shown (a slider at 70, else its first choice) with Next,
     * then reads each summary that follows, and returns the summaries' table cells.
     */
    private static List<String> answerSurvey(SmokeSmartsActivity smokeSmarts) {
        FragmentManager fragments = smokeSmarts.getSupportFragmentManager();
        View content = smokeSmarts.findViewById(R.id.smoke_smarts_content);
        Button next = (Button) text(smokeSmarts, smokeSmarts.getString(R.string.smoke_smarts_save_button_text));
        do {
            // Question fragments arrive asynchronously, so the loop waits until one has a slider
            // or a checkable button.
            AppHarness.waitUntil(() -> !views(content, SeekBar.class).isEmpty() || !views(content, CompoundButton.class).isEmpty());
            // Keeps the current question so the wait after Next can tell when it has been
            // replaced.
            Fragment question = fragments.findFragmentByTag("question_fragment");
            // A question with no slider is treated as a choice question, and its first
            // CompoundButton in tree order is clicked.
            if (views(content, SeekBar.class).isEmpty()) {
                views(content, CompoundButton.class).get(0).performClick();
            } else {
                views(content, SeekBar.class).get(0).setProgress(70);
            }
            next.performClick();
            // Next either swaps in another question or, after the last one, adds the summary
            // fragment. The loop ends once a summary exists.
            AppHarness.waitUntil(() -> fragments.findFragmentByTag("question_fragment") != question
                    || fragments.findFragmentByTag("summary_fragment") != null);
        } while (fragments.findFragmentByTag("summary_fragment") == null);

        List<String> cells = new ArrayList<>();
        while (true) {
            // Waits until the summary fragment has a view, so the table read below is the new
            // summary's and not empty.
            AppHarness.waitUntil(() -> fragments.findFragmentByTag("summary_fragment") != null
                    && fragments.findFragmentByTag("summary_fragment").getView() != null);
            // Collects the text of every TextView under the summary table, in tree order.
            for (TextView cell : views(smokeSmarts.findViewById(R.id.summary_table), TextView.class)) {
                cells.add(cell.getText().toString());
            }
            // The y axis ends at the first of 10, 25, 50, 75 and 100 above the highest bar.
            GraphView graph = fragments.findFragmentByTag("summary_fragment").getView().findViewById(R.id.graph);
            double maxY = graph.getViewport().getMaxY(false);
            // The check asks only that maxY be one of the five steps and not below the highest
            // bar. For a highest bar of 30 it expects 50, but 75 or 100 would also pass.
            assertTrue(maxY + "", Arrays.asList(10.0, 25.0, 50.0, 75.0, 100.0).contains(maxY) && maxY >= graph.getSeries().get(0).getHighestValueY());
            // A hidden Next on a summary means it is the last one, so the collected cells are
            // returned.
            if (next.getVisibility() != View.VISIBLE) {
                return cells;
            }
            // Keeps the shown summary so the wait after Next ends when another summary replaces
            // it.
            Fragment summary = fragments.findFragmentByTag("summary_fragment");
            next.performClick();
            AppHarness.waitUntil(() -> fragments.findFragmentByTag("summary_fragment") != summary);
        }
    }

    private static ObservationsActivity openObservations(DashboardActivity dashboard) throws Exception {
        // Gives the user a zip before tapping Observations; the new screen is then taken from
        // AppHarness.next.
        AppHarness.setZip("98105");
        dashboard.findViewById(R.id.observations).performClick();
        return AppHarness.next(ObservationsActivity.class);
    }

    private static QuizCornerActivity openQuizCorner(DashboardActivity dashboard) {
        dashboard.findViewById(R.id.quiz_corner).performClick();
        QuizCornerActivity quiz = AppHarness.next(QuizCornerActivity.class);
        return quiz;
    }

    private static AirQuality101Activity openAirQuality101(DashboardActivity dashboard) {
        QuizCornerActivity quiz = openQuizCorner(dashboard);
        // Waits until Quiz Corner's weekIsAfterLast flag is false, since otherwise Air Quality 101
        // brings up the deactivated dialog instead of opening.
        AppHarness.waitUntil(() -> !quiz.weekIsAfterLast);
        click(quiz, quiz.getString(R.string.air_quality_101));
        return AppHarness.next(AirQuality101Activity.class);
    }

    private static void drawer(Activity activity, int itemID) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Runs the menu item's action directly, so the drawer is never opened or animated.
        nav.getMenu().performIdentifierAction(itemID, 0);
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * A depth-first walk that lists root first if it matches, then each child subtree in child
     * order. So get(0) is the first match in layout order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first view showing exactly this text, or null. */
    private static TextView text(Activity activity, String text) {
        for (TextView view : views(decor(activity), TextView.class)) {
            // Exact match on the shown text, so text that differs in case or spacing is not found.
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** Clicks the view showing this text; for a row label, the row it sits in. */
    private static void click(Activity activity, String text) {
        TextView view = text(activity, text);
        // Fails with the text as the message when no view shows it.
        assertNotNull(text, view);
        // A label that is not clickable passes the click to its parent, the row that holds the
        // listener.
        if (view.isClickable()) {
            view.performClick();
        } else {
            ((View) view.getParent()).performClick();
        }
    }

    private static boolean checked(Activity activity, String text) {
        // Text that is not shown ends in a NullPointerException, and a view that cannot be checked
        // ends in a ClassCastException.
        return ((CompoundButton) text(activity, text)).isChecked();
    }

    private static CheckBox dayBox(Activity activity, DateTime day) {
        for (CheckBox box : views(decor(activity), CheckBox.class)) {
            // Matches boxes by the calendar date of a DateTime tag, ignoring the time of day.
            // Boxes with other tags are skipped, and when nothing matches the test fails.
            if (day.toLocalDate().equals(box.getTag() instanceof DateTime ? ((DateTime) box.getTag()).toLocalDate() : null)) {
                return box;
            }
        }
        throw new AssertionError("no box for " + day);
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (0,0) with the same timestamp, which the view's own touch handling
        // takes as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Waits for a shown alert (not a spinner) with this message. */
    private static AlertDialog waitForDialog(String message) {
        // A one-slot array lets the lambda hand back the dialog it found.
        AlertDialog[] found = new AlertDialog[1];
        AppHarness.waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog, so spinners are excluded explicitly. The
                // message is compared as text through the shadow.
                if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    // When several dialogs match, the last one in the shown list wins.
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's own class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
