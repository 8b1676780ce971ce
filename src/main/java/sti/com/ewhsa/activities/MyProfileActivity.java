/*
 * Loads, shows and saves a user's profile survey, with the zip code entered as part of it. The
 * static entry point sends three server requests at once and waits for all of them through a
 * shared count-down latch. It then fetches the saved answers for every survey question and starts
 * this screen, passing everything as JSON intent extras. onCreate turns those extras back into
 * objects and builds the screen in code: a zip code input fragment before the first question, a
 * question fragment for each question with choices, and plain text for the rest. Saving submits
 * the survey, each fragment's checked choices and the updated user, and relaunches the app once
 * every request has succeeded. A separate path fetches air quality readings for a zip code and
 * reduces them to one current value.
 */
package sti.com.ewhsa.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belronia.smokesense.legacy.AQI;
import com.belronia.smokesense.model.Choice;
import com.belronia.smokesense.model.User;
import com.belronia.smokesense.model.UserSurveyAnswers;
import com.belronia.smokesense.model.Week;
import com.belronia.smokesense.model.bulk.BulkQuestion;
import com.belronia.smokesense.model.bulk.BulkSurvey;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sti.com.ewhsa.R;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.fragments.QuestionFragment;
import sti.com.ewhsa.fragments.ZipCodeInputFragment;
import sti.com.ewhsa.utility.SendAQITask;
import sti.com.ewhsa.utility.Utility;
import sti.com.ewhsa.utility.UtilitySingleton;

/**
 * Activity whose content area is filled from a layout stub and then built in code; it expects the
 * extras written by initialProfileRequestsDone and reads them without checking that they exist.
 */
public class MyProfileActivity extends BaseActivity {

    /**
     * The first survey from the list passed in the intent; its questions drive both the layout
     * built in onCreate and the survey ID sent by saveSurvey.
     */
    private BulkSurvey bulkSurvey;
    /**
     * Current week, left null when the intent carries no week extra; saveSurvey then sends week ID
     * 0 instead.
     */
    private Week week;
    /**
     * Profile user decoded from the intent; saveSurvey copies it with the newly entered zip code
     * before sending the update.
     */
    public User mUser;
    /**
     * Created only while handling the first question in onCreate; the key listener, the text
     * watcher and saveSurvey all read from it.
     */
    private ZipCodeInputFragment zipCodeInputFragment;
    /**
     * One fragment per multiple-choice question, in survey order; saveSurvey reads each one's
     * checked choices to build the answers it submits.
     */
    private final List<QuestionFragment> questionFragments = Lists.newArrayList();
    /**
     * Set by the zip code text watcher and cleared at the end of onCreate; onBackPressed asks
     * whether to save only while it is true.
     */
    public Boolean userProvidedInput = false;


    /**
     * Intent extra keys written by initialProfileRequestsDone and read back by onCreate, so both
     * sides must use these same constants.
     */
    private static final String BULK_SURVEYS = "bulkSurveys";
    private static final String USER_ARGUMENT = "user";
    private static final String WEEK = "week";
    private static final String USER_SURVEY_ANSWERS = "userSurveyAnswers";

    /**
     * Keeps its initial value until setAllAQIData stores the AQI of the chosen dial reading.
     */
    private Integer currentAQI = -999;

    /**
     * Entry point for opening this screen: shows the loading dialog and sends the survey, user and
     * week requests without waiting between them. Each success fills a shared list or builder and
     * counts the latch down, and whichever callback brings it to zero hands everything to
     * initialProfileRequestsDone, so the order in which the responses arrive does not matter. A
     * failure only dismisses the dialog and never counts down, so initialProfileRequestsDone is
     * not reached for that attempt.
     */
    public static void requestNewMyProfileActivity(final Context context, final String uniqueDeviceID, final ProgressDialog loading, final Activity activityToFinish) {
        loading.setMessage(context.getResources().getText(R.string.loading_my_profile));
        loading.show();
        // The latch is only polled with getCount after each countdown and never awaited, so no
        // thread blocks on it.
        final CountDownLatch latch = new CountDownLatch(3); // 3 because we'll be doing 3 API calls
        // Filled by the survey callback; only its first element is used later.
        final List<BulkSurvey> bulkSurvey = Lists.newArrayList();
        // The builders are filled from the responses and built only in the last callback, so the
        // built user and week carry every field set by then.
        final User.Builder userBuilder = User.newBuilder();
        final Week.Builder weekBuilder = Week.newBuilder();
        try {
            // The survey type ID comes from an integer resource, so which survey counts as the
            // profile survey is set in resources.
            int myProfileSurveyTypeID = context.getResources().getInteger(R.integer.my_profile_survey_type_id);
            APIService.bulkSurveyFilterByTypeID(myProfileSurveyTypeID, UtilitySingleton.getVersion(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "bulkSurveyFilterByTypeID failed");
                    loading.dismiss(); // TODO: Inform the user?
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "bulkSurveyFilterByTypeID succeeded");
                    // Gson needs the TypeToken to keep the element type of the generic list;
                    // without it the elements would come back as untyped maps.
                    bulkSurvey.addAll(APIService.gson.fromJson(responseString, new TypeToken<ArrayList<BulkSurvey>>() {}.getType()));
                    latch.countDown();
                    // Only the callback that sees the count reach zero moves on; the other two
                    // return after counting down.
                    if (latch.getCount() == 0) {
                        initialProfileRequestsDone(context, loading, uniqueDeviceID, bulkSurvey, userBuilder.build(),
                                weekBuilder.build(), activityToFinish);
                    }
                }
            });
            APIService.userGetByGuid(uniqueDeviceID, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "userGetByGuid failed");
                    loading.dismiss(); // TODO: Inform the user?
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "userGetByGuid succeeded");
                    // Only the guid, zip code, nickname and last-active time are copied from the
                    // response into the shared builder.
                    User user = APIService.gson.fromJson(responseString, User.class);
                    userBuilder.setGuid(user.getGuid());
                    userBuilder.setZipCode(user.getZipCode());
                    userBuilder.setNickname(user.getNickname());
                    userBuilder.setLastActiveLT(user.getLastActiveLT());
                    latch.countDown();
                    if (latch.getCount() == 0) {
                        initialProfileRequestsDone(context, loading, uniqueDeviceID, bulkSurvey, userBuilder.build(),
                                weekBuilder.build(), activityToFinish);
                    }
                }
            });

            // Asks for the week that contains the current time.
            APIService.weekFilterByDate(DateTime.now(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "weekFilterByDate failed");
                    loading.dismiss(); // TODO: Inform the user?
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "weekFilterByDate succeeded");
                    // Copies the five week fields into the shared builder.
                    Week week = APIService.gson.fromJson(responseString, Week.class);
                    weekBuilder.setWeekID(week.getWeekID());
                    weekBuilder.setStartDate(week.getStartDate());
                    weekBuilder.setEndDate(week.getEndDate());
                    weekBuilder.setWeekNumber(week.getWeekNumber());
                    weekBuilder.setTotalWeeks(week.getTotalWeeks());
                    latch.countDown();
                    if (latch.getCount() == 0) {
                        initialProfileRequestsDone(context, loading, uniqueDeviceID, bulkSurvey, userBuilder.build(),
                                weekBuilder.build(), activityToFinish);
                    }
                }
            });
        }catch (Exception e) {
            // Only exceptions thrown while sending the requests reach this catch; anything thrown
            // later inside the callbacks runs after the try block has exited.
            e.printStackTrace();
        }
    }

    /**
     * Second stage: requests the saved answers for every question of the first survey, one request
     * per question, and starts MyProfileActivity once all of them have succeeded. The survey list,
     * user, merged answers and, when present, week are passed as JSON extras under the keys that
     * onCreate reads.
     */
    private static void initialProfileRequestsDone(final Context context, final ProgressDialog loading, final String uniqueDeviceID, final List<BulkSurvey> bulkSurvey,
                                                   final User user, final Week week, final Activity activityToFinish) {
        // Only the first survey is used; an empty list throws here.
        BulkSurvey survey = bulkSurvey.get(0);
        final List<BulkQuestion> questions = survey.getQuestions();
        // One count per question; with zero questions no request is sent and the callback that
        // starts the activity never runs.
        final CountDownLatch latch = new CountDownLatch(questions.size());
        final List<UserSurveyAnswers> userSurveyAnswers = Lists.newArrayList();
        Integer weekID;
        // A null week is passed on as a null week ID, unlike saveSurvey, which sends 0.
        if (week != null) {
            weekID = week.getWeekID();
        } else {
            weekID = null;
        }
        try {
            for (BulkQuestion question : questions) {
                APIService.userSurveyAnswersGetByUserAndQuestionID(survey.getSurvey().getSurveyID(), weekID,
                        question.getQuestion().getQuestionID(), DateTime.now(), new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.d("async_task", "userSurveyAnswersGetByUserAndQuestionID failed");
                                loading.dismiss(); // TODO: Inform the user?
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.d("async_task", "userSurveyAnswersGetByUserAndQuestionID succeeded");
                                List<UserSurveyAnswers> answersList = APIService.gson.fromJson(responseString,
                                        new TypeToken<ArrayList<UserSurveyAnswers>>() {}.getType());

                                // Several answer records for one question are merged into the
                                // first: records with choice IDs [4] and [7, 9] become one record
                                // with [4, 7, 9]. An empty response adds no record for that
                                // question.
                                if (!answersList.isEmpty()) {
                                    UserSurveyAnswers answers = answersList.get(0);
                                    for (int index = 1; index < answersList.size(); index++) {
                                        answers.getChoiceIDs().addAll(answersList.get(index).getChoiceIDs());
                                    }
                                    userSurveyAnswers.add(answers);
                                }
                                // Counts down for empty responses too, so every successful
                                // question request counts exactly once.
                                latch.countDown();
                                if (latch.getCount() == 0) {
                                    Intent intent = new Intent(context, MyProfileActivity.class);
                                    // NEW_TASK is needed because the given context may not be an
                                    // Activity, and starting an activity from a non-activity
                                    // context requires this flag.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Objects travel as JSON strings and are decoded again with
                                    // the same Gson instance in onCreate.
                                    intent.putExtra(BULK_SURVEYS, APIService.gson.toJson(bulkSurvey));
                                    intent.putExtra(USER_ARGUMENT, APIService.gson.toJson(user));
                                    intent.putExtra(USER_SURVEY_ANSWERS, APIService.gson.toJson(userSurveyAnswers));
                                    // The week extra is left out when there is no week, which
                                    // onCreate detects as a null string.
                                    if (week != null) {
                                        intent.putExtra(WEEK, APIService.gson.toJson(week));
                                    }
                                    context.startActivity(intent);

                                    // The loading dialog is dismissed only after the new screen
                                    // has been started.
                                    loading.dismiss();
                                    // The calling activity is finished after the new screen
                                    // starts, except when it is the dashboard, which is kept
                                    // running.
                                    if (activityToFinish != null && activityToFinish.getClass() != DashboardActivity.class) {
                                        activityToFinish.finish();
                                    }
                                }
                            }
                        });
            }
        }catch (Exception e) {
            // Catches only exceptions raised while sending the per-question requests, not those
            // thrown later inside the callbacks.
            e.printStackTrace();
        }
    }


    /**
     * Starts a background fetch of air quality readings for the zip code through SendAQITask; a
     * null or empty zip code does nothing at all.
     */
    public void runGetAQITask(String zipCode) {
        if (zipCode != null && !zipCode.isEmpty()) { //Catch invalid zip code
            SendAQITask task = new SendAQITask(this); //Used to fetch and parse data from AirNow
            // The zip code is concatenated into the query string as given, with no encoding.
            String param = "AirNow/allaqi?zipCode=" + zipCode;
            String url = "https://aqi-service.example/SmokeSense3/" + param;
            task.execute(url);
        }

    }

    /**
     * Does the same fetch as runGetAQITask but on the calling thread, blocking until the whole
     * response has been read, then passes the parsed list to setAllAQIData. params[0] must hold
     * the zip code; an empty params array throws before any request is made. Always returns null.
     */
    protected Void runGetAQITaskUnthreaded(String... params) {

        List<AQI> allAQIHistory = new ArrayList<AQI>(); // List to hold ALL of the AQI from the server

        String param = "AirNow/allaqi?zipCode=" + params[0];
        String url = "https://aqi-service.example/SmokeSense3/" + param;
        HttpURLConnection urlConnection = null;

        try {

            // The address is passed through Utility.outsideUrl before the connection is opened.
            URL aqiServer = new URL(Utility.outsideUrl(url));

            JSONObject obj;
            AQI tempAQI;
            // Only the date part is parsed, so every parsed date is midnight in the device's
            // default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            urlConnection = (HttpURLConnection) aqiServer.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder result = new StringBuilder();
            String line;

            // Reads the whole body into one string before parsing; lines are joined without
            // separators.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            JSONArray myJson = new JSONArray(result.toString());


            // Each element must carry Date, ParameterName, Category.Name, Category.Number and AQI;
            // a missing key throws JSONException, which ends the loop and keeps the readings added
            // so far.
            for (int i = 0; i < myJson.length(); i++) {
                obj = myJson.getJSONObject(i);

                tempAQI = new AQI();

                tempAQI.setParams(dateFormat.parse(obj.getString("Date")),
                        obj.getString("ParameterName"),
                        obj.getJSONObject("Category").getString("Name"),
                        obj.getJSONObject("Category").getInt("Number"),
                        obj.getDouble("AQI"));

                if (!tempAQI.getParamName().equals("")) { // Catch uninitialized AQI (parameter name blank)
                    // Only the head is compared, so the head always holds the earliest date seen
                    // while the other entries stay in arrival order: dates arriving as day 3, day
                    // 1, day 2 give [day 1, day 3, day 2]. setAllAQIData treats the head's date as
                    // today.
                    if (!allAQIHistory.isEmpty() && allAQIHistory.get(0).getForecastDate().after(tempAQI.getForecastDate())) { // Order the list
                        allAQIHistory.add(0, tempAQI);
                    } else {
                        allAQIHistory.add(tempAQI);
                    }
                }
            }
        } catch (IOException | JSONException | ParseException e ) {
            // The stack trace is printed and processing continues with the partial list.
            e.printStackTrace();
        } finally {
            // Disconnects even when reading or parsing failed; setAllAQIData still runs afterwards
            // with whatever was collected.
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        setAllAQIData(allAQIHistory);
        return null;
    }


    /**
     * Splits the readings into those dated like the first reading and those on any other date,
     * picks one ozone and one particle reading for each group, and stores the AQI of the reading
     * chosen for the dial in currentAQI. Any pick that is missing is replaced by a placeholder
     * reading with AQI 0 and category 0.
     */
    public void setAllAQIData(List<AQI> allAQIHistory) {

        // Taken from the first reading in the list; stays null for an empty list, in which case
        // every placeholder below gets a null date.
        Date date = null;
        AQI ozone = null,
            pm = null,
            ozoneToday = null,
            pmToday = null;

        int maxCategoryNumber = 0;
        int densityDpi = Utility.getDensity();
        System.out.println("We got this densityDpi:" + densityDpi);

        Boolean setOnePx = false;
        if (densityDpi <= DisplayMetrics.DENSITY_HIGH){
            setOnePx = true;
        }

        // Loop through AQI objects and set today's values if possible
        for (AQI val : allAQIHistory) {

            if (date == null) {
                date = val.getForecastDate();
            }
            // Dates must match exactly to count as today; with dates parsed by
            // runGetAQITaskUnthreaded every value is midnight, so this compares calendar days.
            if (val.getForecastDate().equals(date)) {

                // TODO: We need a "contains" library to call here to make this code easier to read
                if (val.getParamName().contains("O3") || val.getParamName().contains("Ozone")) {
                    // Ozone for today: the last matching reading in the list wins.
                    ozoneToday = val;
                } else if (((val.getParamName().contains("PM")) || (val.getParamName().contains("Particle")))
                        && (pmToday == null || val.getAQI() > pmToday.getAQI())) {
                    // Particle for today: the reading with the highest AQI is kept, so particle
                    // readings with AQI 35 and 58 leave 58. Names are matched by substring, so any
                    // name containing PM or Particle counts.
                    pmToday = val;
                }

            // Otherwise set the ozone and pm values from the later days
            } else {


                int categoryNumber = val.getCategoryNumber();
                System.out.println(val + " is the AQI, and the cat num is: " + val.getCategoryNumber());
                maxCategoryNumber = Math.max(categoryNumber, maxCategoryNumber);

                if (val.getParamName().contains("O3") || val.getParamName().contains("Ozone")) {
                    // For other days the last ozone reading in the list is kept.
                    ozone = val;
                } else if (((val.getParamName().contains("PM")) || (val.getParamName().contains("Particle")))
                        && (pm == null || val.getAQI() > pm.getAQI()
                        || val.getCategoryNumber() > pm.getCategoryNumber())) {
                    // A particle reading replaces the current pick when either its AQI or its
                    // category is higher, so a later reading with AQI 40 and category 2 replaces
                    // one with AQI 55 and category 1.
                    pm = val;
                }
            }
        }


        // Handle nulls
        if (ozone== null) {
            // Placeholders carry N/A as category name and 0 for both numbers, so against a real
            // reading with a positive value they never win the dial choice below.
            ozone = new AQI();
            ozone.setParams(date, "Ozone", "N/A", 0, 0);
        }
        if (pm == null) {
            pm = new AQI();
            pm.setParams(date, "Particle", "N/A", 0, 0);
        }
        if (ozoneToday == null) {
            ozoneToday = new AQI();
            ozoneToday.setParams(date, "Ozone", "N/A", 0, 0);
        }
        if (pmToday == null) {
            pmToday = new AQI();
            pmToday.setParams(date, "Particle", "N/A", 0, 0);
        }


        AQI dial = null;
        AQI todayDial = null;
        //decide for the dial which is displayed, particle or ozone?

        //logic for main dial:
        if((pmToday.getAQI() > 0) || pmToday.getCategoryNumber() > 0){
            todayDial = pmToday;
        }
        // Ozone then takes over when it is ahead on either AQI or category, even if particle leads
        // on the other: particle AQI 80 category 1 against ozone AQI 50 category 2 shows ozone.
        if ((pmToday.getAQI() < ozoneToday.getAQI()) || (pmToday.getCategoryNumber() < ozoneToday.getCategoryNumber())) {
            todayDial = ozoneToday;
        }

        dial = todayDial;

        // When both readings are zero nothing was picked, so an N/A placeholder with AQI 0 is
        // shown instead.
        if (dial == null) {
            dial = new AQI();
            dial.setParams(date, "N/A", "N/A", 0, 0);
        }

        // Renames the four picks to fixed names; picks taken from the list are the same objects as
        // its entries, so the caller's readings are renamed too.
        pm.setParamName("Particle");
        ozone.setParamName("Ozone");
        pmToday.setParamName("Particle");
        ozoneToday.setParamName("Ozone");


        // The cast drops the fraction: an AQI of 42.7 is stored as 42.
        currentAQI = (int) dial.getAQI();

        return;
    }


    /**
     * Rebuilds the data passed by initialProfileRequestsDone from its JSON extras, then builds the
     * whole content area in code and attaches the zip code and question fragments in one
     * transaction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.hideMenu();
        setDrawerState(false);

        final Bundle extras = getIntent().getExtras();
        // The survey list must hold at least one survey, since only the first is shown.
        String bulkSurveysJson = extras.getString(BULK_SURVEYS);
        List<BulkSurvey> bulkSurveys = APIService.gson.fromJson(bulkSurveysJson, new TypeToken<ArrayList<BulkSurvey>>() {}.getType());
        bulkSurvey = bulkSurveys.get(0);

        String userJson = extras.getString(USER_ARGUMENT);
        mUser = APIService.gson.fromJson(userJson, User.class);

        String userSurveyAnswersJson = extras.getString(USER_SURVEY_ANSWERS);
        List<UserSurveyAnswers> userSurveyAnswers = APIService.gson.fromJson(userSurveyAnswersJson,
                new TypeToken<ArrayList<UserSurveyAnswers>>() {}.getType());

        String weekJson = extras.getString(WEEK);
        // A missing week extra leaves week null.
        if (weekJson != null) {
            week = APIService.gson.fromJson(weekJson, Week.class);
        }

        // The stub is replaced by the profile layout; the views looked up below exist only after
        // inflate.
        ViewStub stub = findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.activity_my_profile);
        stub.inflate();

        TextView whyAreWeAskingTextView = findViewById(R.id.why_are_we_asking);
        // Tapping the prompt opens the dialog that explains why the questions are asked.
        whyAreWeAskingTextView.setOnClickListener( v -> createAndShowWhyAreWeAskingDialog());
        whyAreWeAskingTextView.setBackgroundResource(R.drawable.rounded_rectangle_on);

        // Stylize the title portion of the my profile screen
        TextView title = findViewById(R.id.my_profile_title);
        title.setText(getResources().getText(R.string.my_profile_title));
        stylizeTitleText(title);


        // Every section below is appended to this container in turn, so the order of these calls
        // is the order on screen.
        final LinearLayout myProfileContentOuterContainer = findViewById(R.id.my_profile_content);

        LinearLayout questionOuterContainer;
        LinearLayout questionInnerContainer;
        TextView titleTextView;
        FragmentManager fragmentManager;
        FragmentTransaction transaction;
        QuestionFragment questionFragment;

        // Create a container in the content screen for information on the my profile survey.
        LinearLayout infoOuterContainer = new LinearLayout(this.getApplicationContext());
        stylizeOuterInfoContainer(infoOuterContainer);
        // The screen starts with a line and the intro text with its bullet points, followed by its
        // own line.
        addHorizontalLine(myProfileContentOuterContainer);
        addTextSnippet(myProfileContentOuterContainer,
                        getString(R.string.my_profile_begin_text),
                        getString(R.string.my_profile_bullet_points),
                        true);

        // All fragments are added through this one transaction, which is committed after the loop.
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();


        boolean isFirstQuestion = true;
        for (final BulkQuestion question : bulkSurvey.getQuestions()) {

            // The zip code section is built only on the first pass, so it sits just above the
            // first question.
            if (isFirstQuestion) {
                // Create a container in the content screen for asking for the user's zip code.
                questionOuterContainer = new LinearLayout(this.getApplicationContext());
                stylizeOuterZipCodeContainer(questionOuterContainer);

                // Display the zip code instructions
                titleTextView = new TextView(this.getApplicationContext());
                // The title asks the user to enter a zip code when none is stored and to change it
                // otherwise.
                titleTextView.setText((mUser.getZipCode() == null) ? R.string.enter_zip : R.string.change_zip);
                stylizeZipTitle(titleTextView);
                questionOuterContainer.addView(titleTextView);

                // Create the zip code input text view (this is where the user will type in their zip code)
                RelativeLayout zipCodeQuestionInnerContainer = new RelativeLayout(this.getApplicationContext());
                // stylizeZipCodeContainer returns the object it was given, so the reassignment
                // keeps the same view.
                zipCodeQuestionInnerContainer = stylizeZipCodeContainer(zipCodeQuestionInnerContainer);
                // A generated ID lets the fragment be placed into this container by ID.
                zipCodeQuestionInnerContainer.setId(Utility.generateViewId());
                questionOuterContainer.addView(zipCodeQuestionInnerContainer);

                // Add the zip code container to the content screen.
                myProfileContentOuterContainer.addView(questionOuterContainer);

                // Add a horizontal line after the zip code container to separate it from the rest of the content.
                addHorizontalLine(myProfileContentOuterContainer);

                // The fragment is given the container's ID and the user's current zip code.
                zipCodeInputFragment = ZipCodeInputFragment.createZipCodeInput(
                        zipCodeQuestionInnerContainer.getId(), mUser.getZipCode());
                transaction.add(zipCodeQuestionInnerContainer.getId(), zipCodeInputFragment);

                // Enter on key down writes the fragment's zip code back into it through
                // setNewZipCode and consumes the event; other keys and key-up events are passed
                // on.
                zipCodeInputFragment.setListener((v, keyCode, event) -> {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        switch (keyCode) {

                            case KeyEvent.KEYCODE_ENTER:
                                setNewZipCode(zipCodeInputFragment.getZipCode());
                                return true;
                            default:
                                break;

                        }

                    }

                    return false;

                });

                // Set the listener to detect user clicks outside of the zip code edit text window
                findViewById(R.id.activity_my_profile).setOnClickListener((v) -> Utility.hideKeyboard(this));
            }

            // Questions with multiple choice answers get a question fragment.
            if ((question.getChoices() != null) && !question.getChoices().isEmpty()) {
                // Only the first answer record with a matching question ID is used;
                // initialProfileRequestsDone has already merged each question's records into one.
                ArrayList<Integer> checkedChoiceIDs = Lists.newArrayList();
                for (UserSurveyAnswers answers : userSurveyAnswers) {
                    if (answers.getQuestionID() == question.getQuestion().getQuestionID()) {
                        checkedChoiceIDs.addAll(answers.getChoiceIDs());
                        break;
                    }
                }

                // Each question gets its own container with a generated ID, which is handed to the
                // fragment.
                questionInnerContainer = new LinearLayout(this.getApplicationContext());
                questionInnerContainer.setId(Utility.generateViewId());
                myProfileContentOuterContainer.addView(questionInnerContainer);

                questionFragment = QuestionFragment.createQuestionFragment(question, checkedChoiceIDs, questionInnerContainer.getId());
                // The order in questionFragments follows the survey, which is also the order the
                // answers are built in when saving.
                questionFragments.add(questionFragment);
                // The fragment is added under the outer content container's ID, while the inner
                // container's ID is passed to the fragment itself.
                transaction.add(myProfileContentOuterContainer.getId(), questionFragment);

                // Add a horizontal line after the question to separate it from the rest of the content.
                addHorizontalLine(myProfileContentOuterContainer);
            }

            // Case for text only questions.
            else {
                TextView questionTitle;
                questionTitle = new TextView(this.getApplicationContext());
                // Questions without choices are shown only as bold text and produce no answer when
                // saving.
                questionTitle.setText(question.getQuestion().getQuestion());
                stylizeSurveySnippet(questionTitle);
                myProfileContentOuterContainer.addView(questionTitle);

                // Add a horizontal line after the question to separate it from the rest of the content.
                addHorizontalLine(myProfileContentOuterContainer);

            }

            isFirstQuestion = false;
        }

        // executePendingTransactions runs the committed adds right away instead of on a later pass
        // of the main loop, so the fragments are attached before the zip code listener is set
        // below. zipCodeInputFragment is created only for the first question, so the survey needs
        // at least one question for the next statement.
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();

        // Add a listener to the Zip Code EditText box to track when the user changes it.
        zipCodeInputFragment.setTextChangedListener((new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Any edit in the zip code box marks the screen as changed.
                userProvidedInput = true;

            }
        }));


        // Add the Save Button
        // Place an explanation of why the user should save their profile, followed by a line.
        addTextSnippet(myProfileContentOuterContainer,
                getString(R.string.my_profile_save_prompt),
                null,
                true);
        // The save section is the prompt text with its line, followed by a button that calls
        // saveSurvey.
        RelativeLayout saveButtonContainer = new RelativeLayout(getApplicationContext());
        stylizeSaveButtonContainer(saveButtonContainer);
        Button saveButton = new Button(getApplicationContext());
        saveButton.setText(R.string.my_profile_save_button_text);
        saveButton = stylizeSaveButton(saveButton);
        saveButton.setOnClickListener((v) -> saveSurvey());
        saveButtonContainer.addView(saveButton);

        myProfileContentOuterContainer.addView(saveButtonContainer);

        // Cleared last so that only edits made after setup mark the screen as changed.
        userProvidedInput = false;

    }


    /**
     * Appends a vertical block with a header and, when info is not null, a second text, both in
     * the zip title style, and then a separator line when addLine is true.
     */
    private void addTextSnippet(LinearLayout outerContainer, String header, String info, boolean addLine) {
        // Add a text snippet with optional extra info, followed by a line if requested.
        LinearLayout saveTextInnerContainer = new LinearLayout(getApplicationContext());
        TextView saveTextView = new TextView(getApplicationContext());
        saveTextView.setText(header);
        saveTextInnerContainer.addView(saveTextView);
        stylizeZipTitle(saveTextView);

        if (info != null) {
            TextView saveTextView2 = new TextView(getApplicationContext());
            saveTextView2.setText(info);
            saveTextInnerContainer.addView(saveTextView2);
            stylizeZipTitle(saveTextView2);
            // Overrides the centered gravity that stylizeZipTitle set, so the extra info is
            // left-aligned.
            saveTextView2.setGravity(Gravity.LEFT);
        }


        // Sets LinearLayout params, so the outer container passed in must be a LinearLayout.
        stylizePromptContainer(saveTextInnerContainer);
        outerContainer.addView(saveTextInnerContainer);
        if (addLine) {
            addHorizontalLine(outerContainer);
        }
    }


    /**
     * Collects and stores the user's current survey answers.
     */
    private void saveSurvey() {

        // Check to see if the user's current zip code is valid, if so
        if ((zipCodeInputFragment.getZipCode() != null) && (zipCodeInputFragment.getZipCode().length() == APIService.VALID_ZIP_CODE_LENGTH)) {
            // Only the length is checked: a zip code of exactly VALID_ZIP_CODE_LENGTH characters
            // passes, while a null, shorter or longer one shows the invalid zip dialog and sends
            // nothing.
            loading.setMessage(getResources().getString(R.string.my_profile_save_loading_text));
            loading.show();
            Integer weekID;
            if (week == null) {
                // Without a week, 0 is sent as the week ID.
                weekID = 0;
            } else {
                weekID = week.getWeekID();
            }

            try {
                // Keeps a reference to the activity for the nested callbacks, where this refers to
                // the response handler.
                MyProfileActivity act = this;

                // Submit the survey, then the user's updated answers and profile.
                APIService.userSurveySubmit(bulkSurvey.getSurvey().getSurveyID(), weekID, DateTime.now(),
                        new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.d("async_task", "userSurveySubmit failed");
                                loading.dismiss(); // TODO: Inform the user?
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.d("async_task", "userSurveySubmit succeeded");
                                // Answers are built only after the survey submit succeeds, from
                                // each fragment's checked choices at that moment; a fragment with
                                // nothing checked still sends a record with an empty list.
                                final List<UserSurveyAnswers> allUserSurveyAnswers = Lists.newArrayList();
                                for (QuestionFragment questionFragment : questionFragments) {
                                    UserSurveyAnswers.Builder userSurveyAnswers = UserSurveyAnswers.newBuilder();
                                    userSurveyAnswers.setQuestionID(questionFragment.getQuestion().getQuestionID());
                                    List<Integer> choiceIDs = Lists.newArrayList();
                                    for (Choice choice : questionFragment.getCheckedChoices()) {
                                        choiceIDs.add(choice.getChoiceID());
                                    }
                                    userSurveyAnswers.setChoiceID(choiceIDs);
                                    allUserSurveyAnswers.add(userSurveyAnswers.build());
                                }

                                // The user is copied with only the zip code replaced.
                                User.Builder userBuilder = User.newBuilder(mUser);
                                userBuilder.setZipCode(zipCodeInputFragment.getZipCode());
                                User user = userBuilder.build();

                                // One count per answer record plus one for the user update: with
                                // three multiple-choice questions the latch starts at 4, and
                                // whichever of the four requests succeeds last restarts the app.
                                final CountDownLatch latch = new CountDownLatch(allUserSurveyAnswers.size() + 1);
                                try {
                                    for (UserSurveyAnswers surveyAnswers : allUserSurveyAnswers) {
                                        APIService.userSurveyAnswersSubmit(bulkSurvey.getSurvey().getSurveyID(),
                                                weekID, surveyAnswers, DateTime.now(), 0, new TextHttpResponseHandler() {
                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                        Log.d("async_task", "userSurveyAnswersSubmit failed");
                                                        // A failed request hides the dialog without counting
                                                        // down, so the restart below does not happen.
                                                        loading.hide(); // TODO: Inform the user?
                                                    }

                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                        Log.d("async_task", "userSurveyAnswersSubmit succeeded");
                                                        latch.countDown();
                                                        if (latch.getCount() == 0) {
                                                            // Finishes the dashboard, relaunches the app through
                                                            // its launch intent with CLEAR_TOP, and closes this
                                                            // screen.
                                                            act.endDashboardActivity();
                                                            Intent in = getBaseContext().getPackageManager()
                                                                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
                                                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(in);
                                                            act.finish();
                                                        }
                                                    }
                                                });
                                    }

                                    // Sent right after the answer requests without waiting for
                                    // them; completion order does not matter because both kinds of
                                    // callback run the same latch check.
                                    APIService.userUpdate(user, new TextHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            Log.d("async_task", "userUpdate failed");
                                            loading.hide(); // TODO: Inform the user?
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                            Log.d("async_task", "userUpdate succeeded");
                                            latch.countDown();
                                            if (latch.getCount() == 0) {
                                                act.endDashboardActivity();

                                                Intent in = getBaseContext().getPackageManager()
                                                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                                                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(in);
                                                act.finish();
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                // Only exceptions raised while sending the survey submit are caught here.
                e.printStackTrace();
            }


        } else {

            // Let the user know that they entered an invalid zip code.
            createAndShowZipDialog();

        }
    }

    /**
     * Without edits the screen closes directly. With edits a dialog offers to save, which closes
     * the screen only once every request succeeds, or to leave without saving; cancelling the
     * dialog keeps the screen open.
     */
    @Override
    public void onBackPressed() {

        if (userProvidedInput) {
            new AlertDialog.Builder(MyProfileActivity.this)
                    .setMessage(R.string.observations_would_you_like_to_save)
                    .setPositiveButton(getResources().getString(R.string.observations_save_yes), (dialog, which) -> {

                        dialog.dismiss();

                        // saveSurvey may show the invalid zip dialog instead, which leaves this
                        // screen open.
                        saveSurvey();

                    })
                    .setNegativeButton(getResources().getString(R.string.observations_save_no), (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .setOnCancelListener((dialog) -> {
                        dialog.dismiss();
                    })
                    .create()
                    .show();

        } else {
            finish();
        }

    }

    /**
     * Appends a full-width light blue separator whose height comes from a dimension resource.
     */
    private void addHorizontalLine(LinearLayout myProfileContentOuterContainer) {
        View line;// Separate content sections with a horizontal line.
        line = new View(this.getApplicationContext());
        stylizeHorizontalLine(line);
        myProfileContentOuterContainer.addView(line);
    }


    /********************************
     * Set up styling for the screen.
     ********************************/
    /**
     * Style the zip code title text view.
     */
    private void stylizeZipTitle(TextView titleTextView) {

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextView.setLayoutParams(textParams);

        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.my_profile_zip_code_title_font_size_sp));
        titleTextView.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.White));
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);

    }


    private void stylizeInfoText(TextView infoTextView) {

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        infoTextView.setLayoutParams(textParams);

        infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.my_profile_info_text_size_sp));
        infoTextView.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.White));
        infoTextView.setGravity(Gravity.LEFT);
        infoTextView.setTypeface(null, Typeface.BOLD);

    }


    /**
     * Styles the text that describes question.
     */
    private void stylizeSurveySnippet(TextView questionTitle) {

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        questionTitle.setLayoutParams(textParams);

        // Apply padding to the question title text view so that the title is vertically centered within
        // the question box.
        int wildFireStatusTitleLeftRightPadding = (int) getResources().getDimension(R.dimen.my_profile_wild_fire_section_title_left_right_padding);
        // Both paddings come from dimension resources and are cut to whole pixels by the casts.
        int wildFireStatusTitleTopBottomPadding = (int) getResources().getDimension(R.dimen.my_profile_wild_fire_section_title_top_bottom_padding);

        questionTitle.setPadding(wildFireStatusTitleLeftRightPadding, wildFireStatusTitleTopBottomPadding,
                wildFireStatusTitleLeftRightPadding, wildFireStatusTitleTopBottomPadding);

        questionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.my_profile_info_text_size_sp));
        questionTitle.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.White));
        questionTitle.setTypeface(null, Typeface.BOLD);
        // Long question text is cut off after three lines.
        questionTitle.setMaxLines(3);

    }


    /**
     * Styles the title of the my profile screen.
     */
    private void stylizeTitleText(TextView title) {

        // RelativeLayout params are used, which only take effect when the title's parent is a
        // RelativeLayout.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        title.setLayoutParams(titleParams);

        // Apply padding to the top and bottom of the title so that its text is vertically centered.
        int titleLeftRightPadding = (int) getResources().getDimension(R.dimen.observations_title_left_right_padding_dp);
        int titleTopPadding = (int) getResources().getDimension(R.dimen.profile_title_top_padding_dp);
        int titleBottomPadding = (int) getResources().getDimension(R.dimen.profile_title_bottom_padding_dp);
        title.setPadding(titleLeftRightPadding, titleTopPadding, titleLeftRightPadding, titleBottomPadding);

        title.setGravity(Gravity.CENTER_HORIZONTAL);
        // Text size is read in pixels and applied with COMPLEX_UNIT_PX, as for the other texts on
        // this screen.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.observations_title_text_size_sp));
        title.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.White));

    }


    /**
     * Styles the horizontal light-blue line that separates the content and questions.
     */
    private void stylizeHorizontalLine(View line) {

        // Height comes from a dimension resource, cut to whole pixels by the cast.
        line.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.observations_line_height_dp)));
        line.setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.LightBlue));

    }


    /**
     * Styles the outer container of the zip code input area.
     */
    private void stylizeOuterZipCodeContainer(LinearLayout outerContainer) {

        outerContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Vertical, so the zip title sits above the input container.
        outerContainer.setOrientation(LinearLayout.VERTICAL);

        int questionOuterContainerLeftRightPadding = (int) getResources().getDimension(R.dimen.question_container_left_right_padding);
        int questionOuterContainerTopBottomPadding = (int) getResources().getDimension(R.dimen.question_container_top_bottom_padding);

        outerContainer.setPadding(questionOuterContainerLeftRightPadding, questionOuterContainerTopBottomPadding,
                questionOuterContainerLeftRightPadding, questionOuterContainerTopBottomPadding);

        outerContainer.setGravity(Gravity.CENTER_HORIZONTAL);

    }


    /**
     * Styles the zip code container that holds the zip code view.
     */
    private RelativeLayout stylizeZipCodeContainer(RelativeLayout zipCodeQuestionInnerContainer) {

        // LinearLayout params match the vertical container this view is added to in onCreate.
        zipCodeQuestionInnerContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        // Add some padding to the zip code container.
        int zipCodeContainerLeftRightPadding = (int) getResources().getDimension(R.dimen.my_profile_zip_code_container_left_right_padding_dp);
        int zipCodeContainerTopBottomPadding = (int) getResources().getDimension(R.dimen.my_profile_zip_code_container_top_bottom_padding_dp);

        zipCodeQuestionInnerContainer.setPadding(zipCodeContainerLeftRightPadding, zipCodeContainerTopBottomPadding,
                zipCodeContainerLeftRightPadding, zipCodeContainerTopBottomPadding);

        zipCodeQuestionInnerContainer.setGravity(Gravity.CENTER);

        // Returns the same container it was given.
        return zipCodeQuestionInnerContainer;
    }


    /**
     * Styles the container for the save button which will be located at the bottom of the screen.
     */
    private void stylizeSaveButtonContainer(RelativeLayout bottomRelativeLayout) {

        // Fixed height from a resource; the button inside is centered horizontally and pinned to
        // the bottom by its own rule.
        bottomRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.observations_save_button_container_height_dp)));
        bottomRelativeLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
        bottomRelativeLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

    }


    /**
     * Style the save button which will be located near the bottom of the screen.
     */
    private Button stylizeSaveButton(Button saveButton) {
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Aligns the button to the bottom of its RelativeLayout container.
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        saveButton.setLayoutParams(titleParams);

        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.observations_save_button_text_sp));
        saveButton.setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.DarkBlue));
        saveButton.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.White));

        return saveButton;

    }


    /**
     * Styles the zip code info box at the top of the screen.
     */
    private LinearLayout stylizeOuterInfoContainer(LinearLayout zipCodeContentStatusOuterContainer) {

        zipCodeContentStatusOuterContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        zipCodeContentStatusOuterContainer.setOrientation(LinearLayout.VERTICAL);

        // Apply padding so that the text in the zip code status won't be cut off by the edges of
        // the devices screen.
        int zipCodeStatusInnerContainerLeftRightPadding = (int) getResources().getDimension(R.dimen.my_profile_info_container_left_right_padding);
        int zipCodeStatusInnerContainerTopBottomPadding = (int) getResources().getDimension(R.dimen.my_profile_info_container_top_bottom_padding);

        zipCodeContentStatusOuterContainer.setPadding(zipCodeStatusInnerContainerLeftRightPadding, zipCodeStatusInnerContainerTopBottomPadding,
                zipCodeStatusInnerContainerLeftRightPadding, zipCodeStatusInnerContainerTopBottomPadding);

        zipCodeContentStatusOuterContainer.setGravity(Gravity.LEFT);
        return zipCodeContentStatusOuterContainer;
    }

    private void stylizePromptContainer(LinearLayout zipCodeContentStatusOuterContainer) {

        // Same settings as stylizeOuterInfoContainer, without returning the container.
        zipCodeContentStatusOuterContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        zipCodeContentStatusOuterContainer.setOrientation(LinearLayout.VERTICAL);

        // Apply padding so that the text in the zip code status won't be cut off by the edges of
        // the devices screen.
        int zipCodeStatusInnerContainerLeftRightPadding = (int) getResources().getDimension(R.dimen.my_profile_info_container_left_right_padding);
        int zipCodeStatusInnerContainerTopBottomPadding = (int) getResources().getDimension(R.dimen.my_profile_info_container_top_bottom_padding);

        zipCodeContentStatusOuterContainer.setPadding(zipCodeStatusInnerContainerLeftRightPadding, zipCodeStatusInnerContainerTopBottomPadding,
                zipCodeStatusInnerContainerLeftRightPadding, zipCodeStatusInnerContainerTopBottomPadding);

        zipCodeContentStatusOuterContainer.setGravity(Gravity.LEFT);

    }


    /**
     * Update the activity to consider a new zip code.
     *
     * @param zipCode New zip code selected by the user.
     */
    public void setNewZipCode(String zipCode) {

        // Only updates the fragment's text; nothing is sent to the server until saveSurvey runs.
        zipCodeInputFragment.setZipText(zipCode);

    }

    /**
     * Display a message to the user to let them know that their zip code is invalid.
     */
    private void createAndShowZipDialog() {
        // Closing by button or by cancel only dismisses the dialog; the profile screen stays as it
        // was.
        new AlertDialog.Builder(MyProfileActivity.this)
                .setMessage(R.string.dashboard_invalid_zip_dialog)
                .setPositiveButton(getResources().getString(R.string.dashboard_invalid_zip_dialog_ok), (dialog, which) -> {

                    dialog.dismiss();

                })
                .setOnCancelListener((dialog) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    private void createAndShowWhyAreWeAskingDialog() {
        // Informational only; both ways of closing it just dismiss it.
        new AlertDialog.Builder(MyProfileActivity.this)
                .setMessage(R.string.dashboard_why_are_we_asking_dialog)
                .setPositiveButton(getResources().getString(R.string.dashboard_why_are_we_asking_dialog_ok), (dialog, which) -> {

                    dialog.dismiss();

                })
                .setOnCancelListener((dialog) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }


    private void endDashboardActivity() {
        // Finishes the instance returned by DashboardActivity.getInstance; saveSurvey's last
        // callback calls it just before relaunching the app.
        DashboardActivity.getInstance().finish();
    }

}
