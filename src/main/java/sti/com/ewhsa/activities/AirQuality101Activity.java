/*
 * Opens and runs a weekly survey screen for air quality questions. The static request method
 * fetches the user and the week for a date in parallel, then fetches that week's survey and, for
 * each question, the user's earlier answers. It hands everything to a fresh instance as JSON
 * intent extras. onCreate rebuilds the models, draws week arrows and one QuestionFragment per
 * question, and enables saving once any question is answered. saveSurvey submits the survey, then
 * posts every fragment's checked choices plus a user update, counting completions with a latch
 * before the screen closes.
 */
package sti.com.ewhsa.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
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
import com.belronia.smokesense.model.BadgeReceived;
import com.belronia.smokesense.model.Choice;
import com.belronia.smokesense.model.User;
import com.belronia.smokesense.model.UserSurveyAnswers;
import com.belronia.smokesense.model.Week;
import com.belronia.smokesense.model.bulk.BulkQuestion;
import com.belronia.smokesense.model.bulk.BulkSurvey;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import sti.com.ewhsa.R;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.fragments.QuestionFragment;
import sti.com.ewhsa.utility.Utility;
import sti.com.ewhsa.utility.UtilitySingleton;

public class AirQuality101Activity extends BaseActivity {
    /**
     * Intent extra keys shared by the launch code and onCreate; each value except WEEKS_OUT is a
     * gson JSON string, so both sides must agree on these names.
     */
    private static final String BULK_SURVEYS = "bulkSurveys";
    private static final String USER_ARGUMENT = "user";
    private static final String USER_SURVEY_ANSWERS = "userSurveyAnswers";
    private static final String WEEK = "week";
    private static final String WEEKS_OUT = "weeksOut";

    /**
     * Limits for weeksOut, where 0 is the current week and negatives are past weeks; with -3 and 0
     * the arrows can reach weeksOut -3, -2, -1 and 0, four weeks in all.
     */
    private static final int MAX_WEEKS_BACK = -3;
    private static final int MAX_WEEKS_FORWARD = 0;

    /**
     * Null when the launch found no survey for the week; onCreate then shows the no-questions text
     * and never creates saveButton.
     */
    private BulkSurvey bulkSurvey;
    private User mUser;
    /**
     * Filled in question order by onCreate and read by saveSurvey to build one answer per
     * question.
     */
    private final List<QuestionFragment> questionFragments = Lists.newArrayList();
    private Button saveButton;
    /**
     * Offset of the shown week from now; passed through the intent and changed by one on each
     * arrow tap.
     */
    private int weeksOut;
    private Week week;

    /**
     *
     *
     * Beginning of static request methods
     *
     *
     */

    /**
     * Requests a new AirQuality101Activity through a series of async requests (look at the async code for more info).
     *
     *
     * @param context           The context of the entity trying to open the activity.
     * @param uniqueDeviceID    The device's unique id.
     * @param loading           The loading dialog to show.
     * @param activityToFinish  The activity to finish after opening the new AirQuality101Activity.
     * @param time              The time of the view (filters to appropriate week based on this).
     * @param weeksOut          How many weeks this activity is out from right now.
     * @param activityToShowZip In case the zip dialog needs to be shown before starting this activity.
     */
    public static void requestNewAirQuality101Activity(final Context context, final String uniqueDeviceID, final ProgressDialog loading,
                                                       final Activity activityToFinish, final DateTime time, final int weeksOut,
                                                       final Activity activityToShowZip) {
        // The same dialog is reused through the whole request chain, and each failure callback
        // dismisses it, so a failed step leaves nothing on screen.
        loading.setMessage(context.getResources().getText(R.string.loading_my_air_quality_101));
        loading.show();

        // The latch counts the two parallel requests; whichever success callback brings it to zero
        // starts the second stage, so the order in which the two replies arrive does not matter.
        int requestsToFinish = 2; //userGetByGuid, weekFilterByDate
        final CountDownLatch countDownLatch = new CountDownLatch(requestsToFinish);

        // Builders are final so the anonymous handlers can fill them; each reply writes only its
        // own builder before counting down.
        final User.Builder userBuilder = User.newBuilder();
        final Week.Builder weekBuilder = Week.newBuilder();

        try {
            //User.userGetByGuid
            APIService.userGetByGuid(uniqueDeviceID, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "userGetByGuid succeeded");

                    // Only guid, zip code, nickname and last-active time are copied into the
                    // builder; any other field of the parsed user does not reach the new activity.
                    User user = APIService.gson.fromJson(responseString, User.class);

                    userBuilder.setGuid(user.getGuid());
                    userBuilder.setZipCode(user.getZipCode());
                    userBuilder.setNickname(user.getNickname());
                    userBuilder.setLastActiveLT(user.getLastActiveLT());

                    // Count down only after the builder is filled, so the check below never builds
                    // a user from a half-set builder.
                    countDownLatch.countDown();

                    if (countDownLatch.getCount() == 0) {
                        initialAirQuality101RequestsDone(context, loading, uniqueDeviceID, userBuilder.build(), weekBuilder.build(), weeksOut,
                                activityToFinish, activityToShowZip);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "userGetByGuid failed");
                    // On failure the latch never reaches zero, so the next stage never runs and no
                    // activity opens; only the dialog is closed.
                    loading.dismiss();
                }
            });

            //Week.weekFilterByDate
            APIService.weekFilterByDate(time, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "weekFilterByDate succeeded");

                    // Week fields are read by hand from JSON keys, two of which start with a
                    // capital letter ("WeekNumber", "TotalWeeks"), so key spelling must match the
                    // server reply exactly.
                    try {
                        JSONObject responseObj = new JSONObject(responseString);

                        weekBuilder.setWeekID(responseObj.getInt("weekID"));
                        weekBuilder.setStartDate(APIService.truncateDateTime(responseObj.getString("startDate")));
                        weekBuilder.setEndDate(APIService.truncateDateTime(responseObj.getString("endDate")));
                        weekBuilder.setWeekNumber(responseObj.getInt("WeekNumber"));
                        weekBuilder.setTotalWeeks(responseObj.getInt("TotalWeeks"));
                    } catch (JSONException e) {
                        // A parse error is only printed; the latch still counts down, so the next
                        // stage may run with a partly filled week.
                        e.printStackTrace();
                    }

                    // Same rule as in the user reply: the second stage starts from whichever reply
                    // arrives last.
                    countDownLatch.countDown();

                    if (countDownLatch.getCount() == 0) {
                        initialAirQuality101RequestsDone(context, loading, uniqueDeviceID, userBuilder.build(), weekBuilder.build(), weeksOut,
                                activityToFinish, activityToShowZip);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "weekFilterByDate failed");
                    // As with the user request, a failed week lookup stops the chain here with the
                    // dialog closed.
                    loading.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the initial requests succeed, determines if one needs to open the zip code dialog, otherwise does
     * the second set of requests to get the data.
     *
     * @param context                 The context of the entity trying to open the activity.
     * @param loading                 The loading dialog to show.
     * @param uniqueDeviceId          The device's unique id.
     * @param user                    The authenticated user.
     * @param week                    The week to filter on.
     * @param weeksOut                How many weeks this activity is out from right now.
     * @param activityToFinish        The activity to finish after opening the new AirQuality101Activity.
     * @param activityToShowZipDialog In case the zip dialog needs to be shown before starting this activity.
     */
    private static void initialAirQuality101RequestsDone(final Context context, final ProgressDialog loading,
                                                         final String uniqueDeviceId, final User user, final Week week,
                                                         final int weeksOut, final Activity activityToFinish, final Activity activityToShowZipDialog) {
        // Final so the nested handlers can fill it and serialize it into the intent.
        final List<BulkSurvey> bulkSurveys = Lists.newArrayList();

        // The zip check only runs when a zip activity is given; the week arrows pass null, so a
        // missing or short zip code never blocks paging between weeks.
        if (activityToShowZipDialog != null && (user.getZipCode() == null || user.getZipCode().length() != APIService.VALID_ZIP_CODE_LENGTH)) {
            loading.dismiss();
            // The activity is not opened in this branch; the dialog is handed to the dashboard's
            // zip dialog instead.
            DashboardActivity.createAndShowZipDialog(activityToShowZipDialog, loading);
        } else {
            try {
                //BulkSurvey.bulkSurveyFilterByTypeIDAndWeekID
                APIService.bulkSurveyFilterByTypeIDAndWeekID(context.getResources().getInteger(R.integer.air_quality_101_survey_type_id), week.getWeekID(),
                        new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                // The type ID comes from an integer resource, and the reply is a
                                // JSON list of which only the first survey is used later.
                                Log.d("async_task", "bulkSurveyFilterByTypeID succeeded");

                                bulkSurveys.addAll(APIService.gson.fromJson(responseString, new TypeToken<ArrayList<BulkSurvey>>() {
                                }.getType()));

                                // With no survey for this week, or one without questions, the
                                // activity opens without a USER_SURVEY_ANSWERS extra. onCreate
                                // then sees the string "[]", which is what gson writes for an
                                // empty list, or a survey with no question to read answers for.
                                if (bulkSurveys.size() == 0 || bulkSurveys.get(0).getQuestions().isEmpty()) {
                                    // FLAG_ACTIVITY_NEW_TASK is needed because the context may be
                                    // an application context, as the week arrows pass one, and
                                    // Android requires that flag to start an activity from a
                                    // non-activity context.
                                    Intent openNewAQ101 = new Intent(context, AirQuality101Activity.class);
                                    openNewAQ101.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    openNewAQ101.putExtra(BULK_SURVEYS, APIService.gson.toJson(bulkSurveys));
                                    openNewAQ101.putExtra(USER_ARGUMENT, APIService.gson.toJson(user));
                                    openNewAQ101.putExtra(WEEK, APIService.gson.toJson(week));
                                    openNewAQ101.putExtra(WEEKS_OUT, weeksOut);
                                    context.startActivity(openNewAQ101);

                                    loading.dismiss();
                                    // On this path a dashboard given as activityToFinish is kept
                                    // open, while any other activity is closed; the full path
                                    // further down finishes any non-null activityToFinish.
                                    if (activityToFinish != null && activityToFinish.getClass() != DashboardActivity.class) {
                                        activityToFinish.finish();
                                        // Zero animations make the old screen vanish without a
                                        // transition, so paging between weeks looks like an
                                        // in-place change.
                                        activityToFinish.overridePendingTransition(0, 0);
                                    }
                                } else {
                                    //We have bulk survey data (questions and choices)
                                    final BulkSurvey bulkSurvey = bulkSurveys.get(0);
                                    // Only the first survey's questions are queried; any further
                                    // surveys in the list are carried in the extra but not shown.
                                    List<BulkQuestion> questions = bulkSurvey.getQuestions();

                                    //Number of UserSurveyAnswers.userSurveyAnswersGetByUserAndQuestionID requests
                                    int requestsToFinish = questions.size();
                                    // There is one request per question, and at least one
                                    // question, as a survey without questions took the path above.
                                    final CountDownLatch countDownLatch = new CountDownLatch(requestsToFinish);
                                    // Holds at most one merged entry per question; questions with
                                    // no saved answer add nothing, so the list can be shorter than
                                    // the question count.
                                    final List<UserSurveyAnswers> userSurveyAnswersList = Lists.newArrayList();

                                    try {
                                        // All requests are started at once; their replies may
                                        // arrive in any order, so userSurveyAnswersList is not in
                                        // question order and onCreate matches entries by question
                                        // ID.
                                        for (BulkQuestion question : questions) {
                                            //UserSurveyAnswers.userSurveyAnswersGetByUserAndQuestionID
                                            //For each question we have, grab the users response to this question in this week.
                                            APIService.userSurveyAnswersGetByUserAndQuestionID(bulkSurvey.getSurvey().getSurveyID(),
                                                    week.getWeekID(), question.getQuestion().getQuestionID(), DateTime.now(),
                                                    new TextHttpResponseHandler() {
                                                        @Override
                                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                            Log.d("async_task", "userSurveyAnswersGetByUserAndQuestionID succeeded");
                                                            // The reply is a list because the server can return
                                                            // several rows for one question, for example one row
                                                            // per checked choice.
                                                            List<UserSurveyAnswers> userSurveyAnswers = APIService.gson.fromJson(responseString,
                                                                    new TypeToken<ArrayList<UserSurveyAnswers>>() {
                                                                    }.getType());
                                                            //Does the user have an answer to this question?
                                                            if (!userSurveyAnswers.isEmpty()) {
                                                                //Merge the choice IDs of all returned entries into the first
                                                                //UserSurveyAnswers object.
                                                                UserSurveyAnswers uniqueUserSurveyAnswers = userSurveyAnswers.get(0);
                                                                // Merging example: rows with choice IDs [3] and [5]
                                                                // become one entry with [3, 5]; duplicates are not
                                                                // removed, and the list in the first row is changed
                                                                // in place.
                                                                for (int i = 1; i < userSurveyAnswers.size(); i++) {
                                                                    uniqueUserSurveyAnswers.getChoiceIDs().addAll(userSurveyAnswers.get(i).getChoiceIDs());
                                                                }

                                                                // Added before the count down, so the last reply
                                                                // sees every merged answer when it builds the
                                                                // intent.
                                                                userSurveyAnswersList.add(uniqueUserSurveyAnswers);
                                                            }
                                                            // An empty reply still counts down, so a question
                                                            // without a saved answer does not hold up opening
                                                            // the screen.
                                                            countDownLatch.countDown();

                                                            if (countDownLatch.getCount() == 0) {
                                                                // Only the reply that drops the latch to zero opens
                                                                // the activity, carrying the merged answers for
                                                                // onCreate to pre-check.
                                                                Intent openNewAQ101 = new Intent(context, AirQuality101Activity.class);
                                                                openNewAQ101.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                openNewAQ101.putExtra(BULK_SURVEYS, APIService.gson.toJson(bulkSurveys));
                                                                openNewAQ101.putExtra(USER_ARGUMENT, APIService.gson.toJson(user));
                                                                openNewAQ101.putExtra(USER_SURVEY_ANSWERS, APIService.gson.toJson(userSurveyAnswersList));
                                                                openNewAQ101.putExtra(WEEK, APIService.gson.toJson(week));
                                                                openNewAQ101.putExtra(WEEKS_OUT, weeksOut);
                                                                context.startActivity(openNewAQ101);

                                                                loading.dismiss();
                                                                // Unlike the no-questions path, any non-null
                                                                // activityToFinish is finished here, the dashboard
                                                                // included.
                                                                if (activityToFinish != null) {
                                                                    activityToFinish.finish();
                                                                    activityToFinish.overridePendingTransition(0, 0);
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                            Log.d("async_task", "userSurveyAnswersGetByUserAndQuestionID failed");
                                                            // One failed question leaves the latch above zero
                                                            // for good, so the screen never opens even if every
                                                            // other reply succeeds.
                                                            loading.dismiss();
                                                        }
                                                    });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.d("async_task", "bulkSurveyFilterByTypeID failed");
                                // A failed survey lookup ends the chain with the dialog closed and
                                // no screen opened.
                                loading.dismiss();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     *
     * End of static request methods
     *
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("Location", "Air Quality 101");
        // hideMenu and setDrawerState run after super.onCreate so the base activity's menu and
        // drawer exist before they are hidden and locked.
        super.onCreate(savedInstanceState);

        super.hideMenu();
        setDrawerState(false);

        //Get arguments
        Bundle extras = getIntent().getExtras();
        // Both launch paths always put this extra, so getString does not return null here;
        // getExtras itself is assumed non-null, which holds only when launched through
        // requestNewAirQuality101Activity.
        String serBulkSurveys = extras.getString(BULK_SURVEYS);
        //If there are bulk surveys to display
        if (serBulkSurveys.equals("[]")) {
            // "[]" is the exact gson output for an empty list, so this compares serialized text
            // rather than parsing it first.
            bulkSurvey = null;
        } else {
            List<BulkSurvey> bulkSurveys = APIService.gson.fromJson(serBulkSurveys,
                    new TypeToken<ArrayList<BulkSurvey>>() {
                    }.getType()
            );
            // Only the first survey is kept, matching the launch code, which queried answers only
            // for the first one.
            bulkSurvey = bulkSurveys.get(0);
        }
        String serUser = extras.getString(USER_ARGUMENT);
        // This user holds only the fields copied in the launch request; saveSurvey copies it as-is
        // for userUpdate.
        mUser = APIService.gson.fromJson(serUser, User.class);

        String serUserSurveyAnswers = extras.getString(USER_SURVEY_ANSWERS);
        // When the extra is absent, this list is null; it is only read inside the per-question
        // loop, which does not run on those launch paths.
        List<UserSurveyAnswers> userSurveyAnswersList = APIService.gson.fromJson(serUserSurveyAnswers,
                new TypeToken<ArrayList<UserSurveyAnswers>>() {
                }.getType()
        );

        String serWeek = extras.getString(WEEK);
        week = APIService.gson.fromJson(serWeek, Week.class);

        // Defaults to 0, the current week, if the extra is missing.
        weeksOut = extras.getInt(WEEKS_OUT);

        //Populate the content here
        ViewStub stub = findViewById(R.id.layout_stub);
        // The screen's own layout is inflated into the base activity's stub, so every findViewById
        // below must run after inflate.
        stub.setLayoutResource(R.layout.activity_air_quality_101);
        stub.inflate();

        //Set up the week selectors
        TextView weekSelectorText = findViewById(R.id.air_quality_101_week_selector_text);
        // The label is the week number followed by its start and end dates in "MMM dd" form, that
        // is an abbreviated month and a two-digit day.
        weekSelectorText.setText(getResources().getString(R.string.week_selector_text) + " " +
                week.getWeekNumber() + " (" + week.getStartDate().toString("MMM dd") + " - " + week.getEndDate().toString("MMM dd") + ")");

        ImageView back = findViewById(R.id.air_quality_101_week_selector_back);
        // Back is hidden on the first week of the series or once weeksOut reaches -3; for example,
        // weeksOut -2 on week 5 still shows it, and a tap opens weeksOut -3.
        if (week.getWeekNumber() == 1 || weeksOut <= MAX_WEEKS_BACK) {
            back.setVisibility(View.INVISIBLE);
        } else {
            // The tap restarts the whole request chain for an earlier date and finishes this
            // instance when the new one opens; null skips the zip check.
            back.setOnClickListener((View v) -> {
                //Step back a week from this week's end date to land in the previous week
                requestNewAirQuality101Activity(getApplicationContext(), Utility.getUniqueDeviceID(), loading,
                        AirQuality101Activity.this, week.getEndDate().minusDays(7 + Utility.utcWeekPreventerOffset), weeksOut - 1, null);
            });
        }
        // Forward mirrors back: hidden on the last week of the series or whenever weeksOut is 0 or
        // more, so the user can never page past the current week.
        ImageView forward = findViewById(R.id.air_quality_101_week_selector_forward);
        if (week.getWeekNumber() == week.getTotalWeeks() || weeksOut >= MAX_WEEKS_FORWARD) {
            forward.setVisibility(View.INVISIBLE);
        } else {
            // The end date plus seven days, adjusted by the shared offset in the opposite
            // direction to the back arrow, picks a date in the following week; weeksOut goes up by
            // one.
            forward.setOnClickListener((View v) -> {
                //Step forward a week from this week's end date to land in the next week
                requestNewAirQuality101Activity(getApplicationContext(), Utility.getUniqueDeviceID(), loading,
                        AirQuality101Activity.this, week.getEndDate().plusDays(7 - Utility.utcWeekPreventerOffset), weeksOut + 1, null);
            });
        }

        //Questions to be added in a minute
        final LinearLayout container = findViewById(R.id.air_quality_101_content);
        // Both the question list and the save button exist only when a survey was found; otherwise
        // a single no-questions message is added.
        if (bulkSurvey != null) {
            // One transaction adds all question fragments, so they are committed together below.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            List<BulkQuestion> bulkQuestions = bulkSurvey.getQuestions();
            for (BulkQuestion bulkQuestion : bulkQuestions) {
                // A line goes before each question and one more after the last, so n questions get
                // n+1 lines.
                addHorizontalLine(container);

                //Grab this users answers to this question
                List<Integer> userSurveyAnswers = Lists.newArrayList();
                // The first entry with a matching question ID wins; the launch code already merged
                // each question's rows into one entry, so break loses nothing.
                for (UserSurveyAnswers u : userSurveyAnswersList) {
                    if (u.getQuestionID() == bulkQuestion.getQuestion().getQuestionID()) {
                        userSurveyAnswers.addAll(u.getChoiceIDs());
                        break;
                    }
                }

                // Each question gets its own layout with a generated ID, and that ID is passed to
                // the fragment factory.
                LinearLayout questionContainer = new LinearLayout(this.getApplicationContext());
                questionContainer.setId(Utility.generateViewId());

                container.addView(questionContainer);

                // The fragment receives the saved choice IDs, which may be empty for an unanswered
                // question.
                QuestionFragment newQuestionFragment = QuestionFragment.createQuestionFragment(bulkQuestion,
                        userSurveyAnswers, questionContainer.getId());
                // The listener reads the saveButton field when an answer happens, not now; the
                // button is created further down in onCreate, and answers can only come after
                // onCreate returns.
                newQuestionFragment.addOnAnsweredListener(() -> {
                    //Change the save button to display blue indicating that it will execute
                    saveButton.setEnabled(true);
                    stylizeActivateSaveButton(saveButton);
                });

                // Kept in the same order the fragments are added, so saveSurvey builds answers in
                // question order.
                questionFragments.add(newQuestionFragment);

                fragmentTransaction.add(container.getId(), newQuestionFragment);
            }
            // Closing line after the last question, before the save button.
            addHorizontalLine(container);

            fragmentTransaction.commit();
            // Runs the commit at once so the fragments are attached before the save button is
            // added after them in the container.
            getSupportFragmentManager().executePendingTransactions();


            //Set up the save button
            RelativeLayout saveButtonContainer = new RelativeLayout(this.getApplicationContext());
            stylizeSaveButtonContainer(saveButtonContainer);

            // Created after the fragments, so it sits below every question in the container.
            saveButton = new Button(this.getApplicationContext());
            saveButton.setText(R.string.air_quality_101_save_button_text);
            stylizeSaveButton(saveButton);
            saveButton.setOnClickListener((View v) -> saveSurvey());
            // Starts disabled and grey; it becomes enabled and dark blue the first time any
            // fragment reports an answer, and stays so.
            saveButton.setEnabled(false);

            saveButtonContainer.addView(saveButton);

            container.addView(saveButtonContainer);
        } else {
            //Show the saying that there are no questions
            TextView noQuestions = new TextView(this.getApplicationContext());
            noQuestions.setText(R.string.air_quality_101_no_more_questions);
            stylizeNoQuestionsText(noQuestions);
            container.addView(noQuestions);
        }
    }

    /**
     * Saves the answers and leaves the activity.
     */
    private void saveSurvey() {
        // Reuses the dialog from the base activity; only failures hide it here, while success
        // finishes the activity instead.
        loading.setMessage(getResources().getString(R.string.air_quality_101_save_loading_text));
        loading.show();

        try {
            // Kept so the nested handlers can reach the activity for toasts and resources.
            final Activity me = this;

            // Only after the survey itself is submitted are the answers posted, so answer posts
            // never run unless this call succeeds.
            APIService.userSurveySubmit(bulkSurvey.getSurvey().getSurveyID(), week.getWeekID(), DateTime.now(), new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "userSurveySubmit succeeded");

                    // One entry per fragment, even for a question with no checked choice, whose
                    // choice list is then empty.
                    List<UserSurveyAnswers> originalUserSurveyAnswers = Lists.newArrayList();
                    for (QuestionFragment fragment : questionFragments) {
                        UserSurveyAnswers.Builder currentQuestion = UserSurveyAnswers.newBuilder();

                        // The question ID comes from the fragment rather than from bulkSurvey, so
                        // answers follow the fragments actually shown.
                        currentQuestion.setQuestionID(fragment.getQuestion().getQuestionID());
                        List<Integer> userSurveyAnswerChoiceIDs = Lists.newArrayList();
                        List<Choice> checkedChoices = fragment.getCheckedChoices();
                        for (Choice choice : checkedChoices) {
                            userSurveyAnswerChoiceIDs.add(choice.getChoiceID());
                        }
                        currentQuestion.setChoiceID(userSurveyAnswerChoiceIDs);

                        originalUserSurveyAnswers.add(currentQuestion.build());
                    }

                    // A copy of the user from the intent, sent unchanged in content.
                    User userToSubmit = User.newBuilder(mUser).build();

                    //Post all of the survey answers
                    int requestsToFinish = originalUserSurveyAnswers.size() + 1; //userSurveyAnswersSubmit, userUpdate
                    // One count per answer post plus one for userUpdate; with 3 questions the
                    // latch starts at 4, and a survey with no questions starts it at 1, waiting
                    // only on userUpdate.
                    final CountDownLatch outerCountDownLatch = new CountDownLatch(requestsToFinish);
                    // Set by any answer reply that reports a badge, and read only by whichever
                    // callback drops the latch to zero.
                    final AtomicBoolean receivedBadge = new AtomicBoolean(false);
                    try {
                        for (UserSurveyAnswers currentAnswer : originalUserSurveyAnswers) {
                            //UserSurveyAnswers.userSurveyAnswersSubmit

                            APIService.userSurveyAnswersSubmit(bulkSurvey.getSurvey().getSurveyID(),
                                    week.getWeekID(),
                                    currentAnswer, DateTime.now(), UtilitySingleton.getCurrentAQI(), new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    Log.d("async_task", "userSurveyAnswersSubmit succeeded");
                                    // The count drops before the badge check; if this is the last
                                    // reply, the flag is still set before the zero check below
                                    // reads it.
                                    outerCountDownLatch.countDown();

                                    try {
                                        // A reply that does not parse, or has no badge field,
                                        // lands in the empty catch and leaves the flag unchanged;
                                        // any badge text other than "No badge received" counts as
                                        // a badge.
                                        BadgeReceived badge = APIService.gson.fromJson(responseString, BadgeReceived.class);
                                        if (!badge.getBadge().equals("No badge received")) {
                                            receivedBadge.set(true);
                                        }
                                    }
                                    catch (Exception e) {

                                    }

                                    // The same finish step appears in the userUpdate handler;
                                    // whichever of all these replies arrives last runs it.
                                    if (outerCountDownLatch.getCount() == 0) {
                                        //Show badges if received
                                        if (receivedBadge.get())
                                            for (int i = 0; i < 2; i++)
                                                Toast.makeText(me, me.getResources().getString(R.string.air_quality_101_badge_received), Toast.LENGTH_LONG).show();

                                        // Finishing only after every post succeeds keeps the user
                                        // on the screen while any request is still pending.
                                        AirQuality101Activity.this.finish();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    Log.d("async_task", "userSurveyAnswersSubmit failed");
                                    // A failed post leaves the latch above zero, so the activity
                                    // stays open with the dialog hidden and the user can try
                                    // again.
                                    loading.hide();
                                }
                            });
                        }

                        //User.userUpdate
                        APIService.userUpdate(userToSubmit, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.d("async_task", "userUpdate succeeded");
                                // Counts the update as one of the replies the latch waits on; it
                                // may finish before or after the answer posts.
                                outerCountDownLatch.countDown();

                                // Repeats the answer handler's closing step, because this reply
                                // can be the last one to arrive.
                                if (outerCountDownLatch.getCount() == 0) {
                                    //Show badges if received
                                    if (receivedBadge.get())
                                        for (int i = 0; i < 2; i++)
                                            Toast.makeText(me, me.getResources().getString(R.string.air_quality_101_badge_received), Toast.LENGTH_LONG).show();

                                    AirQuality101Activity.this.finish();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.d("async_task", "userUpdate failed");
                                // As with the answer posts, a failed update keeps the screen open
                                // since the latch cannot reach zero.
                                loading.hide();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "userSurveySubmit failed");
                    // When the survey submit fails, no answers are posted and the screen stays
                    // open.
                    loading.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     *
     * Beginning of stylization methods
     *
     *
     */

    /**
     * Adds a horizontal line to the container specified.
     *
     * @param container The layout to add the line to.
     */
    private void addHorizontalLine(LinearLayout container) {
        // Plain view used as a divider; its height and colour come from stylizeHorizontalLine.
        View line = new View(this.getApplicationContext());
        stylizeHorizontalLine(line);
        container.addView(line);
    }

    /**
     * Stylizes the horizontal line.
     *
     * @param line The horizontal line to stylize.
     */
    private void stylizeHorizontalLine(View line) {
        // Full width and a fixed height from a dimension resource; getDimension returns pixels, so
        // the cast only drops the fraction.
        line.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.observations_line_height_dp)
        ));
        line.setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.LightBlue));
    }

    /**
     * Gives the save button row full width and a fixed height from resources, centring its content
     * both ways.
     */
    private void stylizeSaveButtonContainer(RelativeLayout saveButtonContainer) {
        saveButtonContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.observations_save_button_container_height_dp)
        ));

        // Centring here is combined with the button's own bottom alignment rule from
        // stylizeSaveButton.
        saveButtonContainer.setVerticalGravity(Gravity.CENTER_VERTICAL);
        saveButtonContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Stylizes the given save button as the standard submit survey button.
     *
     * @param saveButton To stylize.
     */
    private void stylizeSaveButton(Button saveButton) {
        // Wrap-content size keeps the button as wide as its text inside the full-width container.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        saveButton.setLayoutParams(rlp);

        // getDimension already converts the sp resource to pixels, so the size is set in pixels to
        // avoid scaling it twice.
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.observations_save_button_text_sp));

        saveButton.setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.LightGray));
        saveButton.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.White));
    }

    /**
     * Used to activate the save button after the user has answered a question.
     *
     * @param saveButton The save button to light up.
     */
    private void stylizeActivateSaveButton(Button saveButton) {
        // Only colours change here; enabling the button is done by the answer listener before this
        // call.
        saveButton.setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.DarkBlue));
        saveButton.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.White));
    }

    /**
     * Styles the message shown when no survey exists for the week: full width, centred text, size
     * from a resource and white colour.
     */
    private void stylizeNoQuestionsText(TextView noQuestions) {
        noQuestions.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        noQuestions.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.air_quality_101_no_questions_text_view_font_size_sp));
        noQuestions.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.White));

        // Horizontal centring only; the message sits at the top of the content container.
        noQuestions.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     *
     *
     * End of stylization methods
     *
     *
     */
}
