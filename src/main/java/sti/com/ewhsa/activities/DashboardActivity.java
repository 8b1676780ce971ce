/*
 * Runs the app's home screen, which shows today's and tomorrow's air quality and leads to the
 * other screens. A static chain of server requests loads a week flag and the user for this device,
 * creating the user when the server has none, and assigns a survey order. It then launches this
 * activity with both values in the intent and finishes the caller. onCreate schedules a weekly
 * reminder alarm, wires the legend slider, zip code fragment and buttons, then chooses startup
 * prompts; with the week flag false, a second request chain picks the prompt and checks for a
 * badge. setAllAQIData fills the two cards and draws the needle bitmap.
 */
package sti.com.ewhsa.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belronia.smokesense.model.AQI;
import com.belronia.smokesense.model.BadgeReceived;
import com.belronia.smokesense.model.Choice;
import com.belronia.smokesense.model.User;
import com.belronia.smokesense.model.UserProfileStats;
import com.belronia.smokesense.model.UserSurveyAnswers;
import com.belronia.smokesense.model.UserSurveyStatus;
import com.belronia.smokesense.model.Week;
import com.belronia.smokesense.model.bulk.BulkQuestion;
import com.belronia.smokesense.model.bulk.BulkSurvey;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import sti.com.ewhsa.R;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.fragments.ZipCodeInputFragment;
import sti.com.ewhsa.utility.GetAQITask;
import sti.com.ewhsa.utility.Utility;
import sti.com.ewhsa.utility.UtilitySingleton;
import sti.com.ewhsa.utility.WeeklyObsReminderReceiver;

/**
 * Home screen activity. It must be started through requestNewDashboardActivity, or with an intent
 * carrying the same two extras, because onCreate reads the user JSON and the week flag from the
 * intent with no fallback.
 */
public class DashboardActivity extends BaseActivity {

    /**
     * Intent extra key for the user serialized to JSON by surveyOrderCalled and parsed back in
     * onCreate; both sides must use this same constant.
     */
    private static final String USER_ARGUMENT = "User";
    /**
     * Intent extra key for the server's week flag. When it is true, onCreate skips the weekly
     * checks and the observations button shows the deactivated dialog.
     */
    private static final String WEEK_IS_AFTER_LAST_ARGUMENT = "WeekIsAfterLast";

    /**
     * Entry point for opening the dashboard. It fetches the week flag, then the user by device ID,
     * inserting a user when the lookup yields none, then hands off to gotUserResponse. A failed
     * response or a thrown exception at a later step restarts the whole chain from the week flag
     * request. A failure of the first request instead waits for the user to press the retry
     * dialog's button. The activity to finish must still be alive, since it hosts the retry dialog
     * and is finished at the end.
     */
    public static void requestNewDashboardActivity(final Context context, final String uniqueDeviceID, final Activity activityToFinish) {
        try {
            APIService.weekIsAfterLast(new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    Log.d("weekIsAfterLast", "failed");
                    // The dialog has only a positive button and no cancel listener, so retrying
                    // means calling this method again from the top.
                    new AlertDialog.Builder(activityToFinish)
                            .setMessage(R.string.retry_dialog_text)
                            .setPositiveButton(Utility.getStringResource(R.string.dashboard_zip_dialog_ok), (dialog, which) -> requestNewDashboardActivity(context, uniqueDeviceID, activityToFinish))
                            .create()
                            .show();
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    Log.d("weekIsAfterLast", "succeeded");
                    // Boolean.valueOf is true only for the text "true" in any letter case. Any
                    // other body, such as "1" or "yes", yields false and never null.
                    final Boolean weekIsAfterLast = Boolean.valueOf(responseBody);
                    try {
                        APIService.userGetByGuid(uniqueDeviceID, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                Log.d("userGetByGuid", "failed");
                                requestNewDashboardActivity(context, uniqueDeviceID, activityToFinish);
                            }
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                Log.d("userGetByGuid", "succeeded");
                                // A body that Gson parses to null means the server has no user for
                                // this device ID, so one is inserted before continuing.
                                User user = APIService.gson.fromJson(responseBody, User.class);
                                if (user == null) {
                                    try {
                                        APIService.userInsertByGuid(uniqueDeviceID, new TextHttpResponseHandler() {
                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                                Log.d("userInsertByGuid", "failed");
                                                requestNewDashboardActivity(context, uniqueDeviceID, activityToFinish);
                                            }
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                                Log.d("userInsertByGuid", "succeeded");
                                                // The insert's response body is parsed as the new
                                                // user and passed on exactly as a fetched user would
                                                // be.
                                                User user = APIService.gson.fromJson(responseBody, User.class);
                                                gotUserResponse(context, uniqueDeviceID, user, activityToFinish, weekIsAfterLast);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        requestNewDashboardActivity(context, uniqueDeviceID, activityToFinish);
                                    }
                                } else {
                                    gotUserResponse(context, uniqueDeviceID, user, activityToFinish, weekIsAfterLast);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        requestNewDashboardActivity(context, uniqueDeviceID, activityToFinish);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            requestNewDashboardActivity(context, uniqueDeviceID, activityToFinish);
        }
    }

    /**
     * Second stage: asks the server to assign a survey order for the survey type in the
     * smoke_smarts_survey_type_id integer resource, and continues to surveyOrderCalled only once
     * that succeeds. A failed response restarts the whole chain. An exception thrown while sending
     * is only printed, and the chain stops there.
     */
    private static void gotUserResponse(final Context context, final String uniqueDeviceID, final User user, final Activity activityToFinish, final Boolean weekIsAfterLast) {
        try {
            APIService.userAssignSurveyOrder(Utility.getIntegerResource(R.integer.smoke_smarts_survey_type_id), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    Log.d("async_task", "userAssignSurveyOrder failed");
                    requestNewDashboardActivity(context, uniqueDeviceID, activityToFinish);
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    Log.d("async_task", "userAssignSurveyOrder succeeded");
                    surveyOrderCalled(context, uniqueDeviceID, user, activityToFinish, weekIsAfterLast);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final stage, run from the HTTP callback: marks the user active, publishes the user to
     * UtilitySingleton and starts a fresh DashboardActivity. The user must be non-null here
     * because getZipCode is called on it directly.
     */
    private static void surveyOrderCalled(Context context, String uniqueDeviceID, User user, Activity activityToFinish, Boolean weekIsAfterLast) {
        // Last-active is updated only for users who already have a zip code. The request is
        // fire-and-forget, and its outcome does not delay the launch below.
        if (user.getZipCode() != null) {
            try {
                APIService.userSetLastActive(user.getGuid(), new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                        Log.d("async_task", "userSetLastActive");
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        Log.d("async_task", "userSetLastActive succeeded");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set before the launch so that anything reading the singleton sees the same user the
        // dashboard is given.
        UtilitySingleton.setCurrentUser(user);
        Intent intent = new Intent(context, DashboardActivity.class);
        // The user travels as a JSON string, and onCreate parses it back with the same Gson
        // instance.
        intent.putExtra(USER_ARGUMENT, APIService.gson.toJson(user));
        intent.putExtra(WEEK_IS_AFTER_LAST_ARGUMENT, weekIsAfterLast);
        // Required because the context may be an application context, and Android only allows
        // starting an activity from a non-activity context with the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Finishing the caller after starting the dashboard replaces that screen rather than
        // leaving it underneath.
        activityToFinish.finish();
    }

    /**
     * Looks up the week containing now, then asks the server to upgrade the user's badge for that
     * week. When a badge is granted, it shows a toast on the current dashboard. It is static and
     * reaches the UI only through dashboardInstance, so it relies on onCreate having already run;
     * onCreate calls it last in the normal-week chain. Failures are only logged.
     */
    private static void insertBadge() {
        try {
            APIService.weekFilterByDate(DateTime.now(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    Log.d("async_task", "weekFilterByDate failed");
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    Log.d("async_task", "weekFilterByDate succeeded");
                    Week week = APIService.gson.fromJson(responseBody, Week.class);

                    try {
                        APIService.userBadgeUpgrade(week.getWeekID(), DateTime.now(), new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                Log.d("async_task", "userBadgeUpgrade failed");
                                Log.d("badgeInsert", String.valueOf(responseBody));
                            }
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                BadgeReceived badgeReceived = APIService.gson.fromJson(responseBody, BadgeReceived.class);
                                Log.d("async_task", "userBadgeUpgrade succeeded");

                                // Any badge text other than this exact sentence counts as a new
                                // badge; the comparison is case-sensitive.
                                if (!badgeReceived.getBadge().equals("No badge received")) {
                                    for (int i = 0; i < 2; i++) {
                                        Toast.makeText(dashboardInstance, dashboardInstance.getResources().getString(R.string.leveled_up_2021_badge_received), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key in this activity's private preferences marking that the user accepted the consent
     * dialog. It defaults to false, so the dialog reappears on every onCreate until accepted.
     */
    private static final String CONSENT_SHARED_PREFERENCE = "SmokeSenseConsented";

    /**
     * Most recently created dashboard, set at the top of onCreate. The static helpers insertBadge
     * and getInstance reach the UI through it.
     */
    static DashboardActivity dashboardInstance;
    /**
     * User parsed from the launch intent in onCreate. Its zip code seeds the zip fragment and
     * decides whether the zip prompt appears.
     */
    public User mUser;
    /**
     * Zip code input hosted in the zip_input_w_icon layout. It is the source of getCurrentZipCode
     * and must exist before onStart and onResume call into it.
     */
    private ZipCodeInputFragment zipFragment;
    /**
     * Slide-in and slide-out animations for the legend panel, loaded once in onCreate.
     */
    private Animation animUp, animDown;
    /**
     * Collapsible legend panel, hidden at start and toggled by the four views that share
     * expandCollapseListener.
     */
    private LinearLayout slider;
    /**
     * Copy of the week flag from the intent. It is never null after onCreate because getBoolean
     * returns a primitive, so unboxing it in the observations listener cannot throw.
     */
    private  Boolean weekIsAfterLast;

    /**
     * Tells the user a zip code is needed and sends them to the profile screen whether they press
     * OK or cancel, so no path just closes the dialog. The progress dialog is handed on to the
     * profile request unchanged.
     */
    public static void createAndShowZipDialog(final Activity activity, final ProgressDialog loading) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dashboard_zip_dialog)
                .setPositiveButton(Utility.getStringResource(R.string.dashboard_zip_dialog_ok), (dialog, which) -> {
                    dialog.dismiss();
                    MyProfileActivity.requestNewMyProfileActivity(activity.getApplication().getApplicationContext(), Utility.getUniqueDeviceID(), loading, activity);
                })
                .setOnCancelListener(dialog -> {
                    dialog.dismiss();
                    MyProfileActivity.requestNewMyProfileActivity(activity.getApplication().getApplicationContext(), Utility.getUniqueDeviceID(), loading, activity);
                })
                .create()
                .show();
    }

    /**
     * Plain prompt asking the user to report observations; both OK and cancel only dismiss it.
     */
    private static void createAndShowObservationsDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(Utility.getStringResource(R.string.dashboard_ask_for_obs_dialog))
                .setPositiveButton(Utility.getStringResource(R.string.dashboard_ask_for_obs_dialog_ok), (dialog, which) -> {
                    dialog.dismiss();
                })
                .setOnCancelListener(dialog -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    /**
     * Loads the survey of the not_reported_survey_type_id type and shows its question as a
     * single-choice dialog. It relies on the response holding at least one survey with at least
     * one question, and uses only the first of each. Submitting sends two requests in order: first
     * the survey record for the given week, then, only after that succeeds, the chosen answer with
     * the current AQI.
     */
    private static void createAndShowNotReportingDialog(final Activity activity, final String uniqueDeviceID, final ProgressDialog loading, final Week week) {
        try {
            APIService.bulkSurveyFilterByTypeID(Utility.getIntegerResource(R.integer.not_reported_survey_type_id),  new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    Log.d("async_task", "bulkSurveyFilterByTypeID failed");
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    Log.d("async_task", "bulkSurveyFilterByTypeID succeeded");
                    java.lang.reflect.Type list_bulk_type = new TypeToken<ArrayList<BulkSurvey>>(){}.getType();
                    List<BulkSurvey> bulkSurveys = APIService.gson.fromJson(responseBody, list_bulk_type);
                    final BulkSurvey bulkSurvey = bulkSurveys.get(0);
                    final BulkQuestion bulkQuestion = bulkSurvey.getQuestions().get(0);
                    // Choice labels are copied in the same order as getChoices, so a list position
                    // maps straight back to its Choice object in the submit handler.
                    final List<String> choices = Lists.newArrayList();
                    for (Choice c : bulkQuestion.getChoices()) {
                        choices.add(c.getChoice());
                    }

                    TextView customTitle = new TextView(activity);
                    customTitle.setText(bulkQuestion.getQuestion().getQuestion());
                    // The title is a custom TextView so that its size, colour and padding come
                    // from the dimension and colour resources instead of the dialog theme.
                    customTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.getDimension(R.dimen.dashboard_not_reporting_title_text_font_size_sp));
                    customTitle.setTextColor(ContextCompat.getColor(activity, R.color.Black));
                    customTitle.setPadding(Utility.getDimension(R.dimen.dashboard_not_reporting_title_left_right_padding), Utility.getDimension(R.dimen.dashboard_not_reporting_title_top_bottom_padding), Utility.getDimension(R.dimen.dashboard_not_reporting_title_left_right_padding), Utility.getDimension(R.dimen.dashboard_not_reporting_title_top_bottom_padding));

                    AlertDialog surveyDialog = new AlertDialog.Builder(activity)
                            .setCustomTitle(customTitle)
                            .setSingleChoiceItems(choices.toArray(new String[choices.size()]), 0, (dialog, which) -> {})
                            .setPositiveButton("Submit", (dialog, which) -> {
                                // The progress dialog appears after the survey dialog closes. It
                                // stays up until the answer request ends or the first request
                                // fails.
                                loading.setMessage("Saving answer.");
                                dialog.dismiss();
                                loading.show();
                                // Example: with choices A, B and C and B tapped, the checked
                                // position is 1, and getChoices().get(1) supplies B's choice ID.
                                Choice choice = bulkQuestion.getChoices().get(((AlertDialog)dialog).getListView().getCheckedItemPosition());
                                UserSurveyAnswers answer = UserSurveyAnswers.newBuilder()
                                        .setQuestionID(bulkQuestion.getQuestion().getQuestionID())
                                        .addChoiceID(choice.getChoiceID())
                                        .build();
                                try {
                                    // The survey-level submit must come first; the answer submit
                                    // is issued only from its success callback.
                                    APIService.userSurveySubmit(bulkSurvey.getSurvey().getSurveyID(), week.getWeekID(), DateTime.now(), new TextHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                            Log.d("async_task", "userSurveySubmit failed");
                                            loading.dismiss();
                                        }
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                            Log.d("async_task", "userSurveySubmit succeeded");
                                            try {
                                                // The answer carries the current AQI kept in
                                                // UtilitySingleton, which setAllAQIData sets from
                                                // today's overall reading.
                                                APIService.userSurveyAnswersSubmit(bulkSurvey.getSurvey().getSurveyID(), week.getWeekID(), answer, DateTime.now(), UtilitySingleton.getCurrentAQI(), new TextHttpResponseHandler() {
                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                                        Log.d("async_task", "userSurveyAnswersSubmit failed");
                                                        loading.hide();
                                                    }
                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                                        Log.d("async_task", "userSurveyAnswersSubmit succeeded");
                                                        loading.hide();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            })
                            .setCancelable(false)
                            .create();
                    // Back-press cancel is disabled on the builder and outside taps here, so the
                    // dialog closes only through Submit.
                    surveyDialog.setCanceledOnTouchOutside(false);
                    surveyDialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Reloads air quality on every return to the screen, including the first start, so the cards
     * follow the zip code currently in the fragment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        runGetAQITask();
    }

    /**
     * Builds the screen from the launch intent. It schedules the weekly reminder alarm, inflates
     * the dashboard layout, and wires the legend slider, zip fragment and navigation buttons. It
     * then decides which startup prompts to show. The intent must carry the user and week extras
     * written by surveyOrderCalled.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Published first so that insertBadge, which calls back later, can reach this instance.
        dashboardInstance = this;

        Log.d("Location","Dashboard");
        // Computes Monday 10:00 in local time. Setting DAY_OF_WEEK stays within the current
        // calendar week, so if that Monday 10:00 has already passed, it moves one week forward.
        // For example, on a Wednesday it first resolves to two days ago and becomes next Monday;
        // on a Monday at 9:00 it stays today at 10:00.
        long milliseconds = System.currentTimeMillis();
        Calendar calendarNextObservation = Calendar.getInstance();
        calendarNextObservation.setTimeInMillis(milliseconds);
        calendarNextObservation.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendarNextObservation.set(Calendar.AM_PM, Calendar.AM);
        // HOUR_OF_DAY, set last, overrides the AM_PM field. Seconds and milliseconds are not
        // reset, so the trigger keeps those from the current time.
        calendarNextObservation.set(Calendar.HOUR_OF_DAY, 10);
        calendarNextObservation.set(Calendar.MINUTE, 0);
        if (calendarNextObservation.getTimeInMillis() <= milliseconds) {
            calendarNextObservation.setTimeInMillis(calendarNextObservation.getTimeInMillis() + Utility.weekInMillis());
        }
        // The weekly observations reminder fires from then on, once a week.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // setRepeating cancels any alarm already set for an equal PendingIntent. Re-registering on
        // each onCreate therefore replaces the previous alarm instead of adding another.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarNextObservation.getTimeInMillis(), Utility.weekInMillis(), PendingIntent.getBroadcast(this, 0, new Intent(this, WeeklyObsReminderReceiver.class), 0));

        // getExtras is dereferenced without a check, so the activity depends on being launched
        // with its extras. A missing week flag reads as false.
        Bundle activityNewDashboardArguments = getIntent().getExtras();
        String serializedUser = activityNewDashboardArguments.getString(USER_ARGUMENT);
        mUser = APIService.gson.fromJson(serializedUser, User.class);
        weekIsAfterLast = activityNewDashboardArguments.getBoolean(WEEK_IS_AFTER_LAST_ARGUMENT);

        // The dashboard content is inflated into the layout_stub ViewStub. This must happen before
        // any findViewById below, which would otherwise not find the dashboard views.
        ViewStub stub = findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.activity_dashboard);
        stub.inflate();

        //set the animation
        animUp = AnimationUtils.loadAnimation(this,R.anim.anim_up);
        animDown = AnimationUtils.loadAnimation(this,R.anim.anim_down);

        //initialize controls
        slider = findViewById(R.id.slider);

        TextView aqiInfoIntroBody = findViewById(R.id.aqi_info_legend_intro_body);
        aqiInfoIntroBody.setText(Html.fromHtml(getString(R.string.aqi_info_legend_intro_body)));

        TextView aqiInfoOutroBody = findViewById(R.id.aqi_info_legend_outro_body);
        aqiInfoOutroBody.setText(Html.fromHtml(getString(R.string.aqi_info_legend_outro_body)));

        //set OnClickListener to down arrow
        slider.setVisibility(View.GONE);
        // Shared toggle: hides the keyboard and clears focus so the zip field stops editing, then
        // slides the legend out if it is showing or in if it is hidden. On close, the animation
        // starts before the panel is hidden. On open, the panel is made visible before animating
        // so the slide is drawn.
        View.OnClickListener expandCollapseListener = v -> {
            Utility.hideKeyboard(DashboardActivity.this);
            getWindow().getDecorView().clearFocus();
            if (slider.getVisibility()==View.VISIBLE) {
                slider.startAnimation(animDown);
                slider.setVisibility(View.GONE);
            }
            else{
                slider.setVisibility(View.VISIBLE);
                slider.startAnimation(animUp);
            }
        };
        findViewById(R.id.tomorrowAQIFragment).setOnClickListener(expandCollapseListener);
        findViewById(R.id.todayAQIFragment).setOnClickListener(expandCollapseListener);
        findViewById(R.id.handle).setOnClickListener(expandCollapseListener);
        findViewById(R.id.info_button).setOnClickListener(expandCollapseListener);

        //pass id of zip_input_w_icon RelativeLayout to Fragment
        RelativeLayout zipInputLayout = findViewById(R.id.zip_input_w_icon);
        // The fragment gets its container ID and the user's zip code, which is null for a user who
        // has not set one.
        if (zipFragment == null) {
            // create ZipCodeInputFragment with id of zip_input_w_icon RelativeLayout object
            zipFragment = ZipCodeInputFragment.createZipCodeInput(R.id.zip_input_w_icon, mUser.getZipCode());
        }
        // now, push ZipCodeInputFragment into its container
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.zip_input_w_icon, zipFragment);
        // commit is asynchronous. The executePendingTransactions call that follows forces the add
        // to happen now, so the fragment is attached before setListener, onStart and onResume use
        // it.
        transaction.commit();

        //attach the fragment right away
        getSupportFragmentManager().executePendingTransactions();

        // Captured once for the click handlers; me passes this activity to the other screens'
        // request methods and to the prompt helpers from inside anonymous callbacks.
        final String uniqueDeviceID = Utility.getUniqueDeviceID();
        final DashboardActivity me = this;

        findViewById(R.id.observations).setOnClickListener(v -> {
            // When the week flag is set, the observations screen is not opened and the deactivated
            // dialog is shown instead.
            if (weekIsAfterLast) {
                createAndShowFunctionDeactivatedDialog();
            } else {
                // The observation time is stored in UtilitySingleton before the request starts.
                UtilitySingleton.setObsTime(DateTime.now());
                ObservationsActivity.requestNewObservationsActivity(getApplicationContext(), uniqueDeviceID, loading, null, me, DateTime.now(), 0);
            }
        });
        findViewById(R.id.near_me).setOnClickListener(v -> {
            NearMeActivity.requestNearMeActivity(getApplicationContext(), uniqueDeviceID, loading, null, me);
        });
        findViewById(R.id.quiz_corner).setOnClickListener(v -> QuizCornerActivity.requestNewQuizCornerActivity(getApplicationContext(), null));
        findViewById(R.id.what_can_I_do).setOnClickListener(v -> {
            WCIDActivity.requestNewWCIDActivity(getApplicationContext(), null);
        });

        // Acts only on the key-down event, so one Enter press applies the typed zip code once.
        // Returning true consumes the event so the field does not also handle Enter.
        zipFragment.setListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                setNewZipCodeAll(zipFragment.getZipCode());
                return true;
            }
            return false;
        });

        // Tapping empty space on the dashboard closes the soft keyboard.
        findViewById(R.id.activity_dashboard).setOnClickListener(view -> {
            Utility.hideKeyboard(DashboardActivity.this);
        });

        // Two startup paths. With the week flag set, only the zip prompt (when the user has no zip
        // code) and the consent prompt can appear. Otherwise, three chained requests run before
        // any prompt is chosen: the current week, this week's survey statuses, then profile stats.
        // A failure anywhere in that chain only logs and shows nothing.
        if (weekIsAfterLast) {
            //week is after final so don't run the normal logic
            if (mUser.getZipCode() == null) {
                createAndShowZipDialog(this, loading);
            }

            // getPreferences uses a preferences file tied to this activity, so the consent flag is
            // read and written only through this activity.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (!preferences.getBoolean(CONSENT_SHARED_PREFERENCE, false)) {
                createAndShowConsentDialog(this, preferences);
            }
        }
        else {
            //week is not after final so run normal logic
            try {
                APIService.weekFilterByDate(DateTime.now(), new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                        Log.d("weekFilterByDate", "failed");
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        Log.d("weekFilterByDate", "success");
                        final Week week = APIService.gson.fromJson(responseBody, Week.class);

                        // This is Joda's ISO day of week, so the weekly reminder check runs only
                        // on Saturdays.
                        int dayOfWeek = LocalDate.now().getDayOfWeek();
                        if (week != null && dayOfWeek == DateTimeConstants.SATURDAY) {
                            checkForSubmittedWeeklyObservationSurveys(week.getWeekID());
                        }

                        try {
                            // Fetches the user's survey statuses for the current week. The list is
                            // kept final so the nested stats callback can read it.
                            APIService.userSurveyStatusFilter(week.getWeekID(), new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                    Log.d("async_task", "userSurveyStatusFilter failed");
                                }
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                    Log.d("async_task", "userSurveyStatusFilter succeeded");
                                    java.lang.reflect.Type list_userSurveyStatus_type = new TypeToken<ArrayList<UserSurveyStatus>>(){}.getType();
                                    final List<UserSurveyStatus> userSurveyStatuses = APIService.gson.fromJson(responseBody, list_userSurveyStatus_type);

                                    try {
                                        APIService.userProfileStatsFilter(DateTime.now(), new TextHttpResponseHandler() {
                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                                Log.d("async_task", "userProfileStatsFilter failed");
                                            }
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                                Log.d("async_task", "userProfileStatsFilter succeeded");
                                                UserProfileStats userProfileStats = APIService.gson.fromJson(responseBody, UserProfileStats.class);

                                                // Stays true when the status list is empty or none
                                                // of its entries is submitted; a single submitted
                                                // survey clears it.
                                                boolean noObservationSubmitted = true;
                                                for (UserSurveyStatus userSurveyStatus : userSurveyStatuses) {
                                                    if (userSurveyStatus.isSubmitted()) {
                                                        noObservationSubmitted = false;
                                                    }
                                                }
                                                // At most one of these three prompts appears, in
                                                // priority order: missing zip code, then the
                                                // more-than-two-weeks flag from the profile stats,
                                                // then no observation this week. Example: a user
                                                // with a zip code, a false stats flag and an empty
                                                // status list sees only the observations prompt.
                                                if (mUser.getZipCode() == null) {
                                                    createAndShowZipDialog(me, loading);
                                                } else if (userProfileStats != null && userProfileStats.getMoreThanTwoWeeks()) {
                                                    createAndShowNotReportingDialog(me, uniqueDeviceID, loading, week);
                                                } else if (noObservationSubmitted) {
                                                    createAndShowObservationsDialog(me);
                                                }

                                                // Consent is checked independently of the prompt
                                                // chosen above, so two dialogs can be open at once.
                                                SharedPreferences preferences = getPreferences(MODE_PRIVATE);
                                                if (!preferences.getBoolean(CONSENT_SHARED_PREFERENCE, false)) {
                                                    createAndShowConsentDialog(me, preferences);
                                                }

                                                // Runs last, after the prompts, and only on this
                                                // normal-week path.
                                                insertBadge();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Applies a zip code chosen by the user, and ignores null. The fragment text is updated first
     * because runGetAQITask reads the zip code back from the fragment.
     */
    public void setNewZipCodeAll(String zipCode) {
        if (zipCode != null) {
            zipFragment.setZipText(zipCode);
            runGetAQITask();
        }
    }

    /**
     * Starts the loading animation, then requests readings for the fragment's current zip code.
     * With a null or empty zip code, the animation still starts but no request is made.
     */
    public void runGetAQITask() {
        loadingAnimation();

        String currentZipCode = getCurrentZipCode();
        if (currentZipCode != null && !currentZipCode.isEmpty()) {
            new GetAQITask(this).execute("https://aqi-service.example/" + "AirNow/allaqi?zipCode=" + currentZipCode);
        }
    }

    /**
     * Reads the zip code from the fragment on each call; nothing is cached in the activity.
     */
    public String getCurrentZipCode() {
        return zipFragment.getZipCode();
    }

    /**
     * googleConnect and googleDisconnect are paired across onStart and onStop, so each start of
     * the screen is matched by one stop.
     */
    @Override
    protected void onStart() {
        zipFragment.googleConnect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        zipFragment.googleDisconnect();
        super.onStop();
    }

    /**
     * Asks which observation surveys were submitted for the given week and shows the weekly
     * reminder only when that list is empty. A failed request only logs, so no reminder appears.
     */
    private void checkForSubmittedWeeklyObservationSurveys(int weekId) {
        try {
            APIService.userSurveyGetSurveysSubmittedForWeek(weekId, Utility.getIntegerResource(R.integer.observations_survey_type_id),  new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    Log.d("surveysSubmittedForWeek", "failed");
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    java.lang.reflect.Type list_string_type = new TypeToken<List<String>>(){}.getType();
                    List<String> surveysSubmittedForWeek = APIService.gson.fromJson(responseBody, list_string_type);

                    if (surveysSubmittedForWeek.size() == 0)
                        createAndShowWeeklyObservationReminder();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a category number to its label string. Category 0, and any value outside 1 to 6, gives
     * the not-available text. For example, category 3 returns the dial_category_usg text.
     */
    private String getHealthConcernTextFromCategory(int categoryNumber) {

        switch(categoryNumber) {
            case 0:
                return getResources().getString(R.string.dial_category_notavailable);
            case 1:
                return getResources().getString(R.string.dial_category_good);
            case 2:
                return getResources().getString(R.string.dial_category_moderate);
            case 3:
                return getResources().getString(R.string.dial_category_usg);
            case 4:
                return getResources().getString(R.string.dial_category_unhealthy);
            case 5:
                return getResources().getString(R.string.dial_category_veryunhealthy);
            case 6:
                return getResources().getString(R.string.dial_category_hazardous);
        }

        return getResources().getString(R.string.dial_category_notavailable);
    }

    /**
     * Puts both AQI cards into their loading look: the cards fade out, and both load-only image
     * views show the near-me icon blinking. setAllAQIData ends this by clearing the blink, hiding
     * those image views and fading the cards back in.
     */
    private void loadingAnimation(){
        View todayAQIFragmentView = findViewById(R.id.todayAQIFragment);
        View tomorrowAQIFragmentView = findViewById(R.id.tomorrowAQIFragment);

        // One Animation object is shared by both cards so that they fade together.
        Animation animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_out);
        todayAQIFragmentView.setAnimation(animFadeOut);
        tomorrowAQIFragmentView.setAnimation(animFadeOut);

        ImageView todayAQIPieLoadOnlyImageView = findViewById(R.id.todayLoad);
        ImageView tomorrowAQIPieLoadOnlyImageView = findViewById(R.id.tomorrowLoad);


        Animation animBlink = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.blink);
        todayAQIPieLoadOnlyImageView.setImageResource(R.mipmap.ic_fire_near_me);
        tomorrowAQIPieLoadOnlyImageView.setImageResource(R.mipmap.ic_fire_near_me);
        todayAQIPieLoadOnlyImageView.setAnimation(animBlink);
        tomorrowAQIPieLoadOnlyImageView.setAnimation(animBlink);
    }

    /**
     * Turns a list of readings into the two cards. Observation entries feed today's card and every
     * other entry feeds tomorrow's. Within each card, ozone and particle readings are picked
     * separately and missing ones get zero placeholders. Today's overall reading sets the pie
     * colour, the stored current AQI and the needle angle. The method measures views to size the
     * needle bitmap, so it relies on the layout having been laid out already.
     */
    public void setAllAQIData(final List<AQI> allAQI){

        // hdpi and lower screens count as low density and get the narrower arrow.
        int dpi = Utility.getDensity();
        System.out.println("We got this densityDpi:"+dpi);
        Boolean isLowDensity = false;
        if (dpi <= DisplayMetrics.DENSITY_HIGH){
            isLowDensity = true;
        }

        AQI obsParticleAQI = null;
        AQI obsOzoneAQI = null;
        AQI overallAQI = null;

        AQI tomForecastParticleAQI = null;
        AQI tomForecastOzoneAQI = null;
        int tomAggregateCat = 0;

        // Taken from the first entry of any type. It only dates the placeholders below and stays
        // null for an empty list.
        Date forecastDate = null;

        for (AQI aqi : allAQI){
            if (forecastDate == null){
                forecastDate = aqi.getForecastDate();
            }
            // Type matching is exact and case-sensitive, so anything other than "observation" is
            // treated as a forecast.
            if (aqi.getAqiType().equals("observation")){
                // Ozone is tested first, so a name matching both patterns counts as ozone. For
                // ozone the last match wins, while among particle readings the highest AQI is
                // kept. For example, particle readings of 35 and 48 keep the 48 reading.
                if (aqi.getParamName().contains("O3") || aqi.getParamName().contains("Ozone")) {
                    obsOzoneAQI = aqi;
                }
                else if (aqi.getParamName().contains("PM") || aqi.getParamName().contains("Particle")) {
                    if(obsParticleAQI == null || aqi.getAQI() > obsParticleAQI.getAQI())
                        obsParticleAQI = aqi;
                }
            }
            else{
                int catNumber = aqi.getCategoryNumber();
                System.out.println(aqi.getAQI()+" is the AQI, and the cat num is: "+aqi.getCategoryNumber());

                // Tomorrow's headline category is the highest category across all forecast
                // entries, including entries whose name matches neither pollutant.
                tomAggregateCat = Math.max(catNumber, tomAggregateCat);
                if (aqi.getParamName().contains("O3") || aqi.getParamName().contains("Ozone")) {
                    tomForecastOzoneAQI = aqi;
                }
                else if (aqi.getParamName().contains("PM") || aqi.getParamName().contains("Particle")) {
                    // A later particle forecast replaces the kept one when either its AQI or its
                    // category is higher, so the kept reading need not have the highest AQI. For
                    // example, 60 at category 2 followed by 55 at category 3 keeps the second.
                    if( tomForecastParticleAQI == null
                            || aqi.getAQI() > tomForecastParticleAQI.getAQI()
                            || aqi.getCategoryNumber() > tomForecastParticleAQI.getCategoryNumber()
                    ) {
                        tomForecastParticleAQI = aqi;
                    }
                }
            }
        }

        // fill in zero AQIs for the values the API didn't provide
        if (obsParticleAQI == null){
            obsParticleAQI = new AQI();
            // Placeholders carry AQI 0 and category 0, which later render as N/A text, a gray
            // circle and, for the overall reading, no needle.
            obsParticleAQI.setParams(forecastDate, "Particle", "N/A", 0, 0, "observation");
        }
        if (obsOzoneAQI == null){
            obsOzoneAQI = new AQI();
            obsOzoneAQI.setParams(forecastDate, "Ozone", "N/A", 0, 0, "observation");
        }
        if (tomForecastParticleAQI == null){
            tomForecastParticleAQI = new AQI();
            tomForecastParticleAQI.setParams(forecastDate, "Particle", "N/A", 0, 0, "forecast");
        }
        if (tomForecastOzoneAQI == null){
            tomForecastOzoneAQI = new AQI();
            tomForecastOzoneAQI.setParams(forecastDate, "Ozone", "N/A", 0, 0, "forecast");
        }

        // Picks the overall reading. Particle is chosen when it has any value, then ozone replaces
        // it when ozone's AQI or category is higher. Example: particle 42 (category 1) and ozone
        // 55 (category 2) give ozone; particle 0 and ozone 30 also give ozone. When both are 0
        // with category 0, overall stays null and becomes the placeholder below.
        if ((obsParticleAQI.getAQI() > 0 ) || (obsParticleAQI.getCategoryNumber() > 0)) {
            overallAQI = obsParticleAQI;
        }
        if ((obsParticleAQI.getAQI() < obsOzoneAQI.getAQI() )|| (obsParticleAQI.getCategoryNumber() < obsOzoneAQI.getCategoryNumber())) {
            overallAQI = obsOzoneAQI;
        }

        if (overallAQI == null){
            overallAQI = new AQI();
            overallAQI.setParams(forecastDate, "N/A", "N/A", 0, 0, "observation");
        }

        // Stored so the not-reporting survey answer can send it through
        // UtilitySingleton.getCurrentAQI.
        UtilitySingleton.setCurrentAQI(overallAQI.getAQI());

        // Names are normalized after selection, so whatever label the service used, such as O3 or
        // a PM variant, the readings now read Ozone or Particle.
        obsParticleAQI.setParamName("Particle");
        obsOzoneAQI.setParamName("Ozone");
        tomForecastParticleAQI.setParamName("Particle");
        tomForecastOzoneAQI.setParamName("Ozone");

        View todayAQIFragmentView = findViewById(R.id.todayAQIFragment);
        View tomorrowAQIFragmentView = findViewById(R.id.tomorrowAQIFragment);

        ImageView todayAQIPieLoadOnlyImageView = findViewById(R.id.todayLoad);
        ImageView tomorrowAQIPieLoadOnlyImageView = findViewById(R.id.tomorrowLoad);

        final Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in);

        // Ends the loading look set by loadingAnimation: the blink stops and the load-only images
        // are removed from the layout.
        todayAQIPieLoadOnlyImageView.clearAnimation();
        tomorrowAQIPieLoadOnlyImageView.clearAnimation();

        todayAQIPieLoadOnlyImageView.setVisibility(View.GONE);
        tomorrowAQIPieLoadOnlyImageView.setVisibility(View.GONE);

        todayAQIFragmentView.setAnimation(animFadeIn);
        tomorrowAQIFragmentView.setAnimation(animFadeIn);

        TextView todayAQIView = todayAQIFragmentView.findViewById(R.id.aqi);
        TextView tomorrowAQIView = tomorrowAQIFragmentView.findViewById(R.id.aqi);

        TextView todayHealthConcernView = todayAQIFragmentView.findViewById(R.id.aqiCat);
        TextView tomorrowHealthConcernView = tomorrowAQIFragmentView.findViewById(R.id.aqiCat);

        todayHealthConcernView.setText(getHealthConcernTextFromCategory(overallAQI.getCategoryNumber()));
        // Tomorrow's label uses the highest forecast category, while today's uses the category of
        // the chosen overall reading.
        tomorrowHealthConcernView.setText(getHealthConcernTextFromCategory(tomAggregateCat));

        // Values are floored and shown as integers only when positive. For example, 57.8 shows 57,
        // while 0.4 floors to 0 and shows N/A.
        double todayParticleAQI = Math.floor(obsParticleAQI.getAQI());
        String todayParticleAQIText = "N/A";
        if (todayParticleAQI > 0){
            todayParticleAQIText =  (int) todayParticleAQI + "";
        }
        TextView todayParticleCircleView = todayAQIFragmentView.findViewById(R.id.particleCircle);
        // Text colour and circle background both follow the reading's category; the text turns
        // white only for the two highest categories.
        todayParticleCircleView.setTextColor(Utility.getColorResource(getTextColorFromCategory(obsParticleAQI.getCategoryNumber())));
        todayParticleCircleView.setText(todayParticleAQIText);
        todayParticleCircleView.setBackgroundResource(getAQICircleFromCategory(obsParticleAQI.getCategoryNumber()));

        double todayOzoneAQI = Math.floor(obsOzoneAQI.getAQI());
        String todayOzoneAQIText = "N/A";
        if (todayOzoneAQI > 0){
            todayOzoneAQIText =  (int) todayOzoneAQI + "";
        }
        TextView todayOzoneCircleView = todayAQIFragmentView.findViewById(R.id.ozoneCircle);
        todayOzoneCircleView.setTextColor(Utility.getColorResource(getTextColorFromCategory(obsOzoneAQI.getCategoryNumber())));
        todayOzoneCircleView.setText(todayOzoneAQIText);
        todayOzoneCircleView.setBackgroundResource(getAQICircleFromCategory(obsOzoneAQI.getCategoryNumber()));

        // Tomorrow's two circles follow the same floor and N/A rule as today's.
        double tomorrowParticleAQI = Math.floor(tomForecastParticleAQI.getAQI());
        String tomorrowParticleAQIText = "N/A";
        if (tomorrowParticleAQI > 0) {
            tomorrowParticleAQIText = (int)tomorrowParticleAQI + "";
        }
        TextView tomorrowParticleCircleView = tomorrowAQIFragmentView.findViewById(R.id.particleCircle);
        tomorrowParticleCircleView
                .setTextColor(Utility.getColorResource(getTextColorFromCategory(
                        tomForecastParticleAQI.getCategoryNumber())
                )
                );
        tomorrowParticleCircleView.setText(tomorrowParticleAQIText);
        tomorrowParticleCircleView.setBackgroundResource(getAQICircleFromCategory(tomForecastParticleAQI.getCategoryNumber()));

        double tomorrowOzoneAQI = Math.floor(tomForecastOzoneAQI.getAQI());
        String tomorrowOzoneAQIText = "N/A";
        if (tomorrowOzoneAQI > 0){
            tomorrowOzoneAQIText =  (int) tomorrowOzoneAQI + "";
        }
        TextView tomorrowOzoneCircleView = tomorrowAQIFragmentView.findViewById(R.id.ozoneCircle);
        tomorrowOzoneCircleView.setTextColor(Utility.getColorResource(getTextColorFromCategory(tomForecastOzoneAQI.getCategoryNumber())));
        tomorrowOzoneCircleView.setText(tomorrowOzoneAQIText);
        tomorrowOzoneCircleView.setBackgroundResource(getAQICircleFromCategory(tomForecastOzoneAQI.getCategoryNumber()));




        ((TextView) todayAQIFragmentView.findViewById(R.id.day)).setText(R.string.today);
        ((TextView)tomorrowAQIFragmentView.findViewById(R.id.day)).setText(R.string.tomorrow);
        // The two cards use different pie sets: today's follows the overall reading's category,
        // tomorrow's the highest forecast category with its own drawables.
        todayAQIView.setBackgroundResource(getAQIPieGraphicFromCategory(overallAQI.getCategoryNumber()));
        tomorrowAQIView.setBackgroundResource(getAQIPieTomorrowGraphicFromCategory(tomAggregateCat));


        // The needle is drawn into a bitmap 720 pixels wide whose height keeps the surface view's
        // aspect ratio, and that bitmap becomes the surface's background.
        SurfaceView surfaceView = todayAQIFragmentView.findViewById(R.id.arrowHereSurfaceView);
        System.out.println("bottom : "+ todayAQIFragmentView.findViewById(R.id.aqi).getBottom());

        double surfaceHeight = surfaceView.getHeight();
        double surfaceWidth = surfaceView.getWidth();
        double pieWidth = todayAQIPieLoadOnlyImageView.getWidth();

        System.out.println("surfaceView.getHeight(): "+surfaceView.getHeight());
        System.out.println("surfaceView.getWidth(): "+surfaceView.getWidth());
        System.out.println("todayAQIPieLoadOnlyImageView.getHeight(): "+todayAQIPieLoadOnlyImageView.getHeight());
        System.out.println("todayAQIPieLoadOnlyImageView.getWidth(): "+todayAQIPieLoadOnlyImageView.getWidth());

        // bottom is the bitmap height and height is the needle scale, both in the 720-wide bitmap
        // space. Example: a 360x180 surface with a 90-pixel-wide pie gives bottom = 180/360*720 =
        // 360 and height = 90*4/360*720 = 720.
        double bottom = surfaceHeight / surfaceWidth * 720d;
        double height = pieWidth * 4d / surfaceWidth * 720d;

        // With height 720, startLine is 18 (the needle's base width). linePointX is about 257 on
        // normal screens or 171 on low density ones (the needle length). arrowRadius is about 34,
        // or 23 on low density (how far the base sits behind the pivot).
        double startLine = height / 40d;
        double linePointX = height / 2.8d;
        // narrower arrow on low density screens
        if(isLowDensity){  linePointX = height / 4.2d;     }
        double arrowRadius = linePointX / 7.5d;

        int intendedArrowWidth = 720;
        int intendedArrowHeight = (int) Math.round(bottom);

        // The pivot is the horizontal centre and vertical middle of the bitmap, (360, 180) in the
        // example above.
        double desiredArrowCenterPivotX = 360d;
        double desiredArrowCenterPivotY = bottom / 2d;

        int actualCenterPivotX = (int) Math.round( desiredArrowCenterPivotX);
        int actualCenterPivotY = (int) Math.round(desiredArrowCenterPivotY);

        int actualRadius = (int) Math.round(arrowRadius);
        int actualLineLength = (int) Math.round(startLine);
        int actualBandThickness =  (int) Math.round(linePointX);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#000000"));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        List<Point> points = new ArrayList<Point>();

        // This is the pivot
        points.add(new Point(actualCenterPivotX, actualCenterPivotY));
        points.add(new Point(0 - actualRadius, actualLineLength/2));
        points.add(new Point(actualRadius - actualBandThickness, -actualLineLength/2));
        points.add(new Point(actualBandThickness - actualRadius, -actualLineLength/2));

        // Angle in degrees, from 0 to 180 for non-negative readings, taken from the overall AQI.
        double overallAngle = getAQIAngleFromAQI(overallAQI.getAQI());

        Bitmap arrowBitmap = Bitmap.createBitmap(intendedArrowWidth,
                intendedArrowHeight,
                Bitmap.Config.ARGB_8888);
        // Both bitmaps start fully transparent, so only the drawn needle covers the pie.
        arrowBitmap.eraseColor(Color.TRANSPARENT);

        Bitmap tomArrowBitmap = Bitmap.createBitmap(intendedArrowWidth,
                intendedArrowHeight,
                Bitmap.Config.ARGB_8888);
        tomArrowBitmap.eraseColor(Color.TRANSPARENT);

        // Tomorrow's surface gets a blank bitmap, so its card shows no needle.
        SurfaceView tomorrowSurfaceView = tomorrowAQIFragmentView.findViewById(R.id.arrowHereSurfaceView);
        tomorrowSurfaceView.setZOrderOnTop(true);
        tomorrowAQIFragmentView.findViewById(R.id.arrowHereSurfaceView).setBackgroundDrawable(new BitmapDrawable(tomArrowBitmap));

        Path path = new Path();
        path.reset();
        // move to where you want to start drawing
        path.moveTo(points.get(0).x, points.get(0).y);

        // These are the other points
        for (int i = 1; i < points.size(); i++){
            Point p = points.get(i);
            // Rotating by minus the angle with these formulas is, in screen coordinates where y
            // grows downward, a clockwise turn. At 0 degrees the needle points left, at 90
            // straight up and at 180 right. Example: the tip offset (-223, -9) at 90 degrees
            // becomes (9, -223).
            double radians = (-overallAngle * Math.PI / 180);
            double rotatedX = (p.x * Math.cos(radians) + p.y * Math.sin(radians));
            double rotatedY = (p.y * Math.cos(radians) - p.x * Math.sin(radians));

            int actualRotatedX = (int) Math.round(rotatedX);
            int actualRotatedY = (int) Math.round(rotatedY);

            // Only the first offset moves the pen without drawing, so the pivot is not part of the
            // shape. The two line segments, closed implicitly when the path is filled, form the
            // wedge.
            if ( i == 1) {
                path.rMoveTo(actualRotatedX, actualRotatedY);
            } else {
                path.rLineTo(actualRotatedX, actualRotatedY);
            }
        }

        // With an overall AQI of 0, including the placeholder case, no needle is drawn and the
        // surface shows only the transparent bitmap.
        if (overallAQI.getAQI() > 0) {
            Canvas canvas = new Canvas(arrowBitmap);
            canvas.drawPath( path, paint );
        }

        // setZOrderOnTop puts the surface above the window so its background bitmap shows over the
        // pie.
        surfaceView.setZOrderOnTop(true);
        surfaceView.setBackgroundDrawable(new BitmapDrawable(arrowBitmap));
    }

    /**
     * Maps an AQI to a needle angle on a 180-degree dial made of six 30-degree bands, one per
     * category bound below, interpolating linearly within each band. Examples: 25 gives 25*30/50 =
     * 15, and 50 starts the second band at 30. For 120, which falls between 100 and 150, base = 2
     * + 20/50 = 2.4, so the angle is 72. 350 gives 5.5*30 = 165. Anything at or above 400 is fixed
     * at 180, and negative input falls in the first branch and gives a negative angle.
     */
    private double getAQIAngleFromAQI(double aqi){
        List<Double> aqiMaxes = new ArrayList<Double>();
        aqiMaxes.add(50d); //good
        aqiMaxes.add(100d); //moderate
        aqiMaxes.add(150d); //usg
        aqiMaxes.add(200d); //unhealthy
        aqiMaxes.add(300d); //very unhealthy
        aqiMaxes.add(400d); //hazardous

        if (aqi < aqiMaxes.get(0)) {
            return (  (aqi * 30d ) / (aqiMaxes.get(0))  );
        }

        for (int i = 1; i < aqiMaxes.size(); i++ ){
            double currentMax = aqiMaxes.get(i);
            if (aqi < currentMax) {
                double previousMax = aqiMaxes.get(i-1);
                double rangeDiff = currentMax-previousMax;

                double base = (i + ((aqi - previousMax)/rangeDiff));

                return (   base * 30d  );
            }
        }

        return 6d*30d; //six categories of 30 degrees each
    }


    /**
     * Consent dialog with only an OK button; back presses and outside taps cannot dismiss it. OK
     * stores the flag before closing. apply updates the in-memory preferences at once and writes
     * to disk in the background.
     */
    private static void createAndShowConsentDialog(final Activity activity, final SharedPreferences preferences){
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.dashboard_consent_dialog)
                .setPositiveButton(Utility.getStringResource(R.string.dashboard_consent_dialog_ok), (dialogInterface, which) -> {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(CONSENT_SHARED_PREFERENCE, true);
                    editor.apply();
                    dialogInterface.dismiss();
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Shown instead of the observations screen when the week flag is set. The neutral button opens
     * the address in the deactivated_dialog_url string through an ACTION_VIEW intent.
     */
    private void createAndShowFunctionDeactivatedDialog(){
        new AlertDialog.Builder(this)
                .setMessage(R.string.deactivated_dialog_text)
                .setPositiveButton(Utility.getStringResource(R.string.deactivated_dialog_ok_text), (dialog, which) -> {
                    dialog.dismiss();
                })
                .setNeutralButton(Utility.getStringResource(R.string.deactivated_dialog_url_text), (dialog, which) -> {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getStringResource(R.string.deactivated_dialog_url)));
                    startActivity(browserIntent);
                })
                .setOnCancelListener(dialog -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    /**
     * Returns the most recently created dashboard, or null if none has been created yet in this
     * process.
     */
    public static DashboardActivity getInstance() {
        return dashboardInstance;
    }

    /**
     * Weekly reminder shown by checkForSubmittedWeeklyObservationSurveys when no observation
     * survey was submitted this week; it reuses the deactivated dialog's OK label.
     */
    private void createAndShowWeeklyObservationReminder()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(Utility.getStringResource(R.string.weekly_observations_survey_reminder_title));
        alertDialog.setMessage(Utility.getStringResource(R.string.weekly_observations_survey_reminder_message));
        alertDialog.setPositiveButton(Utility.getStringResource(R.string.deactivated_dialog_ok_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Maps categories 0 to 6 to their coloured circle drawables. Any other value falls back to the
     * gray category-0 circle, the same as missing data.
     */
    private int getAQICircleFromCategory(int categoryNumber){
        switch (categoryNumber){
            case 0:
                return R.drawable.circle_aqi_0_gray;
            case 1:
                return R.drawable.circle_aqi_1_green;
            case 2:
                return R.drawable.circle_aqi_2_yellow;
            case 3:
                return R.drawable.circle_aqi_3_orange;
            case 4:
                return R.drawable.circle_aqi_4_red;
            case 5:
                return R.drawable.circle_aqi_5_purple;
            case 6:
                return R.drawable.circle_aqi_6_maroon;
        }
        return R.drawable.circle_aqi_0_gray;
    }

    /**
     * Today's pie drawable for a category, gray for 0 and for anything outside 1 to 6.
     */
    private int getAQIPieGraphicFromCategory(int categoryNumber){
        switch (categoryNumber){
            case 0:
                return R.drawable.aqi_pie_0_gray;
            case 1:
                return R.drawable.aqi_pie_1_green;
            case 2:
                return R.drawable.aqi_pie_2_yellow;
            case 3:
                return R.drawable.aqi_pie_3_orange;
            case 4:
                return R.drawable.aqi_pie_4_red;
            case 5:
                return R.drawable.aqi_pie_5_purple;
            case 6:
                return R.drawable.aqi_pie_6_maroon;
        }
        return R.drawable.aqi_pie_0_gray;
    }

    /**
     * Tomorrow's pie drawable, chosen by the same rule as today's; setAllAQIData passes it the
     * highest forecast category.
     */
    private int getAQIPieTomorrowGraphicFromCategory(int categoryNumber){
        switch (categoryNumber){
            case 0:
                return R.drawable.aqi_pie_tomorrow_0_gray;
            case 1:
                return R.drawable.aqi_pie_tomorrow_1_green;
            case 2:
                return R.drawable.aqi_pie_tomorrow_2_yellow;
            case 3:
                return R.drawable.aqi_pie_tomorrow_3_orange;
            case 4:
                return R.drawable.aqi_pie_tomorrow_4_red;
            case 5:
                return R.drawable.aqi_pie_tomorrow_5_purple;
            case 6:
                return R.drawable.aqi_pie_tomorrow_6_maroon;
        }
        return R.drawable.aqi_pie_tomorrow_0_gray;
    }

    /**
     * Text colour for a circle: white on the purple and maroon circles of categories 5 and 6, and
     * black for every other value, including out-of-range ones.
     */
    private int getTextColorFromCategory(int categoryNumber){

        switch (categoryNumber) {
            case 5:
            case 6:
            {
                return R.color.White;
            }
        }



        return R.color.Black;
    }
}
