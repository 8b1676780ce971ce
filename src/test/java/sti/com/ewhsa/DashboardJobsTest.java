/*
 * Exercises the dashboard and start-up under Robolectric against the replacement server: AQI dials
 * for a zip, typed zips, location lookup, the legend slider, start-up dialogs, the weekly reminder
 * alarm, navigation and the deactivated state after the study's last week. Most tests seed this
 * device's user with startAsUser, which posts a signed User/insert and then launches the app
 * through AppHarness.startApp. Tests then poll with AppHarness.waitUntil, which keeps the main
 * looper running, until dialogs, toasts, started intents or view text appear. restartApp clears
 * Robolectric's dialog and toast records before relaunching, so lookups see only what the new
 * start shows.
 */
package sti.com.ewhsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.Predicate;

import cz.msebera.android.httpclient.Header;

import com.belronia.smokesense.auth.Signature;
import com.belronia.smokesense.model.SystemStatsByDate;
import com.belronia.smokesense.model.User;
import com.belronia.smokesense.model.Week;

import sti.com.ewhsa.activities.AboutTheStudyActivity;
import sti.com.ewhsa.activities.BadgesActivity;
import sti.com.ewhsa.activities.BaseActivity;
import sti.com.ewhsa.activities.DashboardActivity;
import sti.com.ewhsa.activities.MyProfileActivity;
import sti.com.ewhsa.activities.NearMeActivity;
import sti.com.ewhsa.activities.ObservationsActivity;
import sti.com.ewhsa.activities.QuizCornerActivity;
import sti.com.ewhsa.activities.SplashActivity;
import sti.com.ewhsa.activities.WCIDActivity;
import sti.com.ewhsa.activities.WeeklySummaryActivity;
import sti.com.ewhsa.data.APIClient;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.utility.Utility;
import sti.com.ewhsa.utility.WeeklyObsReminderReceiver;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    /**
     * Native graphics mode makes the dial's arrow bitmap hold real pixels that getPixel can read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aqiDialsForTheUsersZip() throws Exception {
        // The readings asserted below are what the replacement server returns for zip 98105.
        DashboardActivity dashboard = startAsUser("98105", false);
        View today = dashboard.findViewById(R.id.todayAQIFragment);
        View tomorrow = dashboard.findViewById(R.id.tomorrowAQIFragment);
        // The dials fill in asynchronously, so the test waits for one of them and then reads the
        // other three.
        AppHarness.waitUntil(() -> text(today, R.id.particleCircle).equals("57"));
        assertEquals("31", text(today, R.id.ozoneCircle));
        assertEquals("72", text(tomorrow, R.id.particleCircle));
        assertEquals("40", text(tomorrow, R.id.ozoneCircle));
        assertEquals(dashboard.getString(R.string.dial_category_moderate), text(today, R.id.aqiCat));
        assertEquals(dashboard.getString(R.string.dial_category_moderate), text(tomorrow, R.id.aqiCat));
        // 57 is shown as moderate with a yellow circle, while ozone 31 gets the green circle.
        assertEquals(R.drawable.circle_aqi_2_yellow, background(today, R.id.particleCircle));
        assertEquals(R.drawable.circle_aqi_1_green, background(today, R.id.ozoneCircle));
        assertEquals(R.drawable.aqi_pie_2_yellow, background(today, R.id.aqi));
        assertEquals(R.drawable.aqi_pie_tomorrow_2_yellow, background(tomorrow, R.id.aqi));
        // AQI 57 puts the arrow at 34.2 degrees clockwise from pointing left: up and to the left.
        Bitmap arrow = arrow(today);
        // The width is used for both axes, so the samples assume a square bitmap.
        int c = arrow.getWidth() / 2;
        // Worked: cos 34.2° ≈ 0.827 and sin 34.2° ≈ 0.562, so dx = 83 and dy = 56.
        int dx = (int) Math.round(100 * Math.cos(Math.toRadians(34.2)));
        int dy = (int) Math.round(100 * Math.sin(Math.toRadians(34.2)));
        // The point (c - 83, c - 56), up and to the left, must be drawn, while its mirror (c + 83,
        // c - 56) must be empty.
        assertNotEquals(Color.TRANSPARENT, arrow.getPixel(c - dx, c - dy));
        assertEquals(Color.TRANSPARENT, arrow.getPixel(c + dx, c - dy));
        // Tomorrow's bitmap is empty at the same point, so the pixel found above belongs to
        // today's dial alone.
        assertEquals(Color.TRANSPARENT, arrow(tomorrow).getPixel(c - dx, c - dy));
    }

    @Test
    public void enterAZip() throws Exception {
        DashboardActivity dashboard = startAsUser("98105", false);
        View today = dashboard.findViewById(R.id.todayAQIFragment);
        AppHarness.waitUntil(() -> text(today, R.id.particleCircle).equals("57"));
        EditText zip = dashboard.findViewById(R.id.zip_input);

        // An empty zip sent with Enter must leave the readings as they were; the 1.5 s idle gives
        // any request time to land first.
        zip.setText("");
        pressEnter(zip);
        idle(1500);
        assertEquals("57", text(today, R.id.particleCircle));

        // 10001 has no readings.
        zip.setText("10001");
        pressEnter(zip);
        AppHarness.waitUntil(() -> text(today, R.id.particleCircle).equals("N/A"));
        assertEquals("N/A", text(today, R.id.ozoneCircle));
        assertEquals(dashboard.getString(R.string.dial_category_notavailable), text(today, R.id.aqiCat));
        assertEquals(R.drawable.aqi_pie_0_gray, background(today, R.id.aqi));
    }

    /**
     * Under a comma-decimal locale the coordinates must still resolve to 94103 below.
     */
    @Test
    @Config(qualifiers = "de-rDE") // a locale whose decimal separator is a comma
    public void useMyLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7750);
        here.setLongitude(-122.4183);
        // simulateLocation gives the GPS provider a position, so a location read returns these
        // coordinates.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // Until the user grants the permission, the location is not read.
        DashboardActivity first = startAsUser("98105", false);
        // The button is driven by a bare ACTION_UP touch at (0, 0), not by performClick.
        first.findViewById(R.id.gps_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(1500);
        // Without the permission the zip field keeps the seeded 98105.
        assertEquals("98105", ((EditText) first.findViewById(R.id.zip_input)).getText().toString());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A fresh start is brought up with both permissions granted; restartApp also clears old
        // dialogs and toasts.
        DashboardActivity dashboard = restartApp();
        View today = dashboard.findViewById(R.id.todayAQIFragment);
        AppHarness.waitUntil(() -> text(today, R.id.particleCircle).equals("57"));

        dashboard.findViewById(R.id.gps_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The simulated position maps to 94103, whose readings are 38 and 45.
        AppHarness.waitUntil(() -> text(today, R.id.particleCircle).equals("38"));
        assertEquals("94103", ((EditText) dashboard.findViewById(R.id.zip_input)).getText().toString());
        assertEquals("45", text(today, R.id.ozoneCircle));
    }

    @Test
    public void aqiLegend() throws Exception {
        DashboardActivity dashboard = AppHarness.startApp();
        View slider = dashboard.findViewById(R.id.slider);
        // The legend slider starts hidden.
        assertEquals(View.GONE, slider.getVisibility());

        dashboard.findViewById(R.id.todayAQIFragment).performClick();
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The resource strings hold HTML, so each is rendered with Html.fromHtml before being
        // compared with the shown text.
        assertEquals(Html.fromHtml(dashboard.getString(R.string.aqi_info_legend_intro_body)).toString(),
                ((TextView) dashboard.findViewById(R.id.aqi_info_legend_intro_body)).getText().toString());
        assertEquals(Html.fromHtml(dashboard.getString(R.string.aqi_info_legend_outro_body)).toString(),
                ((TextView) dashboard.findViewById(R.id.aqi_info_legend_outro_body)).getText().toString());
        dashboard.findViewById(R.id.handle).performClick();
        assertEquals(View.GONE, slider.getVisibility());

        dashboard.findViewById(R.id.info_button).performClick();
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Tapping a dial while the slider is open closes it, so dial taps toggle it.
        dashboard.findViewById(R.id.tomorrowAQIFragment).performClick();
        assertEquals(View.GONE, slider.getVisibility());

        dashboard.findViewById(R.id.handle).performClick();
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Back closes an open slider first and leaves the dashboard running.
        dashboard.onBackPressed();
        assertEquals(View.GONE, slider.getVisibility());
        assertFalse(dashboard.isFinishing());

        // With the slider away, back closes an open drawer and stays.
        ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void startUpPrompts() throws Exception {
        // An old-app user without a zip: zip prompt, consent, and the upgrade badge's toast.
        startAsUser(null, true);
        AlertDialog zipDialog = waitForDialog(R.string.dashboard_zip_dialog);
        AlertDialog consent = waitForDialog(R.string.dashboard_consent_dialog);
        // Two toasts are expected; only the latest, the upgrade badge's, is checked.
        AppHarness.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(string(R.string.leveled_up_2021_badge_received), ShadowToast.getTextOfLatestToast());
        // Consent is accepted before the zip dialog's OK, which then starts MyProfileActivity.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        zipDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(MyProfileActivity.class.getName()));

        // The zip is saved (as My Profile does); three weeks pass without a report; it is Saturday.
        AppHarness.setZip("98105");
        // Only Joda's clock is shifted, so System.currentTimeMillis and waitUntil's deadline are
        // unaffected. The offset moves "now" three weeks ahead, to Saturday of that ISO week at
        // 12:00, minus the real current time.
        DateTimeUtils.setCurrentMillisOffset(LocalDate.now().plusWeeks(3).withDayOfWeek(DateTimeConstants.SATURDAY).toDateTimeAtStartOfDay().plusHours(12).getMillis() - System.currentTimeMillis());
        try {
            restartApp();
            // A null message finds the shown dialog that has a custom title.
            AlertDialog notReporting = waitForDialog(null);
            assertEquals("You have not reported for a while. Why?", ((TextView) shadowOf(notReporting).getCustomTitleView()).getText().toString());
            waitForDialog(R.string.weekly_observations_survey_reminder_message);
            // After a short idle, the consent, zip and badge prompts must not come back.
            idle(1000);
            assertNull(findDialog(R.string.dashboard_consent_dialog));
            assertNull(findDialog(R.string.dashboard_zip_dialog));
            assertEquals(0, ShadowToast.shownToastCount());
            // Item 2 is chosen and confirmed; the answer is stored on the server asynchronously.
            shadowOf(notReporting.getListView()).performItemClick(2);
            notReporting.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Week week = APIService.gson.fromJson(AppHarness.api(h -> APIService.weekFilterByDate(DateTime.now(), h)), Week.class);
            // Each poll sends a fresh request and blocks inside it until the reply comes, until
            // the stored answers hold choice 4013.
            AppHarness.waitUntil(() -> AppHarness.api(h -> APIService.userSurveyAnswersGetByUserAndQuestionID(4, week.getWeekID(), 401, DateTime.now(), h)).contains("4013"));

            // Reported now, so the next start asks for this week's observations instead.
            restartApp();
            // Once the user has reported, the next start asks for this week's observations.
            waitForDialog(R.string.dashboard_ask_for_obs_dialog);
        } finally {
            // The system clock is restored even when an assertion fails, so later tests run on
            // real time.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void weeklyReminderNotification() throws Exception {
        AppHarness.startApp();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Start-up has scheduled the reminder; this reads the first alarm Robolectric has
        // recorded.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.triggerAtTime);
        // The alarm must fall on Monday at 10:00 local time, within the next week, and repeat
        // weekly.
        assertEquals(Calendar.MONDAY, when.get(Calendar.DAY_OF_WEEK));
        assertEquals(10, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, when.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + Utility.weekInMillis());
        assertEquals(Utility.weekInMillis(), alarm.interval);
        // The alarm's PendingIntent must target the reminder receiver.
        assertEquals(WeeklyObsReminderReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(notificationManager);
        // send() fires the receiver as the alarm would, and the notification is posted
        // asynchronously.
        alarm.operation.send();
        AppHarness.waitUntil(() -> notifications.size() == 1);
        Notification reminder = notifications.getAllNotifications().get(0);
        assertEquals(string(R.string.observations_reminder_title), reminder.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        // Clearing the notification lets the check below start from zero.
        notificationManager.cancelAll();

        // After the study's last week, the reminder posts nothing.
        AppHarness.afterTheLastWeek(() -> {
            // The second server must report the study as over before the alarm is fired again.
            assertEquals("true", AppHarness.api(APIService::weekIsAfterLast));
            alarm.operation.send();
            // The idle gives the receiver time to finish, so the zero count below is final.
            idle(2000);
            assertEquals(0, notifications.size());
        });
    }

    @Test
    public void drawerAndButtonsOpenTheirScreens() throws Exception {
        // An upgraded user with a zip is seeded, so the badges screen shows the upgrade badge and
        // no zip dialog is needed.
        DashboardActivity dashboard = startAsUser("98105", true);
        // Loaded: the gates are open and the upgrade badge is awarded.
        AppHarness.waitUntil(() -> !((BaseActivity) dashboard).weekIsAfterLast && ShadowToast.shownToastCount() == 2);
        User user = AppHarness.user();
        // Participants are read with the user's own id, as the summary screen requests them.
        int participants = APIService.gson.fromJson(AppHarness.api(h -> APIService.systemStatsByDateFilter(DateTime.now(), user.getUserId(), h)), SystemStatsByDate.class).getAllUserCount();
        Menu drawer = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();

        drawer.performIdentifierAction(R.id.nav_observations, 0);
        assertShows(AppHarness.next(ObservationsActivity.class), "How much wildfire smoke did you see or smell?");
        drawer.performIdentifierAction(R.id.nav_nearme, 0);
        // Near Me is checked through the User passed in its "CurrentUser" extra, not through its
        // views.
        assertEquals("98105", ((User) AppHarness.next(NearMeActivity.class).getIntent().getSerializableExtra("CurrentUser")).getZipCode());
        drawer.performIdentifierAction(R.id.nav_myprofile, 0);
        assertShows(AppHarness.next(MyProfileActivity.class), "98105");
        drawer.performIdentifierAction(R.id.nav_badges, 0);
        assertShows(AppHarness.next(BadgesActivity.class), "Leveled Up");
        drawer.performIdentifierAction(R.id.nav_weekly_summary, 0);
        assertEquals(String.valueOf(participants), ((TextView) AppHarness.next(WeeklySummaryActivity.class).findViewById(R.id.weekly_summary_statistics_total_participants)).getText().toString());
        drawer.performIdentifierAction(R.id.nav_about_the_study, 0);
        assertShows(AppHarness.next(AboutTheStudyActivity.class), "What is this study?");
        drawer.performIdentifierAction(R.id.nav_wcid, 0);
        assertShows(AppHarness.next(WCIDActivity.class), "Before smoke arrives");
        drawer.performIdentifierAction(R.id.nav_quiz_corner, 0);
        QuizCornerActivity quizCorner = AppHarness.next(QuizCornerActivity.class);
        assertShows(quizCorner, "Smoke Smarts");
        // Home from another screen closes it, back to the dashboard.
        ((NavigationView) quizCorner.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        // Home from another screen finishes that screen and starts nothing new.
        assertTrue(quizCorner.isFinishing());

        dashboard.findViewById(R.id.observations).performClick();
        assertShows(AppHarness.next(ObservationsActivity.class), "How much wildfire smoke did you see or smell?");
        dashboard.findViewById(R.id.near_me).performClick();
        AppHarness.next(NearMeActivity.class);
        dashboard.findViewById(R.id.quiz_corner).performClick();
        assertShows(AppHarness.next(QuizCornerActivity.class), "Air Quality 101");
        dashboard.findViewById(R.id.what_can_I_do).performClick();
        assertShows(AppHarness.next(WCIDActivity.class), "When it is smoky");
    }

    @Test
    public void afterTheLastWeekGatedItemsShowTheDeactivatedDialog() throws Exception {
        AppHarness.afterTheLastWeek(() -> {
            DashboardActivity dashboard = AppHarness.startApp();
            Menu drawer = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
            // 0 stands for the dashboard's observations button in place of a drawer item.
            for (int item : new int[]{R.id.nav_observations, R.id.nav_badges, R.id.nav_weekly_summary, 0}) {
                // Clearing earlier dialogs makes waitForDialog find only this round's dialog.
                ShadowDialog.reset();
                if (item == 0) {
                    dashboard.findViewById(R.id.observations).performClick();
                } else {
                    drawer.performIdentifierAction(item, 0);
                }
                AlertDialog deactivated = waitForDialog(R.string.deactivated_dialog_text);
                // The neutral button must open the deactivated URL in a browser.
                deactivated.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
                Intent browser = waitForStart(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
                assertEquals(string(R.string.deactivated_dialog_url), browser.getDataString());
            }
        });
    }

    // ----- helpers -----

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void idle(long millis) {
        // The wait goes through waitUntil so the main looper keeps running; waits over 30 s would
        // time out.
        long end = System.currentTimeMillis() + millis;
        AppHarness.waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static void pressEnter(View view) {
        // Enter is sent as a key-down and then a key-up, as a keyboard sends it.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static Bitmap arrow(View dial) {
        // The arrow is read from the view's background, which must be a BitmapDrawable.
        return ((BitmapDrawable) dial.findViewById(R.id.arrowHereSurfaceView).getBackground()).getBitmap();
    }

    /** The shown alert dialog with this message, or (message null) with a custom title. */
    private static AlertDialog findDialog(Integer message) {
        // getShownDialogs also lists dialogs that have since closed, so only those still showing
        // can match.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                ShadowAlertDialog shadow = shadowOf((AlertDialog) d);
                // String.valueOf turns a null message into "null", so a dialog without a message
                // does not match.
                if (message == null ? shadow.getCustomTitleView() != null : string(message).equals(String.valueOf(shadow.getMessage()))) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    private static AlertDialog waitForDialog(Integer message) {
        AppHarness.waitUntil(() -> findDialog(message) != null);
        // The dialog is looked up again after the wait, because the lambda cannot return it.
        return findDialog(message);
    }

    /** Waits for the app to start an activity with an intent that fits. */
    private static Intent waitForStart(Predicate<Intent> fits) {
        Intent[] started = new Intent[1];
        AppHarness.waitUntil(() -> {
            // Each poll takes one intent off Robolectric's record, and any that do not fit are
            // dropped.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && fits.test(intent)) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static void assertShows(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(screen.getClass().getSimpleName() + " shows no \"" + text + "\"", found.isEmpty());
    }

    private static DashboardActivity restartApp() throws Exception {
        // Old dialog and toast records are cleared so lookups and toast counts cover the new start
        // only.
        ShadowDialog.reset();
        ShadowToast.reset();
        return AppHarness.startApp();
    }

    private static String text(View dial, int id) {
        return ((TextView) dial.findViewById(id)).getText().toString();
    }

    private static int background(View dial, int id) {
        // This returns the drawable resource the background was created from, so colours are
        // compared as resource ids.
        return shadowOf(dial.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Puts this device's user on the server (with a zip; upgraded from the old app or not), then starts the app. */
    private static DashboardActivity startAsUser(String zip, boolean upgraded) throws Exception {
        AppHarness.server();
        String guid = Utility.getUniqueDeviceID();
        RequestParams params = new RequestParams();
        params.put("guid", guid);
        params.put("sig", Signature.generateSignature(guid, APIClient.secret));
        // The user JSON is built by hand; for zip "98105" and not upgraded it reads
        // {"guid":"…","zipCode":"98105","upgradedToNewApp":false}, and a null zip leaves the
        // zipCode pair out.
        params.put("user", "{\"guid\":\"" + guid + "\"," + (zip == null ? "" : "\"zipCode\":\"" + zip + "\",") + "\"upgradedToNewApp\":" + upgraded + "}");
        String[] reply = new String[1];
        // The insert is sent to the same server the app uses, signed over the guid as the app's
        // client signs it.
        APIClient.jsonPost("User/insert", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                reply[0] = responseString;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure stores its status, which then shows in the assertion message below.
                reply[0] = "failed " + statusCode;
            }
        });
        AppHarness.waitUntil(() -> reply[0] != null);
        // The reply must echo this device's guid before the app is started as that user.
        assertTrue(reply[0], reply[0].contains(guid));
        return AppHarness.startApp();
    }
}
