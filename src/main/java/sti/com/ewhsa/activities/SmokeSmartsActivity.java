package sti.com.ewhsa.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belronia.smokesense.model.Choice;
import com.belronia.smokesense.model.SmokeSmartsSummary;
import com.belronia.smokesense.model.UserSurveyAnswers;
import com.belronia.smokesense.model.Week;
import com.belronia.smokesense.model.bulk.BulkQuestion;
import com.belronia.smokesense.model.bulk.BulkSurvey;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.joda.time.DateTime;

import sti.com.ewhsa.R;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.fragments.QuestionFragment;
import sti.com.ewhsa.fragments.SummaryFragment;
import sti.com.ewhsa.utility.Utility;

/**
 * This activity is the control center of all things SmokeSmarts. It checks for a survey to display
 * and then adds a fragment to the page displaying the questions and choices for each question.
 * After the questions of a survey are answered, the summaries for the answered summary questions
 * are retrieved and displayed in a separate fragment.
 *
 * @see QuestionFragment
 * @see SummaryFragment
 *
 */

public class SmokeSmartsActivity extends BaseActivity {

    /**
     * Intent extra key for the JSON list of surveys. initialSmokeSmartsRequestsDone writes it and
     * onCreate reads it, so both must use this constant.
     */
    private static final String BULK_SURVEYS = "bulkSurveys";
    /**
     * Intent extra key for the JSON week. It is written and read the same way as BULK_SURVEYS.
     */
    private static final String WEEK = "week";

    /**
     * True from the moment a summary is requested until the next question is shown. The next
     * button uses it to choose between saving an answer and just moving on.
     */
    private boolean displayingSummary = false;

    private BulkSurvey currentSurvey;
    /**
     * Questions of currentSurvey still to show. Each one is removed from the head as it is
     * displayed.
     */
    private Queue<BulkQuestion> questionQueue;
    /**
     * Surveys not yet taken. getNextSurvey removes from the head, and emptiness decides whether
     * the continue button is offered.
     */
    private Queue<BulkSurvey> bulkSurveys;
    /**
     * IDs of answered summary questions, in answer order. They are shown one per press of next
     * once questionQueue is empty.
     */
    private Queue<Integer> summariesToDisplay;

    private Week week;

    private Button continueButton, doneButton, nextButton;
    private QuestionFragment questionFragment;
    private TextView smokeSmartsTitle;

    /**
     * Starts a new {@link SmokeSmartsActivity}
     */
    public static void requestNewSmokeSmartsActivity(){
        requestNewSmokeSmartsActivity(null);
    }

    /**
     * Starts a new {@link SmokeSmartsActivity} and then kills the specified activity
     *
     * @param activityToFinish The activity to finish after {@link SmokeSmartsActivity} is launched
     */
    public static void requestNewSmokeSmartsActivity(final Activity activityToFinish) {

        // Get a list of surveys which will eventually be added to the SmokeSmartsActivity Intent
        // as well as a WeekBuilder with which we can build our week object when it is retrieved
        List<BulkSurvey> surveys = Lists.newArrayList();
        // Built even if the week request returns no body. In that case build() runs with none of
        // the setters called.
        final Week.Builder weekBuilder = Week.newBuilder();

        try {
            // The week is only requested after the surveys arrive, and the activity only starts
            // after both succeed. If either request fails, nothing is launched and
            // activityToFinish stays open.
            APIService.bulkSurveyGetSmokeSmarts(new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "bulkSurveyFilterByTypeID failed");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "bulkSurveyFilterByTypeID succeeded");
                    Type type = new TypeToken<ArrayList<BulkSurvey>>(){}.getType();

                    // The callback fills the list captured above, so it must be the same instance
                    // passed on to initialSmokeSmartsRequestsDone.
                    surveys.addAll(APIService.gson.fromJson(responseString, type));

                    // We have our surveys now let's retrieve our week
                    try {
                        APIService.weekFilterByDate(DateTime.now(), new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.d("async_task", "weekFilterByDate failed");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.d("async_task", "weekFilterByDate succeeded");
                                Week week = APIService.gson.fromJson(responseString, Week.class);
                                // A null body (for example an empty response) leaves the builder
                                // untouched rather than throwing.
                                if (week != null) {
                                    weekBuilder.setWeekID(week.getWeekID());
                                    weekBuilder.setStartDate(week.getStartDate());
                                    weekBuilder.setEndDate(week.getEndDate());
                                    weekBuilder.setWeekNumber(week.getWeekNumber());
                                    weekBuilder.setTotalWeeks(week.getTotalWeeks());
                                }

                                // Ok, so both requests have finished so we can finally build our activity
                                initialSmokeSmartsRequestsDone(surveys, weekBuilder.build(), activityToFinish);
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
     * Finishes launching a new {@link SmokeSmartsActivity}
     *
     * @param surveys A list of surveys to pass to the new {@link SmokeSmartsActivity}
     * @param week A constructed {@link Week} object to pass to the new {@link SmokeSmartsActivity}
     * @param activityToFinish The activity to finish after {@link SmokeSmartsActivity} is finished loading
     */
    private static void initialSmokeSmartsRequestsDone(List<BulkSurvey> surveys, Week week, Activity activityToFinish) {
        Intent smokeSmartsIntent = new Intent(Utility.getApplicationContext(), SmokeSmartsActivity.class);
        // Required because the start comes from the application context, which is not an Activity.
        smokeSmartsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Extras containing the list of surveys and the week
        smokeSmartsIntent.putExtra(BULK_SURVEYS, APIService.gson.toJson(surveys));
        smokeSmartsIntent.putExtra(WEEK, APIService.gson.toJson(week));

        Utility.getApplicationContext().startActivity(smokeSmartsIntent);

        // The dashboard is never finished, so it stays beneath this activity. Any other caller is
        // closed, and overridePendingTransition(0, 0) suppresses its exit animation.
        if(activityToFinish != null && activityToFinish.getClass() != DashboardActivity.class) {
            activityToFinish.finish();
            activityToFinish.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // If savedInstanceState != null it is probably because we rotated the view and currently
            // this page is designed not to be rotated
            finish();
        }
        // finish() above does not return early, so setup below still runs in that case.
        super.onCreate(savedInstanceState);

        // Gathers all the bundle data and convert it
        Bundle bulkQuestionBundle = getIntent().getExtras();
        // getExtras() is dereferenced unchecked. This relies on launches going through
        // initialSmokeSmartsRequestsDone, which always sets both extras.
        String json = bulkQuestionBundle.getString(BULK_SURVEYS);

        Type type = new TypeToken<ArrayList<BulkSurvey>>() {
        }.getType();
        List<BulkSurvey> rawBulkSurveys = APIService.gson.fromJson(json, type);
        // Copied into a LinkedList so getNextSurvey can remove from it without touching the parsed
        // list.
        bulkSurveys = new LinkedList<>(rawBulkSurveys);

        // If the list of BulkSurveys we received is empty then there are no surveys to do
        if (bulkQuestionBundle.getString(BULK_SURVEYS).equals("[]"))
            currentSurvey = null;
        else
            currentSurvey = getNextSurvey();

        String jsonWeek = bulkQuestionBundle.getString(WEEK);
        // If the extra is absent, week stays null.
        if (jsonWeek != null)
            week = APIService.gson.fromJson(jsonWeek, Week.class);

        // Setups views
        ViewStub stub = findViewById(R.id.layout_stub);
        // The layout must be inflated before any of the findViewById calls below can find their
        // views.
        stub.setLayoutResource(R.layout.activity_smoke_smarts);
        stub.inflate();

        LinearLayout surveysLl = findViewById(R.id.smoke_smarts_content);
        LinearLayout setupButtonContainer = findViewById(R.id.button_container);

        smokeSmartsTitle = findViewById(R.id.smoke_smarts_header_title);

        // Checks for non-null surveys
        if (currentSurvey != null) {
            displayingSummary = false;
            // A fresh copy, so removing displayed questions never alters the survey's own list.
            questionQueue = new LinkedList<>(currentSurvey.getQuestions());
            summariesToDisplay = new LinkedList<>();

            // Loads dynamic views
            LinearLayout questionContainer = new LinearLayout(getApplicationContext());
            // Fragments are placed by container ID, so the dynamically created container needs a
            // unique ID.
            questionContainer.setId(Utility.generateViewId());
            surveysLl.addView(questionContainer);

            // Setup control views
            addNextButton(setupButtonContainer, questionContainer);
            // The buttons stack in the order added: next, then done, then continue.
            addDoneButton(setupButtonContainer, questionContainer);
            addContinueButton(setupButtonContainer, questionContainer);

            // Loads first question
            displayNextQuestion(questionContainer, questionQueue);
        } else {
            TextView noQuestionsTv = new TextView(getApplicationContext());
            noQuestionsTv.setText(R.string.no_more_questions_message);

            stylizeNoQuestionsText(noQuestionsTv);

            surveysLl.addView(noQuestionsTv);
        }
    }

    // Creates an options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about_app_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Create an About Dialog when the options menu is clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item still falls through to the superclass result, and only the about item shows
        // the dialog.
        if(item.getItemId() == R.id.about) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.about_smoke_smarts)
                    .setMessage(R.string.smoke_smarts_about_dialog)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create();

            alertDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Adds a button to the specified container which will display the next {@link BulkSurvey} when
     * clicked
     *
     * @param surveyControlsLlc the container to add the button to
     * @param questionContainer the {@link LinearLayout} containing the question, this is passed
     *                          to further calls to displayNextQuestion()
     */
    private void addContinueButton(LinearLayout surveyControlsLlc, LinearLayout questionContainer) {
        RelativeLayout container = new RelativeLayout(getApplicationContext());

        continueButton = new Button(getApplicationContext());
        continueButton.setText(R.string.smoke_smarts_continue_button_text);
        // This is only made visible after the last summary while surveys remain, so
        // summariesToDisplay is already empty here.
        continueButton.setOnClickListener((view) -> {
            currentSurvey = getNextSurvey();
            if (currentSurvey == null) {
                // Empty the page and display the no more question text
                removeContainersAndDisplayEmptySurveys(surveyControlsLlc);
            } else {
                questionQueue = new LinkedList<>(currentSurvey.getQuestions());
                displayNextQuestion(questionContainer, questionQueue);
            }
        });
        // Kept disabled and hidden until displayNextQuestion or an answer listener turns it on.
        continueButton.setEnabled(false);

        stylizeButton(continueButton);

        container.addView(continueButton);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        surveyControlsLlc.addView(container);

        // Hide the button for now
        continueButton.setVisibility(View.GONE);
    }

    /**
     * Adds a button to the specified container which finishes the activity when clicked
     *
     * @param surveyControlsLlc the container to add the button to
     * @param questionContainer the {@link LinearLayout} containing the question, this is passed
     *                          to further calls to displayNextQuestion()
     */
    private void addDoneButton(LinearLayout surveyControlsLlc, LinearLayout questionContainer) {
        RelativeLayout container = new RelativeLayout(getApplicationContext());

        doneButton = new Button(getApplicationContext());

        doneButton.setText(R.string.smoke_smarts_done_button_text);

        doneButton.setOnClickListener((view) -> {
            // This goes through onBackPressed, which here just finishes the activity.
            onBackPressed();
        });
        doneButton.setEnabled(false);

        stylizeButton(doneButton);

        container.addView(doneButton);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        surveyControlsLlc.addView(container);

        // Hide the button for now
        doneButton.setVisibility(View.GONE);
    }

    /**
     * Adds a button to the specified container which saves a question and then displays the next
     * question when clicked
     *
     * @param surveyControlsLlc the container to add the button to
     * @param questionContainer the {@link LinearLayout} containing the question, this is passed
     *                          to further calls to displayNextQuestion()
     */
    private void addNextButton(LinearLayout surveyControlsLlc, LinearLayout questionContainer) {
        RelativeLayout container = new RelativeLayout(getApplicationContext());

        nextButton = new Button(getApplicationContext());
        nextButton.setText(R.string.smoke_smarts_save_button_text);
        nextButton.setOnClickListener((view) -> {
            // While a summary is showing there is nothing to save, so next only advances.
            // Otherwise the next question appears only after the save succeeds.
            if (!displayingSummary) {
                saveContent(questionContainer, true);
            } else {
                displayNextQuestion(questionContainer, questionQueue);
            }
        });
        nextButton.setEnabled(false);

        stylizeButton(nextButton);

        container.addView(nextButton);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        surveyControlsLlc.addView(container);
    }

    /**
     * Polls the {@link BulkSurvey} queue for the next survey, if that survey has been completed it
     * is skipped.
     *
     * @return The next {@link BulkSurvey}
     */
    private BulkSurvey getNextSurvey() {

        // Ends the recursion once the queue is exhausted, including when every remaining survey is
        // completed.
        if (bulkSurveys.size() < 1)
            return null;

        // Completed surveys are removed as they are skipped, so they are never offered again.
        // Example: [completed, completed, open] removes all three and returns the third.
        BulkSurvey bulkSurvey = bulkSurveys.remove();

        // If the survey is marked as completed we want to skip over it
        if (bulkSurvey.getSurvey().getCompleted())
            return getNextSurvey();

        return bulkSurvey;
    }

    /**
     * Displays a question fragment for the current question and a summary fragment for each question
     * in summariesToDisplay. If there are no more questions or summaries a navigation button appears
     *
     *
     * @param questionContainer the {@link LinearLayout} for which the fragment is displayed into
     * @param questionQueue the queue of questions to display
     */
    private void displayNextQuestion(LinearLayout questionContainer, Queue<BulkQuestion> questionQueue) {

        // Clears the previous summary before anything else, so at most one summary fragment is
        // attached at a time.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("summary_fragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        // If there are no more questions display the summary of what you've done
        if (questionQueue.isEmpty()) {
            // One summary per call. Two answered summary questions take two presses of next.
            if (!summariesToDisplay.isEmpty())
                displaySummaryForQuestion(questionContainer,
                                          summariesToDisplay.remove(),
                                          currentSurvey.getSurvey().getVersionNumber());

            // Start touting them buttons
            if (summariesToDisplay.isEmpty()) {
                // After the last summary, or at once when the survey has none to show, next is
                // replaced by done, plus continue when more surveys are queued.
                nextButton.setVisibility(View.GONE);

                if (bulkSurveys.isEmpty()) {
                    doneButton.setVisibility(View.VISIBLE);
                    continueButton.setVisibility(View.GONE);
                } else {
                    continueButton.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // Reaching here means a question remains.
            displayingSummary = false;

            // Hide all the buttons except the next button
            continueButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);

            smokeSmartsTitle.setText(R.string.smoke_smarts_title);

            // remove() throws NoSuchElementException on an empty queue, so this branch needs at
            // least one question left.
            BulkQuestion bulkQuestion = questionQueue.remove();

            // Special logic to disable next button if required
            if (!bulkQuestion.getChoices().isEmpty() && !bulkQuestion.getQuestion().isSlider()) {
                // Non-slider questions with choices start with next disabled until the fragment
                // reports an answer. Sliders and choice-less questions can be saved immediately.
                nextButton.setEnabled(false);
                doneButton.setEnabled(false);
                continueButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }

            questionFragment = QuestionFragment.createQuestionFragment(bulkQuestion, new ArrayList<Integer>(),
                    questionContainer.getId(), true);
            // Fired by the fragment when answered. It re-enables all three buttons, though only
            // next is visible while a question is shown.
            questionFragment.addOnAnsweredListener(() -> {
                doneButton.setEnabled(true);
                continueButton.setEnabled(true);
                nextButton.setEnabled(true);
            });
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replaces any previous question fragment in the same container.
            transaction.replace(questionContainer.getId(), questionFragment, "question_fragment");
            transaction.commit();
        }
    }

    /**
     * Displays the summary of the responses to the specified question
     *
     * @param questionContainer the {@link LinearLayout} for which the fragment is displayed into
     * @param questionID the unique ID for the question
     * @param versionID the version number of the survey the question belongs to
     */
    private void displaySummaryForQuestion(LinearLayout questionContainer, int questionID, int versionID) {
        // Set before the request returns, so a press of next during loading advances instead of
        // saving.
        displayingSummary = true;
        List<SmokeSmartsSummary> summaries = Lists.newArrayList();

        try {
            APIService.questionSummary(questionID, versionID, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "questionSummary failed");
                    loading.hide();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "questionSummary succeeded");
                    summaries.addAll(APIService.gson.fromJson(responseString,
                                                                         new TypeToken<ArrayList<SmokeSmartsSummary>>() {}.getType()));
                    smokeSmartsTitle.setText(R.string.user_response_title);
                    SummaryFragment summaryFragment = SummaryFragment.createSummaryFragment(responseString, questionContainer.getId());

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Added to its own container alongside the question container. The tag lets
                    // displayNextQuestion find and remove it later.
                    transaction.add(R.id.summary_fragment_container, summaryFragment, "summary_fragment");
                    transaction.commit();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all views from the specified {@link LinearLayout} and replaces them with a no more
     * surveys plea
     *
     * @param surveyControlsLlc The {@link LinearLayout} to clear and use as a container for the
     *                          no more surveys plea
     */
    private void removeContainersAndDisplayEmptySurveys(LinearLayout surveyControlsLlc) {
        // This is the button container, so every control disappears and only the message remains.
        surveyControlsLlc.removeAllViews();
        TextView noQuestionsTv = new TextView(getApplicationContext());
        noQuestionsTv.setText(R.string.no_more_questions_message);
        stylizeNoQuestionsText(noQuestionsTv);

        surveyControlsLlc.addView(noQuestionsTv);
    }

    /**
     * Build up the UserSurvey answers and questions from all the answered questions into a
     * UserSurveyAnswers object, with which we send an update, this saves the answers that a user has
     * answered.
     *
     * @param questionContainer the {@link LinearLayout} containing the question
     * @param saveInBackground currently unused
     * @see UserSurveyAnswers
     */
    private void saveContent(LinearLayout questionContainer, boolean saveInBackground) {
        Log.d("save_content", "saved");
        UserSurveyAnswers.Builder userSurveyAnswersBuilder = UserSurveyAnswers.newBuilder();

        // Reads the question from the fragment currently displayed, which is the last one created
        // in displayNextQuestion.
        userSurveyAnswersBuilder.setQuestionID(questionFragment.getQuestion().getQuestionID());

        List<Integer> choiceIDs = Lists.newArrayList();
        for (Choice choice : questionFragment.getCheckedChoices()) {
            choiceIDs.add(choice.getChoiceID());
        }

        userSurveyAnswersBuilder.setChoiceID(choiceIDs);

        UserSurveyAnswers userSurveyAnswers = userSurveyAnswersBuilder.build();

        try {
            if (questionFragment.getQuestion().isSlider()) {
                // Slider questions send the fragment's answer value, while choice questions send
                // null in that position. The other arguments match in both branches.
                APIService.userSurveyAnswersSubmit(currentSurvey.getSurvey().getSurveyID(),
                                                   week.getWeekID(),
                                                   userSurveyAnswers,
                                                   DateTime.now(),
                                                   questionFragment.getQuestion().getAnswer(),
                                                   currentSurvey.getSurvey().getVersionNumber(),
                                                   0,
                                                   new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.d("async_task", "userSurveyAnswersSubmit failed");
                        loading.hide();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.d("async_task", "userSurveyAnswersSubmit succeeded");
                        // Only summary questions are queued for a summary. The next question is
                        // shown only on success, so a failed save keeps the current question on
                        // screen.
                        if (!displayingSummary && questionFragment.getQuestion().isSummary())
                            summariesToDisplay.add(questionFragment.getQuestion().getQuestionID());

                        displayNextQuestion(questionContainer, questionQueue);
                    }
                });
            } else {
                APIService.userSurveyAnswersSubmit(currentSurvey.getSurvey().getSurveyID(),
                                                   week.getWeekID(),
                                                   userSurveyAnswers,
                                                   DateTime.now(),
                                                   null,
                                                   currentSurvey.getSurvey().getVersionNumber(),
                                                   0,
                                                   new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.d("async_task", "userSurveyAnswersSubmit failed");
                        loading.hide();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.d("async_task", "userSurveyAnswersSubmit succeeded");
                        if (!displayingSummary && questionFragment.getQuestion().isSummary())
                            summariesToDisplay.add(questionFragment.getQuestion().getQuestionID());

                        displayNextQuestion(questionContainer, questionQueue);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies standard styling to buttons on this activity
     *
     * @param button The {@link Button} to stylize
     */
    private void stylizeButton(Button button) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(Utility.getDimension(R.dimen.summary_button_margin_dp), Utility.getDimension(R.dimen.summary_button_padding_dp), Utility.getDimension(R.dimen.summary_button_margin_dp), Utility.getDimension(R.dimen.summary_button_padding_dp));
        button.setLayoutParams(layoutParams);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.observations_save_button_text_sp));
        button.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.DarkBlue));
        button.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.White));
    }

    /**
     * Applies standard styling to text which informs the user that they are finished with their questions
     *
     * @param textView The {@link TextView} to stylize
     */
    private void stylizeNoQuestionsText(TextView textView) {
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.air_quality_101_no_questions_text_view_font_size_sp));
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.White));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // This padding is in raw pixels, not dp.
        textView.setPadding(0, 100, 0, 0);
    }

    /**
     * Called to assign expected behavior if the user presses the android back button
     *
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Finishes this screen directly, so done and back behave the same.
        finish();
    }
}
