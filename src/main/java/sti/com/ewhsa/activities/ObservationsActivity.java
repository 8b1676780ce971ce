/*
 * Runs the weekly symptom report screen. A static request chain fetches the user and checks the
 * zip code, loads two survey lists and the week, then loads each question's answers, each survey's
 * dates and the week's submission status, and passes them as JSON extras to a new instance of this
 * activity. onCreate rebuilds the models and pairs each observations-type survey with the no-type
 * survey whose text contains its text. It opens the first pair as a day selector plus one question
 * fragment per question, followed by a save button. Saving deletes the opposing submission,
 * submits the survey, then posts the checked choices and the selected dates, counting completions
 * on a latch. The week arrows, the back prompt and a 500 ms poll coordinate through
 * leaveObsScreen, navWeek and saveCompletedBeforeSurveyChange, so a save can finish before the
 * screen reloads for another week.
 */
package sti.com.ewhsa.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belronia.smokesense.model.BadgeReceived;
import com.belronia.smokesense.model.Choice;
import com.belronia.smokesense.model.User;
import com.belronia.smokesense.model.UserSurveyAnswers;
import com.belronia.smokesense.model.UserSurveyDate;
import com.belronia.smokesense.model.UserSurveyStatus;
import com.belronia.smokesense.model.Week;
import com.belronia.smokesense.model.bulk.BulkQuestion;
import com.belronia.smokesense.model.bulk.BulkSurvey;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.grandcentrix.tray.core.ItemNotFoundException;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import sti.com.ewhsa.R;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.fragments.DaySelectorFragment;
import sti.com.ewhsa.fragments.QuestionFragment;
import sti.com.ewhsa.fragments.ZipCodeInputFragment;
import sti.com.ewhsa.utility.SharedPrefUtility;
import sti.com.ewhsa.utility.Utility;
import sti.com.ewhsa.utility.UtilitySingleton;

/**
 * Screen state is rebuilt in onCreate from the extras set by initializeObservationsActivity. The
 * static methods run before any instance exists and share only the static daySelected with it,
 * plus the observation time kept in UtilitySingleton.
 */
public class ObservationsActivity extends BaseActivity {

    /**
     * onCreate hides the back arrow at weeksOut of -2 or below. The arrow still shows at -1 and
     * leads to -2, so the user can go at most two weeks before the current one.
     */
    private static final int MAX_WEEKS_BACK = -2;
    /**
     * onCreate hides the forward arrow at weeksOut of 0 or above, so it shows only on past weeks:
     * at -2 it leads to -1, and at -1 it leads to 0.
     */
    private static final int MAX_WEEKS_FORWARD = 0;
    /**
     * Day the screen opens on. requestNewObservationsActivity sets it before any request, and
     * openSurvey and the post-save dialog read it. It is static so that the value set while the
     * previous screen is still showing reaches the new instance.
     */
    private static DateTime daySelected;

    /**
     * Extra key for the answers, keyed by survey ID.
     */
    private static final String ANSWERS_MAP = "userSurveyAnswers";

    /**
     * Extra key for the surveys shown on this screen.
     */
    private static final String BULK_SURVEYS = "bulkSurveys";

    /**
     * Extra key for the week being shown.
     */
    private static final String WEEK = "week";

    /**
     * Extra key for the number of weeks away from the current week.
     */
    private static final String WEEKS_OUT = "weeksOut";

    /**
     * Extra key for whether the surveys of the week are submitted.
     */
    private static final String USER_SURVEY_STATUS = "userSurveyStatus";

    /**
     * Extra key for the dates selected on the calendar for each survey.
     */
    private static final String USER_SURVEY_DATES = "userSurveyDates";

    /**
     * The dates reported by the current user of the app;
     * points from survey ID to the dates reported for that survey.
     */
    private Map<Integer, List<UserSurveyDate>> userSurveyDates;

    /**
     * The answers, keyed by survey ID.
     */
    private Map<Integer, List<UserSurveyAnswers>> answersMap;

    /**
     * Copy of the answers as they were loaded.
     */
    private Map<Integer, List<UserSurveyAnswers>> initialAnswers;

    /**
     * The week being shown.
     */
    private Week week;

    /**
     * How many weeks away from the current week the shown week is (0 is the current week).
     */
    private int weeksOut;

    /**
     * Holds the week arrows and the week text. openModifyReportingLocation hides the same view by
     * its ID, and the zip key listener shows it again.
     */
    private LinearLayout weekPickerContainer;

    /**
     * Container for the views built at runtime.
     */
    private LinearLayout content;

    /**
     * Day selector of the open survey. openSurvey creates it only for a survey with at least one
     * question. While it is null, saveSurvey posts no dates and counts the date step as already
     * done.
     */
    private DaySelectorFragment daySelectorFragment;

    /**
     * Screen title. It is switched between the report title and the zip change title.
     */
    private TextView title;

    /**
     * Set to true by openSurvey and by openModifyReportingLocation. onBackPressed offers the save
     * prompt only while this is true.
     */
    private boolean inSurvey;

    /**
     * True when a finished save or a back press may leave or reload the screen. The week arrows
     * set it to false, so the save prompt neither finishes the activity nor shows the submitted
     * dialog. createAndNavigateWeeks and a cancelled prompt set it back to true.
     */
    public Boolean leaveObsScreen = true;

    /**
     * Set to true by a save that completes while leaveObsScreen is false. The 500 ms poll in
     * onCreate watches this flag and starts the week change once it is set.
     */
    public Boolean saveCompletedBeforeSurveyChange = false;

    /**
     * Pending navigation: previous, next, a date string that DateTime.parse accepts, or empty for
     * none. createAndNavigateWeeks clears it, and so does cancelling the save prompt. While it is
     * non-empty the poll keeps rescheduling itself.
     */
    public String navWeek = "";

    /**
     * Starts as false in the constructor and is only read afterwards in this class. While it is
     * true, the week arrows and the back key go through the save prompt instead of leaving at
     * once.
     */
    public Boolean userProvidedInput;

    /**
     * Created by openModifyReportingLocation. setNewZipCode and both submit handlers dereference
     * it, so that method must have run first.
     */
    private ZipCodeInputFragment zipCodeInputFragment;

    /**
     * Question fragments added by openSurvey, in question order. saveSurvey and
     * getCurrentAnswersMap read the checked choices from them. The list is final and nothing here
     * clears it, so another openSurvey call appends to the same list.
     */
    private final List<QuestionFragment> questionFragments;

    /**
     * The survey currently being filled out; saved when the user confirms in onBackPressed.
     */
    private BulkSurvey currentSurvey;

    /**
     * Survey whose submission is deleted before currentSurvey is submitted. It is null when the
     * open survey has no pair, and saveSurvey then skips the delete step.
     */
    private BulkSurvey currentOpposingSurvey;

    public ObservationsActivity() {
        userProvidedInput = false;
        inSurvey = false;
        questionFragments = Lists.newArrayList();
    }

    /**
     * Loads everything the screen needs for the week containing forTime, opens a new instance of
     * this activity and finishes activityToFinish. Requests run in three stages: the user, then
     * two survey lists and the week in parallel, then answers, dates and status in
     * initialObservationsRequestsDone. A failure callback only dismisses the loading dialog and
     * does not count down its latch, so the chain stops there. weeksOut is passed through
     * unchanged.
     */
    public static void requestNewObservationsActivity(final Context context,
                                                      final String uniqueDeviceID,
                                                      final ProgressDialog loading,
                                                      final Activity activityToFinish,
                                                      final Activity activityToShowZip,
                                                      final DateTime forTime,
                                                      final int weeksOut) {
        // The dialog stays up until a failure, an invalid zip code or
        // initializeObservationsActivity dismisses it.
        loading.setMessage(Utility.getStringResource(R.string.loading_observations));
        loading.show();

        // daySelected is static and shared by every instance. A time in the future is clamped to
        // now, so the day selector never starts on a future day.
        daySelected = forTime.isAfter(DateTime.now()) ? DateTime.now() : forTime;

        try {
            APIService.userGetByGuid(uniqueDeviceID, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "userGetByGuid failed");
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "userGetByGuid succeeded");
                    User user = APIService.gson.fromJson(responseString, User.class);

                    // A zip code counts as valid only when it is non-null and exactly
                    // APIService.VALID_ZIP_CODE_LENGTH characters long. Otherwise the chain stops
                    // here and the zip dialog opens on activityToShowZip, with the loading dialog
                    // handed to it.
                    if (!(user.getZipCode() != null && user.getZipCode().length() == APIService.VALID_ZIP_CODE_LENGTH)) {
                        loading.dismiss();
                        DashboardActivity.createAndShowZipDialog(activityToShowZip, loading);
                        return;
                    }

                    // Counts the three parallel requests below: the observations-type surveys, the
                    // no-type surveys and the week. Each success counts down once, and whichever
                    // success brings the count to zero moves on, so the order in which responses
                    // arrive does not matter. The shared list and week builder are filled before
                    // that point.
                    final CountDownLatch countDownLatch = new CountDownLatch(3);

                    // Both survey lists land in this one list, in the order their responses
                    // arrive. onCreate therefore pairs surveys by type rather than by position.
                    final List<BulkSurvey> bulkSurveyList = Lists.newArrayList();
                    final Week.Builder weekBuilder = Week.newBuilder();

                    try {
                        // The type ID is read from an integer resource. The second request below
                        // differs only in using the no-type ID.
                        APIService.bulkSurveyFilterByTypeID(Utility.getIntegerResource(R.integer.observations_survey_type_id),
                                new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.d("async_task", "bulkSurveyFilterByTypeID failed");
                                loading.dismiss();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.d("async_task", "bulkSurveyFilterByTypeID succeeded");

                                // Gson needs a TypeToken to keep the element type of a generic
                                // list; a plain class literal would lose it.
                                bulkSurveyList.addAll(APIService.gson.fromJson(responseString,
                                        new TypeToken<ArrayList<BulkSurvey>>(){}.getType()));
                                countDownLatch.countDown();

                                if (countDownLatch.getCount() == 0) {
                                    initialObservationsRequestsDone(context, loading, uniqueDeviceID, bulkSurveyList,
                                            weekBuilder.build(), weeksOut, activityToFinish);
                                }
                            }
                        });

                        APIService.bulkSurveyFilterByTypeID(Utility.getIntegerResource(R.integer.observations_no_survey_type_id),
                                new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.d("async_task", "bulkSurveyFilterByTypeID failed");
                                loading.dismiss();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.d("async_task", "bulkSurveyFilterByTypeID succeeded");

                                bulkSurveyList.addAll(APIService.gson.fromJson(responseString,
                                        new TypeToken<ArrayList<BulkSurvey>>(){}.getType()));
                                countDownLatch.countDown();

                                if (countDownLatch.getCount() == 0) {
                                    initialObservationsRequestsDone(context, loading, uniqueDeviceID, bulkSurveyList,
                                            weekBuilder.build(), weeksOut, activityToFinish);
                                }
                            }
                        });

                        // The week is looked up by the unclamped forTime rather than by
                        // daySelected. Only daySelected is clamped to now, so the lookup still
                        // uses the time that was requested.
                        APIService.weekFilterByDate(forTime, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.d("async_task", "weekFilterByDate failed");
                                loading.dismiss();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.d("async_task", "weekFilterByDate succeeded");

                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);

                                    // Each key is read with the exact casing shown. getInt and
                                    // getString throw JSONException when a key is missing.
                                    weekBuilder.setWeekID(jsonObject.getInt("weekID"));
                                    weekBuilder.setStartDate(APIService.truncateDateTime(jsonObject.getString("startDate")));
                                    weekBuilder.setEndDate(APIService.truncateDateTime(jsonObject.getString("endDate")));
                                    weekBuilder.setWeekNumber(jsonObject.getInt("WeekNumber"));
                                    weekBuilder.setTotalWeeks(jsonObject.getInt("TotalWeeks"));
                                } catch (JSONException e) {
                                    // A parse failure is only printed. The latch is still counted
                                    // down below, so the week is built from whatever fields were
                                    // set before the failure.
                                    e.printStackTrace();
                                }

                                countDownLatch.countDown();

                                if (countDownLatch.getCount() == 0) {
                                    initialObservationsRequestsDone(context, loading, uniqueDeviceID, bulkSurveyList,
                                            weekBuilder.build(), weeksOut, activityToFinish);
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
     * Second stage. For each survey it sends one answer request per question and one date request,
     * then it sends a single status request for the week. Results are gathered into maps keyed by
     * survey ID and handed to initializeObservationsActivity once the latch reaches zero.
     */
    private static void initialObservationsRequestsDone(final Context context,
                                                        final ProgressDialog loading,
                                                        final String uniqueDeviceID,
                                                        final List<BulkSurvey> bulkSurveys,
                                                        final Week week,
                                                        final int weeksOut,
                                                        final Activity activityToFinish) {
        int questionCount = 0;
        for (BulkSurvey bulkSurvey : bulkSurveys) {
            questionCount += bulkSurvey.getQuestions().size();
        }

        // One request for each question, plus one date request for each survey, plus the user survey status
        final CountDownLatch countDownLatch = new CountDownLatch(questionCount + bulkSurveys.size() + 1);

        // Points from the survey ID to the answers to the questions under that survey
        final Map<Integer, List<UserSurveyAnswers>> userSurveyAnswersMap = Maps.newHashMap();
        // Keep track of the dates for the survey as a whole.
        // Points from the survey ID
        final Map<Integer, List<UserSurveyDate>> userSurveyDateMap = Maps.newHashMap();
        final List<UserSurveyStatus> userSurveyStatus = Lists.newArrayList();

        try {
            for (final BulkSurvey bulkSurvey : bulkSurveys) {
                for (final BulkQuestion bulkQuestion : bulkSurvey.getQuestions()) {
                    // Answers are requested for this survey, the shown week, this question and the
                    // observation time currently held in UtilitySingleton.
                    APIService.userSurveyAnswersGetByUserAndQuestionID(bulkSurvey.getSurvey().getSurveyID(),
                            week.getWeekID(), bulkQuestion.getQuestion().getQuestionID(),
                            UtilitySingleton.getObsTime(),
                            new TextHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.d("async_task", "userSurveyAnswersGetByUserAndQuestionID failed");
                            loading.dismiss();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Log.d("async_task", "userSurveyAnswersGetByUserAndQuestionID succeeded");

                            // A survey's list is created on its first answer response. A survey
                            // without questions therefore gets no entry in this map, and neither
                            // does one whose answer requests all failed.
                            List<UserSurveyAnswers> userSurveyAnswers = userSurveyAnswersMap.get(bulkSurvey.getSurvey().getSurveyID());

                            if (userSurveyAnswers == null) {
                                userSurveyAnswers = Lists.newArrayList();
                                userSurveyAnswersMap.put(bulkSurvey.getSurvey().getSurveyID(), userSurveyAnswers);
                            }

                            List<UserSurveyAnswers> userSurveyAnswersRequest = APIService.gson.fromJson(responseString,
                                    new TypeToken<ArrayList<UserSurveyAnswers>>(){}.getType());

                            // Merge the choices of all returned rows into the first one
                            if (!userSurveyAnswersRequest.isEmpty()) {
                                final UserSurveyAnswers toManipulate = userSurveyAnswersRequest.get(0);

                                for (int i = 1; i < userSurveyAnswersRequest.size(); ++i) {
                                    toManipulate.getChoiceIDs().addAll(userSurveyAnswersRequest.get(i).getChoiceIDs());
                                }

                                userSurveyAnswers.add(toManipulate);
                            }

                            countDownLatch.countDown();

                            if (countDownLatch.getCount() == 0) {
                                initializeObservationsActivity(bulkSurveys, userSurveyAnswersMap, week,
                                        userSurveyStatus, userSurveyDateMap, weeksOut, loading, activityToFinish);
                            }
                        }
                    });
                }

                // Dates are kept per survey rather than per question, so this request runs once
                // for each survey, after its question requests have been started.
                APIService.userSurveyDateFilter(bulkSurvey.getSurvey().getSurveyID(),
                        week.getWeekID(), new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.d("async_task", "userSurveyDateFilter failed");
                        loading.dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.d("async_task", "userSurveyDateFilter succeeded");

                        List<UserSurveyDate> userSurveyDateList = userSurveyDateMap.get(bulkSurvey.getSurvey().getSurveyID());

                        if (userSurveyDateList == null) {
                            userSurveyDateList = Lists.newArrayList();
                            userSurveyDateMap.put(bulkSurvey.getSurvey().getSurveyID(), userSurveyDateList);
                        }

                        // Response rows are appended, so a survey's list holds each date record
                        // returned for that survey and week.
                        userSurveyDateList.addAll(APIService.gson.fromJson(responseString,
                                new TypeToken<ArrayList<UserSurveyDate>>(){}.getType()));

                        countDownLatch.countDown();

                        if (countDownLatch.getCount() == 0) {
                            initializeObservationsActivity(bulkSurveys, userSurveyAnswersMap, week,
                                    userSurveyStatus, userSurveyDateMap, weeksOut, loading, activityToFinish);
                        }
                    }
                });
            }

            // Status rows tell which surveys are already submitted for this week. They are passed
            // on as returned, without filtering.
            APIService.userSurveyStatusFilter(week.getWeekID(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "userSurveyStatusFilter failed");
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "userSurveyStatusFilter succeeded");

                    userSurveyStatus.addAll(APIService.gson.fromJson(responseString,
                            new TypeToken<ArrayList<UserSurveyStatus>>() {
                            }.getType()));

                    countDownLatch.countDown();

                    if (countDownLatch.getCount() == 0) {
                        initializeObservationsActivity(bulkSurveys, userSurveyAnswersMap, week,
                                userSurveyStatus, userSurveyDateMap, weeksOut, loading, activityToFinish);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Third stage. Every result is serialized to JSON with the shared Gson instance and put into
     * extras under the constants above, and onCreate and the getters parse them back. Adding or
     * renaming a key means changing both sides.
     */
    private static void initializeObservationsActivity(final List<BulkSurvey> bulkSurveys,
                                                       final Map<Integer, List<UserSurveyAnswers>> userSurveyAnswersMap,
                                                       final Week week,
                                                       final List<UserSurveyStatus> userSurveyStatus,
                                                       final Map<Integer, List<UserSurveyDate>> userSurveyDateMap,
                                                       final Integer weeksOut,
                                                       final ProgressDialog loading,
                                                       final Activity activityToFinish) {
        final Intent launchActivity = new Intent(Utility.getApplicationContext(), ObservationsActivity.class);
        // The activity is started from the application context, which is not an Activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK in that case.
        launchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The surveys and the answers loaded for them
        launchActivity.putExtra(BULK_SURVEYS, APIService.gson.toJson(bulkSurveys));
        launchActivity.putExtra(ANSWERS_MAP, APIService.gson.toJson(userSurveyAnswersMap));
        // The current week
        launchActivity.putExtra(WEEK, APIService.gson.toJson(week));
        // The status (whether a particular survey has been submitted)
        launchActivity.putExtra(USER_SURVEY_STATUS, APIService.gson.toJson(userSurveyStatus));
        launchActivity.putExtra(USER_SURVEY_DATES, APIService.gson.toJson(userSurveyDateMap));
        launchActivity.putExtra(WEEKS_OUT, weeksOut);
        Utility.getApplicationContext().startActivity(launchActivity);
        loading.dismiss();
        // Finishing the old screen without an animation makes the new screen appear to replace it
        // in place. With a null activityToFinish, the old screen stays open underneath.
        if (activityToFinish != null) {
            activityToFinish.finish();
            activityToFinish.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Do not animate page transitions
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // The menu and the drawer are turned off for this screen before any content is inflated.
        super.hideMenu();
        setDrawerState(false);

        // Each of the six extras is read without a null check, so this activity must be started
        // through initializeObservationsActivity, which sets all of them.
        Bundle extras = getIntent().getExtras();
        String bulkSurveyString = extras.getString(BULK_SURVEYS);
        List<BulkSurvey> bulkSurveys = APIService.gson.fromJson(bulkSurveyString,
                new TypeToken<ArrayList<BulkSurvey>>(){}.getType());

        String userSurveyAnswersMapString = extras.getString(ANSWERS_MAP);
        answersMap = APIService.gson.fromJson(userSurveyAnswersMapString,
                new TypeToken<HashMap<Integer, ArrayList<UserSurveyAnswers>>>() {}.getType());
        // Parsed a second time from the same string so that initialAnswers is a separate object.
        // Clearing answersMap on a week change leaves initialAnswers intact.
        initialAnswers = APIService.gson.fromJson(userSurveyAnswersMapString,
                new TypeToken<HashMap<Integer, ArrayList<UserSurveyAnswers>>>() {}.getType());

        String weekString = extras.getString(WEEK);
        week = APIService.gson.fromJson(weekString, Week.class);

        String userSurveyStatusString = extras.getString(USER_SURVEY_STATUS);
        List<UserSurveyStatus> userSurveyStatus = APIService.gson.fromJson(userSurveyStatusString,
                new TypeToken<ArrayList<UserSurveyStatus>>(){}.getType());

        String surveyUserDateString = extras.getString(USER_SURVEY_DATES);
        // Keyed by survey ID. openSurvey passes the entry for the open survey to the day selector.
        userSurveyDates = APIService.gson.fromJson(surveyUserDateString,
                new TypeToken<HashMap<Integer, ArrayList<UserSurveyDate>>>(){}.getType());

        weeksOut = extras.getInt(WEEKS_OUT);

        ViewStub stub = findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.activity_observations);
        // The screen layout is inflated into the stub, so the views looked up below exist only
        // after this call.
        stub.inflate();

        title = findViewById(R.id.observations_title);
        title.setText(R.string.report_symptoms_title);

        TextView weekSelectorText = findViewById(R.id.observations_week_selector_text);
        // The text is the resource string, a space, the week number, then the start and end dates
        // formatted as a month abbreviation with a two-digit day, in parentheses.
        weekSelectorText.setText(Utility.getStringResource(R.string.week_selector_text) + " " + week.getWeekNumber() + " (" +
                week.getStartDate().toString("MMM dd") + " - " + week.getEndDate().toString("MMM dd") + ")");

        weekPickerContainer = findViewById(R.id.observations_week_picker_container);

        // A Handler created here binds to the main thread's looper, so the poll runs on the UI
        // thread, the same thread that sets the flags it reads.
        final Handler timerHandler = new Handler();
        // Polls every 500 ms after a week arrow opened the save prompt. It moves to the other week
        // only once saveSurvey has set saveCompletedBeforeSurveyChange, and stops once navWeek is
        // cleared, as a cancelled prompt or a declined save does.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (saveCompletedBeforeSurveyChange) {
                    timerHandler.removeCallbacks(this);
                    createAndNavigateWeeks();
                } else if (!navWeek.isEmpty())
                    timerHandler.postDelayed(this, 500);
                }
            };

        ImageView weekBack = findViewById(R.id.observations_week_selector_back);
        // Week 1 has no earlier week, and weeksOut of -2 is the lower limit. INVISIBLE keeps the
        // arrow's space, so the week text does not shift.
        if(week.getWeekNumber() == 1 || weeksOut <= MAX_WEEKS_BACK){
            weekBack.setVisibility(View.INVISIBLE);
        } else{
            // Clears the loaded answers and marks a pending move to the previous week. When the
            // user has given input, the back prompt offers a save and the poll starts right away
            // to wait for it. Otherwise the screen reloads for the previous week immediately.
            weekBack.setOnClickListener(view -> {
                answersMap.clear();
                leaveObsScreen = false;
                navWeek = "previous";
                if (userProvidedInput) {
                    onBackPressed();
                    timerHandler.postDelayed(runnable, 0);
                } else
                    createAndNavigateWeeks();
            });
        }

        ImageView weekForward = findViewById(R.id.observations_week_selector_forward);
        // The last week (week number equal to the total number of weeks) has no later week, and
        // weeksOut of 0 or above is the upper limit.
        if(week.getWeekNumber() == week.getTotalWeeks() || weeksOut >= MAX_WEEKS_FORWARD){
            weekForward.setVisibility(View.INVISIBLE);
        } else{
            // Same flow as the back arrow, with next as the pending move and weeksOut increased by
            // one.
            weekForward.setOnClickListener(view -> {
                answersMap.clear();
                leaveObsScreen = false;
                navWeek = "next";
                if (userProvidedInput) {
                    onBackPressed();
                    timerHandler.postDelayed(runnable, 0);
                } else
                    createAndNavigateWeeks();
            });
        }

        content = findViewById(R.id.observations_content);

        // Each observations-type survey is paired with the first no-type survey whose survey text
        // contains its text. For example, X pairs with Not X but not with x, because contains is
        // case sensitive. Observations-type surveys without such a match get no pair.
        final List<Pair<BulkSurvey, BulkSurvey>> bulkSurveyPairList = Lists.newArrayList();

        for (final BulkSurvey surveyEntry : bulkSurveys) {
            if (surveyEntry.getSurvey().getTypeID() == Utility.getIntegerResource(R.integer.observations_survey_type_id).intValue()) {
                for (BulkSurvey oppositeSurveyEntry : bulkSurveys) {
                    if (oppositeSurveyEntry.getSurvey().getTypeID() == Utility.getIntegerResource(R.integer.observations_no_survey_type_id).intValue() &&
                            // Doesn't equal, but instead "contains".
                            oppositeSurveyEntry.getSurvey().getSurvey().contains(surveyEntry.getSurvey().getSurvey())) {
                        bulkSurveyPairList.add(Pair.create(surveyEntry, oppositeSurveyEntry));
                        break;
                    }
                }
            }
        }

        // The first survey with an opposite opens with it, so save deletes that opposite, whichever
        // list arrived first. Without a pair the first survey opens with a null opposite, which
        // makes save take the path without a delete; bulkSurveys must then hold at least one survey.
        Pair<BulkSurvey, BulkSurvey> pair = bulkSurveyPairList.isEmpty() ? Pair.create(bulkSurveys.get(0), null) : bulkSurveyPairList.get(0);
        openSurvey(pair.first, pair.second);

        // Adds the reporting location row below the survey. With yesNo set to false and a null
        // survey, only the icon, the label and the arrow are built.
        createObservationsCategory(null,
                getString(R.string.change_reporting_location),
                "nav_icons_travel", null, false, Lists.newArrayList(), false);

        // The done button is added last, so it sits below the location row.
        createDoneButton();
    }

    /**
     * Builds one row in content: an icon and a label, followed either by yes and no check boxes
     * tied to a survey pair or by an arrow that opens the zip code form. In yes/no mode both
     * surveys must be non-null, because the status loop and the listeners read their IDs.
     */
    private void createObservationsCategory(final BulkSurvey bulkSurvey, final String name,
                                            final String icon,
                                            final BulkSurvey opposingBulkSurvey,
                                            final boolean showDate,
                                            final List<UserSurveyStatus> statuses,
                                            final boolean yesNo) {
        final RelativeLayout category = new RelativeLayout(Utility.getApplicationContext());
        // showDate only picks the background: a light white overlay when true, transparent
        // otherwise.
        stylizeObservationsCategoryContainer(category, showDate);

        final ImageView descriptionImg = new ImageView(getApplicationContext());
        descriptionImg.setImageDrawable(ActivityCompat.getDrawable(getApplicationContext(), Utility.getDrawableIdentifier(icon)));
        stylizeObservationsCategoryDescriptionImage(descriptionImg);
        category.addView(descriptionImg);

        final TextView descriptionText = new TextView(getApplicationContext());
        descriptionText.setText(name);
        stylizeObservationsCategoryText(descriptionText, descriptionImg);
        category.addView(descriptionText);

        if (yesNo) {
            // No is styled first without an anchor, so it sits at the parent's right edge and
            // receives its ID. Yes is then placed to the left of no.
            final CheckBox no = new CheckBox(Utility.getApplicationContext());
            stylizeYesNoButton(no, null);
            no.setText(R.string.no);
            no.setEnabled(true);

            category.addView(no);

            final CheckBox yes = new CheckBox(Utility.getApplicationContext());
            stylizeYesNoButton(yes, no);
            yes.setText(R.string.yes);
            yes.setEnabled(true);
            category.addView(yes);

            // The first submitted status that matches either survey sets the starting check, and
            // the loop stops there. The listeners are attached only afterwards, so this setChecked
            // sends no requests.
            for (UserSurveyStatus tempUserSurveyStatus : statuses) {
                if (tempUserSurveyStatus.isSubmitted()) {
                    if (tempUserSurveyStatus.getSurveyID() == bulkSurvey.getSurvey().getSurveyID()) {
                        yes.setChecked(true);
                        break;
                    } else if (tempUserSurveyStatus.getSurveyID() == opposingBulkSurvey.getSurvey().getSurveyID()) {
                        no.setChecked(true);
                        break;
                    }
                }
            }

            // Each box gets a listener with the two surveys swapped. Checking no therefore acts on
            // the opposing survey and clears yes, and checking yes does the reverse.
            no.setOnCheckedChangeListener(createYesNoOnCheckedChangeListener(opposingBulkSurvey, bulkSurvey, yes));
            yes.setOnCheckedChangeListener(createYesNoOnCheckedChangeListener(bulkSurvey, opposingBulkSurvey, no));
        } else {
            final RelativeLayout arrowDescriptionContainer = new RelativeLayout(Utility.getApplicationContext());
            stylizeObservationsArrowContainer(arrowDescriptionContainer);

            final ImageView arrowIcon = new ImageView(Utility.getApplicationContext());
            arrowIcon.setImageDrawable(ActivityCompat.getDrawable(Utility.getApplicationContext(), R.drawable.ic_greater_than));
            stylizeArrowImageView(arrowIcon);
            arrowDescriptionContainer.addView(arrowIcon);

            // The zip code is stored per week number; week 3, for example, uses
            // LATEST_OBSERVATIONS_ZIP3. Each week can thus keep its own reporting location.
            final String nameForMap = "LATEST_OBSERVATIONS_ZIP" + week.getWeekNumber();
            // Whether a stored value exists is decided when the row is built. If it exists, the
            // value is read at click time. If not, the form opens empty on every click.
            if(SharedPrefUtility.contains(nameForMap))
                category.setOnClickListener(v -> {
                    try {
                        openModifyReportingLocation(SharedPrefUtility.getSharedPreferences().getString(nameForMap), nameForMap);
                    } catch (ItemNotFoundException e) {
                        e.printStackTrace();
                    }
                });
            else
                category.setOnClickListener(v -> openModifyReportingLocation("", nameForMap));

            category.addView(arrowDescriptionContainer);
        }

        content.addView(category);
    }

    /**
     * Listener for one yes/no box. A survey with questions opens its form on any change. A survey
     * without questions is stored directly: checking deletes the opposing submission and then
     * submits this survey, and unchecking deletes this survey's submission.
     */
    @NonNull
    private CompoundButton.OnCheckedChangeListener createYesNoOnCheckedChangeListener(final BulkSurvey bulkSurvey, final BulkSurvey opposingBulkSurvey, final
                                                                                      CompoundButton opposingButton) {
        return (button, isChecked) -> {
            if (bulkSurvey.getQuestions().size() != 0) {
                // openSurvey adds its views to content after the views already there; it does not
                // remove the existing ones.
                openSurvey(bulkSurvey, opposingBulkSurvey);
            } else {
                if (isChecked) {
                    // Uncheck the opposingBulkSurvey and check the bulkSurvey
                    opposingButton.setOnCheckedChangeListener(null);
                    opposingButton.setChecked(false);
                    // Put the listener back on
                    opposingButton.setOnCheckedChangeListener(createYesNoOnCheckedChangeListener(opposingBulkSurvey, bulkSurvey, button));

                    if (bulkSurvey.getQuestions().size() == 0) {
                        try {
                            // The submit call is chained inside the delete's success handler, so
                            // the opposing submission is removed first. If the delete fails,
                            // nothing is submitted.
                            APIService.userSurveyDelete(opposingBulkSurvey.getSurvey().getSurveyID(),
                                    week.getWeekID(), UtilitySingleton.getObsTime(),
                                    new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    Log.d("async_task", "userSurveyDelete failed");
                                    loading.dismiss();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    Log.d("async_task", "userSurveyDelete succeeded");
                                    try {
                                        APIService.userSurveySubmit(bulkSurvey.getSurvey().getSurveyID(), week.getWeekID(),
                                                UtilitySingleton.getObsTime(), new TextHttpResponseHandler() {
                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                Log.d("async_task", "userSurveySubmit failed");
                                                loading.dismiss();
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                Log.d("async_task", "userSurveySubmit succeeded");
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
                } else {
                    try {
                        // Unchecking removes this survey's submission for the shown week. The
                        // result is only logged.
                        APIService.userSurveyDelete(bulkSurvey.getSurvey().getSurveyID(), week.getWeekID(),
                                UtilitySingleton.getObsTime(), new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.d("async_task", "userSurveyDelete failed");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.d("async_task", "userSurveyDelete succeeded");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Reloads the screen for the pending navigation. The new request finishes this instance once
     * the next screen starts. leaveObsScreen and navWeek are reset before the request. weeksOut
     * moves by one for previous and next, and stays the same for a day within the week.
     */
    public void createAndNavigateWeeks() {
        if (navWeek == "previous") {
            Log.i("createAndNavigateWeeks", "Going to the previous week");
            // The observation time in UtilitySingleton moves with the screen, because the answer
            // requests of the next load read it.
            UtilitySingleton.setObsTime(week.getStartDate().minusDays(7));
            leaveObsScreen = true;
            navWeek = "";
            requestNewObservationsActivity(getApplicationContext(), Utility.getUniqueDeviceID(), loading,
                    this, this, week.getStartDate().minusDays(7), weeksOut - 1);
        }
        else if (navWeek == "next") {
            Log.i("createAndNavigateWeeks", "Going to the next week");
            DateTime now = DateTime.now();
            // Worked example: if this week covers day 0 to day 6, the next week starts on day 7.
            // When now lies strictly between day 7 and day 13, the next week opens on today;
            // otherwise it opens on day 7.
            boolean currentDayInFuture = now.isAfter(week.getStartDate().plusDays(7)) &&
                    now.isBefore(week.getEndDate().plusDays(7));
            DateTime tempDate = currentDayInFuture ? now : week.getStartDate().plusDays(7);
            UtilitySingleton.setObsTime(tempDate);
            leaveObsScreen = true;
            navWeek = "";
            requestNewObservationsActivity(getApplicationContext(), Utility.getUniqueDeviceID(), loading,
                    this, this, tempDate, weeksOut + 1);
        }
        else {
            Log.i("createAndNavigateWeeks", "Navigating to another day within the week");
            // This branch needs navWeek to hold a date string that DateTime.parse accepts. The
            // week number is not changed here.
            UtilitySingleton.setObsTime(DateTime.parse(navWeek));
            leaveObsScreen = true;
            navWeek = "";
            requestNewObservationsActivity(getApplicationContext(), Utility.getUniqueDeviceID(), loading,
                    this, this, UtilitySingleton.getObsTime(), weeksOut);
        }
    }

    /**
     * Appends a 2 px light blue divider to the given layout.
     */
    private void addHorizontalLine(final LinearLayout content) {
        final View horizontalLine = new View(Utility.getApplicationContext());
        stylizeHorizontalLine(horizontalLine);
        content.addView(horizontalLine);
    }

    /**
     * The done button records the reporter badge for this week. The screen is finished when the
     * request succeeds, when it fails, and when starting it throws.
     */
    private void createDoneButton() {
        final RelativeLayout doneButtonContainer = new RelativeLayout(Utility.getApplicationContext());
        stylizeDoneButtonContainer(doneButtonContainer);

        final Button doneButton = new Button(Utility.getApplicationContext());
        doneButton.setText(R.string.observations_done_button_text);
        stylizeDoneButton(doneButton);

        // Kept as a named reference, because inside the anonymous handler this refers to the
        // handler, not to the activity.
        final ObservationsActivity me = this;

        doneButton.setOnClickListener(view -> {
            try {
                APIService.userBadgeInsert(BadgesActivity.REPORTER_BADGE_ID, week.getWeekID(), UtilitySingleton.getObsTime(),
                        new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.d("async_task", "userBadgeInsert failed");
                        me.finish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        BadgeReceived userBadge = APIService.gson.fromJson(responseString, BadgeReceived.class);

                        Log.d("async_task", "userBadgeInsert succeeded");

                        // Any badge text other than No badge received counts as a new badge. The
                        // toast is queued twice, so the message stays up for two long durations.
                        if(!userBadge.getBadge().equals("No badge received")) {
                            for (int i = 0; i < 2; i++) {
                                Toast.makeText(me, Utility.getStringResource(R.string.observations_badge_received),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        // Finish this activity whether or not a badge was received
                        me.finish();
                    }
                });
            } catch (Exception e) {
                me.finish();
                e.printStackTrace();
            }
        });
        doneButtonContainer.addView(doneButton);
        content.addView(doneButtonContainer);
    }

    /**
     * Adds the day selector, one fragment per question of the survey and the save button to the
     * content.
     */
    private void openSurvey(final BulkSurvey bulkSurvey, final BulkSurvey opposingBulkSurvey) {
        // The survey pair is recorded so that onBackPressed can save the same pair through its
        // prompt.
        inSurvey = true;
        currentSurvey = bulkSurvey;
        currentOpposingSurvey = opposingBulkSurvey;

        // Null when no answer list exists for this survey, as happens for a survey without
        // questions. The per-question loop, which is the only reader, then never runs.
        final List<UserSurveyAnswers> userSurveyAnswersList = getAnswersMap().get(bulkSurvey.getSurvey().getSurveyID());

        title.setText(R.string.report_symptoms_title);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        bulkSurvey.getSurvey().setUsesCalendar(true);
        boolean isFirstQuestion = true;

        for (final BulkQuestion bulkQuestion : bulkSurvey.getQuestions()) {
            if (!isFirstQuestion) {
                addHorizontalLine(content);
            } else {
                // The day selector is built only at the first question. For a survey with no
                // questions none is created, and daySelectorFragment keeps its earlier value.
                final LinearLayout daySelectorContainer = new LinearLayout(Utility.getApplicationContext());
                daySelectorContainer.setId(Utility.generateViewId());
                content.addView(daySelectorContainer);

                // May be null when no dates were loaded for this survey; it is passed to the day
                // selector as it is.
                final List<UserSurveyDate> userSurveyDates = this.userSurveyDates.get(bulkSurvey.getSurvey().getSurveyID());

                DateTime selectedDateTime = daySelected;
                // No preselected day when the selected day is neither after the week start nor before the week end
                if (!selectedDateTime.isAfter(week.getStartDate()) && !selectedDateTime.isBefore(week.getEndDate())) {
                    selectedDateTime = null;
                }

                daySelectorFragment = DaySelectorFragment.createDaySelector(daySelectorContainer.getId(), week.getStartDate(), userSurveyDates,
                        false,
                        selectedDateTime);

                fragmentTransaction.add(content.getId(), daySelectorFragment);
                isFirstQuestion = false;
            }

            final LinearLayout questionContainer = new LinearLayout(Utility.getApplicationContext());
            questionContainer.setId(Utility.generateViewId());
            content.addView(questionContainer);

            // Collects the choice IDs of the first loaded answer for this question. The list stays
            // empty when no answer was loaded.
            final ArrayList<Integer> userSurveyAnswers = Lists.newArrayList();

            for (UserSurveyAnswers userSurveyAnswer : userSurveyAnswersList) {
                if (userSurveyAnswer.getQuestionID() == bulkQuestion.getQuestion().getQuestionID()) {
                    userSurveyAnswers.addAll(userSurveyAnswer.getChoiceIDs());
                    break;
                }
            }

            // Place the question (in a fragment) in the layout
            final QuestionFragment questionFragment = QuestionFragment.createQuestionFragment(bulkQuestion, userSurveyAnswers, questionContainer.getId());
            // This order is the order in which saveSurvey later posts the answers.
            questionFragments.add(questionFragment);

            fragmentTransaction.add(content.getId(), questionFragment);
        }

        addHorizontalLine(content);
        // Running the pending transaction now attaches the fragments synchronously, before the
        // save prompt and the button are added to content below them.
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();

        final LinearLayout titleLayout = stylizeTitleContainer(new LinearLayout(this));
        final TextView titleText = stylizeTitleText(new TextView(this));

        titleText.setText(R.string.observation_save_prompt);
        titleLayout.addView(titleText);
        content.addView(titleLayout);

        final RelativeLayout saveButtonContainer = new RelativeLayout(Utility.getApplicationContext());
        stylizeSaveButtonContainer(saveButtonContainer);

        final Button saveButton = new Button(Utility.getApplicationContext());
        saveButton.setText(R.string.observations_save_button_text);
        stylizeSaveButton(saveButton);

        // The button captures this call's surveys, so it saves the pair it was created with even
        // if currentSurvey changes later.
        saveButton.setOnClickListener(v -> saveSurvey(bulkSurvey, opposingBulkSurvey));

        saveButtonContainer.addView(saveButton);
        content.addView(saveButtonContainer);
    }

    /**
     * Posts the open survey in order: delete the opposing submission when one exists, submit the
     * survey, then post one answer per question fragment together with the selected dates.
     * Completions are counted on a latch sized to the answers plus one. The last success either
     * shows the submitted dialog or, during a week change, sets saveCompletedBeforeSurveyChange
     * for the poll.
     */
    private void saveSurvey(final BulkSurvey bulkSurvey, final BulkSurvey opposingBulkSurvey) {
        loading.setMessage(Utility.getStringResource(R.string.observations_save_loading_text));
        loading.show();

        try {
            if (opposingBulkSurvey != null) {
                // Inside the nested handlers this refers to them, so the activity is captured here
                // for the dialog.
                ObservationsActivity me = this;
                APIService.userSurveyDelete(opposingBulkSurvey.getSurvey().getSurveyID(),
                        week.getWeekID(), UtilitySingleton.getObsTime(), new
                        TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String
                                    responseString, Throwable throwable) {
                                Log.d("async_task", "userSurveyDelete failed");
                                loading.dismiss();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String
                                    responseString) {
                                Log.d("async_task", "userSurveyDelete succeeded");
                                try {
                                    APIService.userSurveySubmit(bulkSurvey.getSurvey().getSurveyID(),
                                            week.getWeekID(), UtilitySingleton.getObsTime(), new
                                                    TextHttpResponseHandler() {
                                                @Override
                                                public void onFailure(int statusCode, Header[]
                                                        headers, String responseString, Throwable throwable) {
                                                    Log.d("async_task", "userSurveySubmit failed");
                                                    loading.dismiss();
                                                }

                                                @Override
                                                public void onSuccess(int statusCode, Header[]
                                                        headers, String responseString) {
                                                    Log.d("async_task", "userSurveySubmit succeeded");

                                                    final List<UserSurveyAnswers> answersForPost = Lists.newArrayList();

                                                    // Answers are built from the fragments' current
                                                    // check state, not from answersMap. A question with
                                                    // nothing checked is still posted, with an empty
                                                    // choice list.
                                                    for (final QuestionFragment questionFragment : questionFragments) {
                                                        final UserSurveyAnswers.Builder userSurveyAnswersBuilder = UserSurveyAnswers.newBuilder();
                                                        userSurveyAnswersBuilder.setQuestionID(questionFragment.getQuestion().getQuestionID());
                                                        final List<Integer> choiceIds = Lists.newArrayList();

                                                        for (Choice choice : questionFragment.getCheckedChoices()) {
                                                            choiceIds.add(choice.getChoiceID());
                                                        }

                                                        userSurveyAnswersBuilder.setChoiceID(choiceIds);
                                                        answersForPost.add(userSurveyAnswersBuilder.build());
                                                    }

                                                    // Worked count: three question fragments give 4,
                                                    // meaning three answer posts plus the date step.
                                                    final CountDownLatch countDownLatch = new
                                                            CountDownLatch(answersForPost.size() + 1);

                                                    try {
                                                        for (UserSurveyAnswers surveyAnswers : answersForPost) {
                                                            APIService.userSurveyAnswersSubmit(bulkSurvey.getSurvey().getSurveyID(),
                                                                    week.getWeekID(),
                                                                    surveyAnswers,
                                                                    UtilitySingleton.getObsTime(),
                                                                    UtilitySingleton.getCurrentAQI(),
                                                                    new TextHttpResponseHandler() {
                                                                        @Override
                                                                        public void onFailure(int statusCode,
                                                                                              Header[] headers,
                                                                                              String responseString,
                                                                                              Throwable throwable) {
                                                                            Log.d("async_task",
                                                                                    "userSurveyAnswersSubmit failed");
                                                                            // A failure hides the dialog without counting down,
                                                                            // so this save never reaches its completion step and
                                                                            // neither the dialog nor the flag follows.
                                                                            loading.hide();
                                                                        }

                                                                        @Override
                                                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                                            Log.d("async_task",
                                                                                    "userSurveyAnswersSubmit succeeded");
                                                                            countDownLatch.countDown();
                                                                            if (countDownLatch.getCount() == 0) {
                                                                                loading.hide();
                                                                                // leaveObsScreen true means a plain save, so the
                                                                                // user gets a confirmation that offers a reload.
                                                                                // False means a week arrow started this save, so the
                                                                                // poll is told to navigate.
                                                                                if (leaveObsScreen) {
                                                                                    createAndShowObsSubmittedDialog
                                                                                            (Utility.getApplicationContext(),
                                                                                                    Utility.getUniqueDeviceID(),
                                                                                                    loading,
                                                                                                    me,
                                                                                                    daySelected,
                                                                                                    weeksOut);
                                                                                }
                                                                                else
                                                                                    saveCompletedBeforeSurveyChange = true;
                                                                            }
                                                                        }
                                                                    });
                                                        }

                                                        final UserSurveyDate.Builder userSurveyDatesBuilder = UserSurveyDate.newBuilder();

                                                        // Dates come from the day selector's current
                                                        // selection and are formatted with the API's user
                                                        // survey date formatter. Without a selector the list
                                                        // stays empty.
                                                        if (daySelectorFragment != null) {
                                                            for (DateTime dateSelected : daySelectorFragment.getSelectedDateTimes()) {
                                                                userSurveyDatesBuilder.addDate(dateSelected.toString(APIService.getFormatterForUserSurveyDate()));
                                                            }
                                                        }

                                                        final UserSurveyDate userSurveyDate = userSurveyDatesBuilder.build();

                                                        // The date post is the latch's extra step. It and
                                                        // the answer posts may finish in any order, and
                                                        // whichever brings the count to zero does the
                                                        // completion.
                                                        if (userSurveyDate.getDates().size() > 0) {
                                                            APIService.userSurveyDateSubmit(bulkSurvey.getSurvey().getSurveyID(),
                                                                    week.getWeekID(), userSurveyDate,
                                                                    new TextHttpResponseHandler() {
                                                                        @Override
                                                                        public void onFailure(int statusCode,
                                                                                              Header[] headers,
                                                                                              String responseString,
                                                                                              Throwable throwable) {
                                                                            Log.d("async_task",
                                                                                    "userSurveyDateSubmit failed");
                                                                            loading.hide();
                                                                        }

                                                                        @Override
                                                                        public void onSuccess(int statusCode,
                                                                                              Header[] headers,
                                                                                              String responseString) {
                                                                            Log.d("async_task",
                                                                                    "userSurveyDateSubmit succeeded");
                                                                            countDownLatch.countDown();

                                                                            if (countDownLatch.getCount() == 0) {
                                                                                loading.hide();
                                                                                if (leaveObsScreen) {
                                                                                    createAndShowObsSubmittedDialog(
                                                                                            Utility.getApplicationContext(),
                                                                                            Utility.getUniqueDeviceID(),
                                                                                            loading,
                                                                                            me,
                                                                                            daySelected,
                                                                                            weeksOut);
                                                                                }
                                                                                else
                                                                                    saveCompletedBeforeSurveyChange = true;
                                                                            }
                                                                        }
                                                                    });
                                                        } else {
                                                            Log.d("async_task", "no dates to save; continuing");
                                                            // Don't bother performing the request if there are no dates to save.
                                                            countDownLatch.countDown();
                                                            if (countDownLatch.getCount() == 0) {
                                                                loading.hide();
                                                                if (leaveObsScreen) {
                                                                    createAndShowObsSubmittedDialog(
                                                                            Utility.getApplicationContext(),
                                                                            Utility.getUniqueDeviceID(),
                                                                            loading,
                                                                            me,
                                                                            daySelected,
                                                                            weeksOut);
                                                                }
                                                                else
                                                                    saveCompletedBeforeSurveyChange = true;
                                                            }
                                                        }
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
            }
            else {
                // Same sequence as the paired path without the delete: submit, then post the
                // answers and the dates.
                Log.i("userSurveyDelete", "Cannot delete a null object, skipping...");
                try {
                    ObservationsActivity me = this;
                    APIService.userSurveySubmit(bulkSurvey.getSurvey().getSurveyID(), week.getWeekID(),
                            UtilitySingleton.getObsTime(), new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String
                                        responseString, Throwable throwable) {
                                    Log.d("async_task", "userSurveySubmit failed");
                                    loading.dismiss();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String
                                        responseString) {
                                    Log.d("async_task", "userSurveySubmit succeeded");

                                    final List<UserSurveyAnswers> answersForPost = Lists.newArrayList();

                                    // Built from the fragments exactly as in the paired path, one
                                    // answer per fragment.
                                    for (final QuestionFragment questionFragment : questionFragments) {
                                        final UserSurveyAnswers.Builder userSurveyAnswersBuilder = UserSurveyAnswers.newBuilder();
                                        userSurveyAnswersBuilder.setQuestionID(questionFragment.getQuestion().getQuestionID());
                                        final List<Integer> choiceIds = Lists.newArrayList();

                                        for (Choice choice : questionFragment.getCheckedChoices()) {
                                            choiceIds.add(choice.getChoiceID());
                                        }

                                        userSurveyAnswersBuilder.setChoiceID(choiceIds);
                                        answersForPost.add(userSurveyAnswersBuilder.build());
                                    }

                                    // Same count as the paired path: the answers plus one date
                                    // step.
                                    final CountDownLatch countDownLatch = new CountDownLatch(answersForPost.size() + 1);

                                    try {
                                        for (UserSurveyAnswers surveyAnswers : answersForPost) {
                                            APIService.userSurveyAnswersSubmit(bulkSurvey.getSurvey().getSurveyID(),
                                                    week.getWeekID(),
                                                    surveyAnswers,
                                                    UtilitySingleton.getObsTime(),
                                                    UtilitySingleton.getCurrentAQI(),
                                                    new TextHttpResponseHandler() {
                                                        @Override
                                                        public void onFailure(int statusCode,
                                                                              Header[] headers,
                                                                              String responseString,
                                                                              Throwable throwable) {
                                                            Log.d("async_task",
                                                                    "userSurveyAnswersSubmit failed");
                                                            // As in the paired path, a failure hides the dialog
                                                            // without counting down.
                                                            loading.hide();
                                                        }

                                                        @Override
                                                        public void onSuccess(int statusCode,
                                                                              Header[] headers,
                                                                              String responseString) {
                                                            Log.d("async_task",
                                                                    "userSurveyAnswersSubmit succeeded");
                                                            countDownLatch.countDown();
                                                            if (countDownLatch.getCount() == 0) {
                                                                loading.hide();
                                                                if (leaveObsScreen) {
                                                                    createAndShowObsSubmittedDialog
                                                                            (Utility.getApplicationContext(),
                                                                                    Utility.getUniqueDeviceID(),
                                                                                    loading,
                                                                                    me,
                                                                                    daySelected,
                                                                                    weeksOut);
                                                                }
                                                                else
                                                                    saveCompletedBeforeSurveyChange = true;
                                                            }
                                                        }
                                                    });
                                        }

                                        final UserSurveyDate.Builder userSurveyDatesBuilder = UserSurveyDate.newBuilder();

                                        // With no day selector the date list stays empty, and the
                                        // branch below counts the date step as done.
                                        if (daySelectorFragment != null) {
                                            for (DateTime dateSelected : daySelectorFragment.getSelectedDateTimes()) {
                                                userSurveyDatesBuilder.addDate(dateSelected.toString(APIService.getFormatterForUserSurveyDate()));
                                            }
                                        }

                                        final UserSurveyDate userSurveyDate = userSurveyDatesBuilder.build();

                                        if (userSurveyDate.getDates().size() > 0) {
                                            APIService.userSurveyDateSubmit(bulkSurvey.getSurvey().getSurveyID(),
                                                    week.getWeekID(), userSurveyDate,
                                                    new TextHttpResponseHandler() {
                                                        @Override
                                                        public void onFailure(int statusCode,
                                                                              Header[] headers,
                                                                              String responseString,
                                                                              Throwable throwable) {
                                                            Log.d("async_task",
                                                                    "userSurveyDateSubmit failed");
                                                            loading.hide();
                                                        }

                                                        @Override
                                                        public void onSuccess(int statusCode,
                                                                              Header[] headers,
                                                                              String responseString) {
                                                            Log.d("async_task",
                                                                    "userSurveyDateSubmit succeeded");
                                                            countDownLatch.countDown();

                                                            if (countDownLatch.getCount() == 0) {
                                                                loading.hide();
                                                                if (leaveObsScreen) {
                                                                    createAndShowObsSubmittedDialog(
                                                                            Utility.getApplicationContext(),
                                                                            Utility.getUniqueDeviceID(),
                                                                            loading,
                                                                            me,
                                                                            daySelected,
                                                                            weeksOut);
                                                                }
                                                                else
                                                                    saveCompletedBeforeSurveyChange = true;
                                                            }
                                                        }
                                                    });
                                        } else {
                                            Log.d("async_task", "no dates to save; continuing");
                                            // Don't bother performing the request if there are no dates to save.
                                            countDownLatch.countDown();
                                            if (countDownLatch.getCount() == 0) {
                                                loading.hide();
                                                if (leaveObsScreen) {
                                                    createAndShowObsSubmittedDialog(
                                                            Utility.getApplicationContext(),
                                                            Utility.getUniqueDeviceID(),
                                                            loading,
                                                            me,
                                                            daySelected,
                                                            weeksOut);
                                                }
                                                else
                                                    saveCompletedBeforeSurveyChange = true;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the survey with a zip code form bound to the given preference key. It hides the
     * week arrows, clears content, and builds an explanation link, a label, the zip input fragment
     * and a submit button. initZip prefills the input.
     */
    public void openModifyReportingLocation(String initZip, String nameForMap) {
        // Marks the screen as being in a form, so back presses go through the survey branch of
        // onBackPressed.
        inSurvey = true;

        // Init what a change zip code view is
        findViewById(R.id.observations_week_picker_container).setVisibility(View.GONE);
        // Removes every view added so far, including the survey and the done button.
        content.removeAllViews();
        title.setText(R.string.zip_change_title);

        // Why are we asking?
        final LinearLayout whyAreWeAskingContainer = createWhyContainer();
        whyAreWeAskingContainer.setBackgroundResource(R.drawable.rounded_rectangle_on);
        final TextView whyAreWeAskingText = new TextView(Utility.getApplicationContext());
        // Centered alignment is set only on API 17 and up, where setTextAlignment is available.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            whyAreWeAskingText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        whyAreWeAskingText.setTextColor(getResources().getColor(R.color.White));
        whyAreWeAskingText.setTextSize(17);
        whyAreWeAskingText.setText(getString(R.string.why_are_we_asking_for_this_information));
        // Tapping the explanation text opens a dialog explaining why the zip code is requested.
        whyAreWeAskingText.setOnClickListener(v -> createAndShowWhyAreWeAskingDialog());
        whyAreWeAskingContainer.addView(whyAreWeAskingText);
        content.addView(whyAreWeAskingContainer);

        // Change zip:
        final LinearLayout changeZipCodeContainer = createWhyContainer();
        final TextView changeZip = new TextView(Utility.getApplicationContext());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            changeZip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Padding values are raw pixels.
        changeZip.setPadding(12, 32, 12, 0);
        changeZip.setTextColor(getResources().getColor(R.color.White));
        changeZip.setTextSize(17);
        changeZip.setText(getString(R.string.change_zip));
        changeZipCodeContainer.addView(changeZip);
        content.addView(changeZipCodeContainer);

        final RelativeLayout outerZipCodeContainer = createOuterZipCodeContainer();
        final RelativeLayout innerZipCodeContainer = createZipCodeContainer();
        outerZipCodeContainer.addView(innerZipCodeContainer);

        // The button is placed to the right of the inner container, which gets its generated ID in
        // createZipCodeContainer before this call.
        final Button submit = stylizeZipCodeSubmitButton(innerZipCodeContainer);
        // Submits on the touch-down event and returns true for every touch event, so the button's
        // own click handling never runs and one tap sends one submit.
        submit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                submitZip(zipCodeInputFragment.getZipCode(), nameForMap);
            }
            return true;
        });
        outerZipCodeContainer.addView(submit);

        content.addView(outerZipCodeContainer);
        // The fragment is created with the inner container's ID and added into that container. Its
        // key listener is set before the transaction commits.
        zipCodeInputFragment = ZipCodeInputFragment.createZipCodeInput(innerZipCodeContainer.getId(), initZip);
        // Enter on key down submits the zip code. Every key event, Enter or not, shows the week
        // arrows again, and only Enter is consumed.
        zipCodeInputFragment.setListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                submitZip(zipCodeInputFragment.getZipCode(), nameForMap);
                findViewById(R.id.observations_week_picker_container).setVisibility(View.VISIBLE);
                return true;
            }
            findViewById(R.id.observations_week_picker_container).setVisibility(View.VISIBLE);
            return false;
        });
        getSupportFragmentManager().beginTransaction()
                .add(innerZipCodeContainer.getId(), zipCodeInputFragment)
                .commit();
    }

    /**
     * Stores the zip code under nameForMap before the request is made, so the local value is kept
     * even when the server call fails. On success the screen goes back through onBackPressed,
     * which may prompt to save or may finish.
     */
    public void submitZip(String zipCode, String nameForMap) {
        SharedPrefUtility.put(nameForMap, zipCode);

        try {
            // The zip code is sent with the observations survey type ID and the ID of the shown
            // week.
            APIService.userSurveySubmitZip(Utility.getIntegerResource(R.integer.observations_survey_type_id),
                    week.getWeekID(),
                    zipCode,
                    new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "userSurveySubmitZip failed");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "userSurveySubmitZip succeeded");
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null value is ignored. A non-null value needs zipCodeInputFragment, which exists only
     * after openModifyReportingLocation has run.
     */
    public void setNewZipCode(final String zipCode) {
        if (zipCode != null)
            zipCodeInputFragment.setZipText(zipCode);
    }

    /**
     * MATCH_PARENT has the same value in every LayoutParams class, so RelativeLayout's constant
     * works in these LinearLayout params. Padding is in raw pixels.
     */
    private LinearLayout createWhyContainer() {
        final LinearLayout whyAreWeAskingContainer = new LinearLayout(Utility.getApplicationContext());
        whyAreWeAskingContainer.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        whyAreWeAskingContainer.setPadding(20, 2, 20, 2);
        whyAreWeAskingContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        return whyAreWeAskingContainer;
    }

    private RelativeLayout createOuterZipCodeContainer() {
        final RelativeLayout outerZipCodeContainer = new RelativeLayout(Utility.getApplicationContext());
        outerZipCodeContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Reuses the question container padding dimensions for the form.
        outerZipCodeContainer.setPadding(Utility.getDimension(R.dimen.question_container_left_right_padding),
                Utility.getDimension(R.dimen.question_container_top_bottom_padding),
                Utility.getDimension(R.dimen.question_container_left_right_padding),
                Utility.getDimension(R.dimen.question_container_top_bottom_padding));
        outerZipCodeContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        return outerZipCodeContainer;
    }

    private Button stylizeZipCodeSubmitButton(final View innerZipCodeContainer) {
        final Button submit = new Button(Utility.getApplicationContext());
        submit.setId(Utility.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, innerZipCodeContainer.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        submit.setLayoutParams(layoutParams);
        submit.setText(R.string.submit);
        return submit;
    }

    private RelativeLayout createZipCodeContainer() {
        final RelativeLayout innerZipCodeContainer = new RelativeLayout(Utility.getApplicationContext());
        // Gets a generated ID so that the submit button can be placed to its right and the zip
        // fragment can be added into it.
        innerZipCodeContainer.setId(Utility.generateViewId());
        innerZipCodeContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        innerZipCodeContainer.setPadding(Utility.getDimension(R.dimen.my_profile_zip_code_container_left_right_padding_dp),
                Utility.getDimension(R.dimen.my_profile_zip_code_container_top_bottom_padding_dp),
                Utility.getDimension(R.dimen.my_profile_zip_code_container_left_right_padding_dp),
                Utility.getDimension(R.dimen.my_profile_zip_code_container_top_bottom_padding_dp));
        innerZipCodeContainer.setGravity(Gravity.CENTER);
        return innerZipCodeContainer;
    }

    /**
     * Chooses between prompting to save, leaving, and doing nothing. The prompt appears only
     * inside a survey or zip form while userProvidedInput is true. Otherwise the screen finishes
     * only when leaveObsScreen is true, so while a week change is pending, back without input does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        if (inSurvey) {
            if (userProvidedInput == true) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.observations_would_you_like_to_save)
                        .setPositiveButton(Utility.getStringResource(R.string.observations_save_yes), (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            // saveSurvey is asynchronous, so a plain back finishes right away
                            // while the requests still run, and createAndShowObsSubmittedDialog
                            // then sees isFinishing and shows nothing. During a week change the
                            // poll waits for the save instead.
                            saveSurvey(currentSurvey, currentOpposingSurvey);
                            if (navWeek.isEmpty() && leaveObsScreen == true)
                                finish();
                        })
                        .setNegativeButton(Utility.getStringResource(R.string.observations_save_no), (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            // Declining during a week change navigates immediately, since there is
                            // no save to wait for. createAndNavigateWeeks clears navWeek, which
                            // also stops the poll.
                            if (navWeek.isEmpty() && leaveObsScreen == true)
                                finish();
                            else
                                createAndNavigateWeeks();
                        })
                        .setOnCancelListener(dialog -> {
                            dialog.dismiss();
                            // A cancelled prompt also drops the pending week navigation.
                            navWeek = "";
                            leaveObsScreen = true;
                        }).create().show();
            }
            else if (leaveObsScreen)
                finish();
        }
        else {
            if (leaveObsScreen)
                finish();
        }
    }

    private void stylizeObservationsCategoryContainer(final RelativeLayout category, final boolean showDate) {
        // The row height comes from a dimension resource. Vertical gravity centers any child that
        // has no rule of its own.
        category.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                Utility.getDimension(R.dimen.observations_category_container_dp)));
        category.setVerticalGravity(Gravity.CENTER_VERTICAL);

        if (showDate) {
            category.setBackgroundColor(ContextCompat.getColor(Utility.getApplicationContext(), R.color.WhiteOverlay20));
        } else {
            category.setBackgroundColor(ContextCompat.getColor(Utility.getApplicationContext(), R.color.Transparent));
        }
    }

    private void stylizeObservationsCategoryDescriptionImage(final ImageView descriptionImage) {
        descriptionImage.setId(Utility.generateViewId());
        final RelativeLayout.LayoutParams descriptionImageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The icon is vertically centered, with left and right margins from dimension resources.
        // Its generated ID lets the label be placed to its right.
        descriptionImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        descriptionImageLayoutParams.setMargins(Utility.getDimension(R.dimen.observations_category_left_padding_dp),
                0,
                Utility.getDimension(R.dimen.observations_category_right_padding_dp),
                0);
        descriptionImage.setLayoutParams(descriptionImageLayoutParams);
    }

    private void stylizeObservationsCategoryText(final TextView descriptionText, final View descriptionImage) {
        RelativeLayout.LayoutParams descriptionTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The label sits to the right of the icon, so the icon must already have its ID, which
        // stylizeObservationsCategoryDescriptionImage sets.
        descriptionTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, descriptionImage.getId());
        descriptionText.setLayoutParams(descriptionTextLayoutParams);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.getDimensionResource(R.dimen.observations_category_text_size_sp).floatValue());
        descriptionText.setTextColor(ContextCompat.getColor(Utility.getApplicationContext(), R.color.White));
    }

    @SuppressLint("RtlHardcoded")
    private void stylizeObservationsArrowContainer(final RelativeLayout arrowDescriptionContainer) {
        // The arrow area is a fixed 150 px wide strip, full row height, at the parent's right
        // edge. Right is hardcoded, so it stays on the right in right-to-left layouts, and the
        // lint warning for that is suppressed.
        final RelativeLayout.LayoutParams arrowDescriptionContainerLayoutParams = new RelativeLayout.LayoutParams(150,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        arrowDescriptionContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowDescriptionContainer.setLayoutParams(arrowDescriptionContainerLayoutParams);

        arrowDescriptionContainer.setVerticalGravity(Gravity.CENTER_VERTICAL);
        arrowDescriptionContainer.setId(Utility.generateViewId());
    }

    @SuppressLint("RtlHardcoded")
    private void stylizeArrowImageView(final ImageView arrowIcon) {
        final RelativeLayout.LayoutParams arrowIconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The arrow is pinned to the right of its strip and vertically centered, with horizontal
        // padding from a dimension resource.
        arrowIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowIcon.setLayoutParams(arrowIconLayoutParams);
        arrowIcon.setPadding(Utility.getDimension(R.dimen.observations_arrow_image_left_right_padding_dp),
                0,
                Utility.getDimension(R.dimen.observations_arrow_image_left_right_padding_dp),
                0);
    }

    private void stylizeHorizontalLine(final View horizontal) {
        // The divider is 2 px tall and spans the full width.
        final LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        horizontal.setLayoutParams(lineParams);
        horizontal.setBackgroundColor(ContextCompat.getColor(Utility.getApplicationContext(), R.color.LightBlue));
    }

    private void stylizeDoneButtonContainer(final RelativeLayout doneButtonContainer) {
        // A full-width container of fixed height; gravity centers the button horizontally.
        doneButtonContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Utility.getDimension(R.dimen.observations_done_button_container_height_dp)));
        doneButtonContainer.setVerticalGravity(Gravity.CENTER_VERTICAL);
        doneButtonContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void stylizeDoneButton(final Button doneButton) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The button is aligned to the container's bottom. Its text size is applied in pixels.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        doneButton.setLayoutParams(layoutParams);
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.getDimension(R.dimen.observations_done_button_text_sp));
        doneButton.setBackgroundColor(ContextCompat.getColor(Utility.getApplicationContext(), R.color.DarkBlue));
        doneButton.setTextColor(ContextCompat.getColor(Utility.getApplicationContext(), R.color.White));
    }

    private void stylizeSaveButtonContainer(RelativeLayout saveButtonContainer) {
        // Same layout as the done button container, with the save button's own height dimension.
        saveButtonContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Utility.getDimension(R.dimen.observations_save_button_container_height_dp)));
        saveButtonContainer.setVerticalGravity(Gravity.CENTER_VERTICAL);
        saveButtonContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void stylizeSaveButton(Button saveButton) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        saveButton.setLayoutParams(layoutParams);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.getDimension(R.dimen.observations_save_button_text_sp));
        saveButton.setBackgroundColor(ContextCompat.getColor(Utility.getApplicationContext(), R.color.DarkBlue));
        saveButton.setTextColor(ContextCompat.getColor(Utility.getApplicationContext(), R.color.White));
    }

    /**
     * The anchor must already have an ID. This method sets the ID last, so the no box, styled
     * first, can serve as the anchor for yes. Removing the button drawable leaves the selector
     * background as the only sign of the checked state.
     */
    private CheckBox stylizeYesNoButton(CheckBox yesNoButton, View anchor) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utility.getDimension(R.dimen.observations_yes_no_button_width_dp),
                Utility.getDimension(R.dimen.observations_yes_no_button_height_dp));
        layoutParams.setMargins(Utility.getDimension(R.dimen.observations_yes_no_button_left_margin_dp),
                Utility.getDimension(R.dimen.observations_yes_no_button_top_margin_dp),
                Utility.getDimension(R.dimen.observations_yes_no_button_right_margin_dp),
                Utility.getDimension(R.dimen.observations_yes_no_button_bottom_margin_dp));
        if (anchor != null) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, anchor.getId());
        }
        else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        yesNoButton.setLayoutParams(layoutParams);
        yesNoButton.setMinHeight(Utility.getDimension(R.dimen.question_radio_height));
        yesNoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.getDimension(R.dimen.question_compound_button_text_font_size_sp));
        yesNoButton.setTextColor(Utility.getColorResource(R.color.White));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            yesNoButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        yesNoButton.setButtonDrawable(null);
        yesNoButton.setBackgroundResource(R.drawable.checkbox_selector);
        yesNoButton.setId(Utility.generateViewId());
        return yesNoButton;
    }

    private LinearLayout stylizeTitleContainer(LinearLayout titleContainer) {
        // Full width and wrap-content height, with its child centered horizontally.
        titleContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        titleContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        return titleContainer;
    }

    private TextView stylizeTitleText(TextView titleText) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.day_selector_checkbox_font_size_sp));
        // A 48 px top padding, in raw pixels, separates the save prompt from the views above it.
        titleText.setPadding(0, 48, 0,0);
        titleText.setTextColor(ContextCompat.getColor(this, R.color.White));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            titleText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        return titleText;
    }

    /**
     * Parses the extra again on each call, so callers get fresh objects that are separate from the
     * models this screen was built from.
     */
    public List<BulkSurvey> getBulkSurvey() {
        Bundle extras = getIntent().getExtras();
        String bulkSurveyString = extras.getString(BULK_SURVEYS);
        return APIService.gson.fromJson(bulkSurveyString,
                new TypeToken<ArrayList<BulkSurvey>>(){}.getType());
    }

    /**
     * Returns the live map that openSurvey reads. The week arrows clear it before leaving.
     */
    public Map<Integer, List<UserSurveyAnswers>> getAnswersMap() {
        return answersMap;
    }

    /**
     * Snapshot of what is checked now, in the same shape as answersMap: one entry under the open
     * survey's ID with one answer per question fragment. It needs currentSurvey, which onCreate
     * sets through openSurvey.
     */
    public Map<Integer, List<UserSurveyAnswers>> getCurrentAnswersMap() {
        final Map<Integer, List<UserSurveyAnswers>> currentMap = Maps.newHashMap();
        final List<UserSurveyAnswers> currentAnswers = Lists.newArrayList();
        for (QuestionFragment questionFragment : questionFragments) {
            final UserSurveyAnswers.Builder builder = UserSurveyAnswers.newBuilder();
            builder.setQuestionID(questionFragment.getQuestion().getQuestionID());
            final List<Integer> checked = Lists.newArrayList();
            for (Choice choice : questionFragment.getCheckedChoices())
                checked.add(choice.getChoiceID());
            builder.setChoiceID(checked);
            currentAnswers.add(builder.build());
        }
        currentMap.put(currentSurvey.getSurvey().getSurveyID(), currentAnswers);
        return currentMap;
    }

    /**
     * Parsed from the extras on each call instead of returning the initialAnswers field, so each
     * caller gets its own copy.
     */
    public Map<Integer, List<UserSurveyAnswers>> getInitialAnswersMap() {
        Bundle extras = getIntent().getExtras();
        String userSurveyAnswersMapString = extras.getString(ANSWERS_MAP);
        return APIService.gson.fromJson(userSurveyAnswersMapString,
                new TypeToken<HashMap<Integer, ArrayList<UserSurveyAnswers>>>() {}.getType());
    }

    /**
     * Fresh parse of the week extra; the result is a separate object from the week field.
     */
    public Week getWeek() {
        Bundle extras = getIntent().getExtras();
        String weekString = extras.getString(WEEK);
        return APIService.gson.fromJson(weekString, Week.class);
    }

    /**
     * Fresh parse of the status extra, in the order the server returned it.
     */
    public List<UserSurveyStatus> getUserSurveyStatus() {
        Bundle extras = getIntent().getExtras();
        String userSurveyStatusString = extras.getString(USER_SURVEY_STATUS);
        return APIService.gson.fromJson(userSurveyStatusString,
                new TypeToken<ArrayList<UserSurveyStatus>>(){}.getType());
    }

    /**
     * Fresh parse of the date map, keyed by survey ID like userSurveyDates.
     */
    public Map<Integer, List<UserSurveyDate>> getSurveyDatesMap() {
        Bundle extras = getIntent().getExtras();
        String userSurveyDateMapString = extras.getString(USER_SURVEY_DATES);
        return APIService.gson.fromJson(userSurveyDateMapString,
                new TypeToken<HashMap<Integer, ArrayList<UserSurveyDate>>>(){}.getType());
    }

    /**
     * Read from the extras. It matches the weeksOut field, since the field is set only in
     * onCreate.
     */
    public int getWeeksOut() {
        Bundle extras = getIntent().getExtras();
        return extras.getInt(WEEKS_OUT);
    }

    /**
     * The loading dialog that this screen shows and hides during saves.
     */
    public ProgressDialog getLoading() {
        return loading;
    }

    /**
     * Public entry point to the back logic, including the save prompt.
     */
    public void simulateBackPressed() {
        onBackPressed();
    }

    /**
     * Shows the confirmation after a save. OK reloads the screen for daySelected and weeksOut.
     * Nothing is shown once the screen is finishing, as after the save that back's prompt starts.
     */
    private void createAndShowObsSubmittedDialog(Context context, String uuid, ProgressDialog progressDialog, Activity activity, DateTime currDate, int weeksOut) {
        if (isFinishing())
            return;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.observation_save_popup)
                .setPositiveButton(Utility.getStringResource(R.string.deactivated_dialog_ok_text), (dialog1, id) -> {
                    dialog1.dismiss();
                }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // AlertDialog buttons exist only once the dialog is shown, so the positive button
                // is fetched in onShow. Its click handler is replaced so that OK reloads this
                // screen for daySelected before dismissing.
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current activity is passed both as the screen to finish and as the
                        // screen that shows the zip dialog, so the reload replaces it.
                        requestNewObservationsActivity(context, uuid, progressDialog, activity, activity, currDate, weeksOut);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Explains why the zip code is requested. OK and cancel both only dismiss the dialog.
     */
    private void createAndShowWhyAreWeAskingDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.dashboard_why_are_we_asking_dialog)
                .setPositiveButton(getResources().getString(R.string.dashboard_why_are_we_asking_dialog_ok), (dialog, id) -> {
                    dialog.dismiss();
                }).setOnCancelListener(dialog -> dialog.dismiss()).create().show();
    }

    /**
     * Returns this instance.
     */
    public ObservationsActivity getActivityToFinish() {
        return this;
    }
}
