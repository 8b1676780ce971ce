/*
 * Builds a one-week row of day checkboxes inside a LinearLayout that the host screen supplies by
 * id, and lets the user switch the observation survey to a past day. createDaySelector packs the
 * start date, survey dates, selection mode and preselected day into the fragment arguments, and
 * onViewCreated unpacks them to add a title, seven day cells and, in single-select mode, a second
 * title. Each checkbox carries its DateTime as a tag, which the click handler compares against the
 * ObservationsActivity navWeek string and which getSelectedDateTimes returns. Switching days goes
 * through the activity: it either rebuilds the weeks at once or, when answers were entered,
 * simulates a back press and polls until the save finishes.
 */
package sti.com.ewhsa.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.belronia.smokesense.model.UserSurveyDate;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import sti.com.ewhsa.R;
import sti.com.ewhsa.activities.ObservationsActivity;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.utility.UtilitySingleton;

public class DaySelectorFragment extends Fragment {

    /**
     * Argument keys for the Bundle written by createDaySelector and read back in onViewCreated.
     */
    private final static String IS_ENABLED = "isEnabled";
    private final static String DAY_SELECTOR_CONTAINER_ID = "questionContainerID";
    private final static String START_DATE = "startDate";
    private final static String USER_SURVEY_DATES = "userSurveyDates";
    private final static String MULTIPLE_SELECT_ALLOWED = "multipleSelectAllowed";
    private final static String DEFAULT_DAY = "selectedDay";
    /**
     * One checkbox per displayed day, appended in date order by onViewCreated; the click handler
     * walks it to keep a single day checked, and getSelectedDateTimes reads it.
     */
    private final List<CheckBox>  checkBoxes = Lists.newArrayList();
    /**
     * Refreshed from getActivity on every click, so the handler and its polling runnable act on
     * the current host activity.
     */
    public ObservationsActivity obsActivity;


    /**
     * Dates travel as strings: startDate in its default form, parsed back with DateTime.parse, and
     * selectedDay in the survey-date format so it can be compared as text with each day's
     * formatted date; both must be non-null because toString is called on them.
     */
    public static DaySelectorFragment createDaySelector(int daySelectorContainerID, DateTime startDate, List<UserSurveyDate> userSurveyDates, boolean multipleSelectAllowed, DateTime selectedDay){
        DaySelectorFragment daySelectorFragment = new DaySelectorFragment();

        Bundle args = new Bundle();
        args.putBoolean(IS_ENABLED, true);
        args.putInt(DAY_SELECTOR_CONTAINER_ID, daySelectorContainerID);
        args.putString(START_DATE, startDate.toString());
        args.putString(USER_SURVEY_DATES, APIService.gson.toJson(userSurveyDates));
        args.putBoolean(MULTIPLE_SELECT_ALLOWED, multipleSelectAllowed);
        args.putString(DEFAULT_DAY, selectedDay.toString(APIService.getFormatterForUserSurveyDate()));
        daySelectorFragment.setArguments(args);
        return daySelectorFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns an empty placeholder, because the visible selector is added to a container owned
        // by the host layout instead.
        return new RelativeLayout(this.getContext());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        Boolean isEnabled = getArguments().getBoolean(IS_ENABLED);
        Boolean multipleSelectAllowed = getArguments().getBoolean(MULTIPLE_SELECT_ALLOWED);
        List<UserSurveyDate> userSurveyDates = APIService.gson.fromJson(getArguments().getString(USER_SURVEY_DATES), new TypeToken<ArrayList<UserSurveyDate>>(){}.getType());

        // The container is looked up from the root view rather than this fragment's view, so it
        // must already be attached in the same hierarchy and be a LinearLayout, or the cast fails.
        LinearLayout questionContainer = stylizeOuterDaySelectorContainer((LinearLayout) view.getRootView().findViewById(getArguments().getInt(DAY_SELECTOR_CONTAINER_ID)));
        LinearLayout dayTitleContainer = stylizeTitleContainer(new LinearLayout(this.getContext()));
        TextView titleText = stylizeTitleText(new TextView(this.getContext()));

        // Single-select mode shows one title here and a second title under the days; multi-select
        // shows only the plain title.
        if(!multipleSelectAllowed){
            titleText.setText(R.string.fragment_observation_day_title_upper_text);
        }else{
            titleText.setText(R.string.fragment_observation_day_title_text);
        }
        
        dayTitleContainer.addView(titleText);
        questionContainer.addView(dayTitleContainer);

        // Seven consecutive days from startDate, e.g. a Monday start gives Monday through the
        // following Sunday; within seven consecutive days each day-of-month number is distinct,
        // which the click handler relies on when it matches boxes by their text.
        DateTime currentDate = DateTime.parse(getArguments().getString(START_DATE));
        List<DateTime> dates = Lists.newArrayList();
        for (int i = 0; i < 7; i++){
            dates.add(currentDate);
            currentDate = currentDate.plusDays(1);
        }


        LinearLayout dayContainer = stylizeDaysContainer(new LinearLayout(this.getContext()));
        for (final DateTime dt: dates){
            LinearLayout singleDayContainer = stylizeSingleDayContainer(new LinearLayout(this.getContext()));
            TextView dayText = stylizeDayText(new TextView(this.getContext()));
            dayText.setText(dt.dayOfWeek().getAsShortText().toUpperCase());
            singleDayContainer.addView(dayText);

            // Preselection compares strings in the survey-date format, so two DateTimes that
            // format alike count as the same day.
            Boolean isSelected = false;
            String defaultDay = getArguments().getString(DEFAULT_DAY);
            if( defaultDay != null && defaultDay.equals(dt.toString(APIService.getFormatterForUserSurveyDate())) ){
                isSelected = true;
            }

            final CheckBox dayCheckbox = stylizeDayCheckbox(new CheckBox(this.getContext()));
            dayCheckbox.setChecked(isSelected);
            dayCheckbox.setText(String.valueOf(dt.getDayOfMonth()));
            singleDayContainer.addView(dayCheckbox);
            // The tag records which date this box stands for; the click handler and
            // getSelectedDateTimes cast it back to DateTime.
            dayCheckbox.setTag(dt);

            /*
             Selecting a past day unchecks all the other days and switches to that day's survey.
             Clicking the currently shown day keeps it checked; other days stay unchecked.
             */
             dayCheckbox.setOnClickListener(v -> {
                 // navWeek is the day currently shown: the preselected day from the arguments,
                 // replaced by the activity's navWeek once that is non-empty.
                 String navWeek = defaultDay;
                 DateTime checkedDate = (DateTime) dayCheckbox.getTag();

                 obsActivity = (ObservationsActivity) getActivity();

                if(obsActivity != null && !obsActivity.navWeek.isEmpty()){
                    navWeek = obsActivity.navWeek;
                }

                 // Becomes true only if some other box was checked before this tap, meaning a
                 // different day was being shown and a switch is needed.
                 boolean checkBoxClicked = false;
                if(!navWeek.equals(checkedDate.toString(APIService.getFormatterForUserSurveyDate())) && !((DateTime) dayCheckbox.getTag()).isAfter(DateTime.now())){


                    // Boxes are matched by their day-of-month text; the tapped one is re-checked
                    // only if its date is already past, while every other box is unchecked and
                    // gets its background reset.
                    for (CheckBox checkbox: checkBoxes){
                        if (checkbox.getText().equals(dayCheckbox.getText())){
                            if( ((DateTime)checkbox.getTag()).isBeforeNow()) {
                                checkbox.setChecked(true);
                            }
                        } else {
                            if (checkbox.isChecked() && !checkBoxClicked) checkBoxClicked = true;
                            checkbox.setChecked(false);
                        }
                        checkbox.setBackgroundResource(R.drawable.day_checkbox_selector);
                    }

                    // Posted from the click, so it runs on the main looper. It re-polls every 500
                    // ms until the activity reports the save finished, then clears answers and
                    // rebuilds the weeks; it stops once a cancelled prompt clears navWeek.
                    final Handler timerHandler = new Handler();
                    final Runnable timerRunnable = new Runnable() {
                        @Override
                        public void run() {

                            if(obsActivity.saveCompletedBeforeSurveyChange){
                                // Removing the callbacks first means no further poll fires after
                                // the weeks are rebuilt.
                                timerHandler.removeCallbacks(this);
                                obsActivity.getAnswersMap().clear();
                                obsActivity.leaveObsScreen = true;
                                obsActivity.createAndNavigateWeeks();

                            }   else if (!obsActivity.navWeek.isEmpty()) {
                                timerHandler.postDelayed(this, 500);
                            }
                        }
                    };


                    // if the answers have changed, save('leaveObsScreen') and then reset the buttons and fragments
                    if (checkBoxClicked && !dt.isAfter(DateTime.now())) {

                        // The new navWeek is set before the back press so the runnable keeps
                        // polling; it stops only if the prompt clears navWeek.
                        obsActivity.leaveObsScreen = false;
                        obsActivity.navWeek = dt.toString(APIService.getFormatterForUserSurveyDate());

                        if (obsActivity.userProvidedInput) {
                            // The prompt's save records the day the answers are stored under, so
                            // its check comes back until the screen moves on to the tapped day.
                            String answeredDay = UtilitySingleton.getObsTime().toString(APIService.getFormatterForUserSurveyDate());
                            for (CheckBox checkbox : checkBoxes) checkbox.setChecked(answeredDay.equals(((DateTime) checkbox.getTag()).toString(APIService.getFormatterForUserSurveyDate())));
                            // The back press is simulated so the activity's own leave prompt
                            // handles saving; the runnable is posted with no delay and then
                            // re-posts itself while waiting.
                            obsActivity.simulateBackPressed();
                            timerHandler.postDelayed(timerRunnable, 0);
                        } else {
                            // With no input there is nothing to save, so the answers are dropped
                            // and the weeks rebuilt immediately.
                            obsActivity.getAnswersMap().clear();
                            obsActivity.createAndNavigateWeeks();
                        }
                    }
                }else if(navWeek.equals(checkedDate.toString(APIService.getFormatterForUserSurveyDate()))){
                    dayCheckbox.setChecked(true);
                }else{
                    dayCheckbox.setChecked(false);
                }

            } );
            // Registered after its listener is attached; list order follows the seven dates.
            checkBoxes.add(dayCheckbox);
            dayContainer.addView(singleDayContainer);

        }
        questionContainer.addView(dayContainer);


        if (!multipleSelectAllowed){
            LinearLayout bottomDayTitleContainer = stylizeTitleContainer(new LinearLayout(this.getContext()));
            TextView bottomTitleText = stylizeTitleText(new TextView(this.getContext()));
            bottomTitleText.setText(R.string.fragment_observation_day_title_text);
            bottomDayTitleContainer.addView(bottomTitleText);
            questionContainer.addView(bottomDayTitleContainer);
        }

    }


    /**
     * Returns the tags of checked boxes in date order; the list is empty before onViewCreated has
     * built the boxes or when nothing is checked.
     */
    public List<DateTime> getSelectedDateTimes(){
        List<DateTime> selectedDateTimes = Lists.newArrayList();
        for (CheckBox checkbox: checkBoxes){
            if (checkbox.isChecked()) selectedDateTimes.add((DateTime) checkbox.getTag());
        }
        return selectedDateTimes;
    }

    /*
    Styling methods
     */
    private LinearLayout stylizeOuterDaySelectorContainer(LinearLayout dayContainer){
        // Each styling helper mutates and returns the passed view so construction can be wrapped
        // inline; dimension resources come back in pixels and are truncated to int for padding.
        dayContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dayContainer.setPadding(
                (int) getResources().getDimension(R.dimen.day_selector_container_left_right_padding),
                (int) getResources().getDimension(R.dimen.day_selector_container_top_bottom_padding),
                (int) getResources().getDimension(R.dimen.day_selector_container_left_right_padding),
                (int) getResources().getDimension(R.dimen.day_selector_container_top_bottom_padding));
        dayContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        dayContainer.setOrientation(LinearLayout.VERTICAL);
        return dayContainer;
    }

    private LinearLayout stylizeTitleContainer(LinearLayout titleContainer){
        titleContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        return titleContainer;
    }

    private TextView stylizeTitleText(TextView titleText){
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.day_selector_checkbox_font_size_sp));
        titleText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.White));
        // setTextAlignment exists only from API 17, so older devices keep their default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            titleText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        }
        return titleText;
    }

    private LinearLayout stylizeDaysContainer(LinearLayout daysContainer){
        daysContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        daysContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        return daysContainer;
    }

    private LinearLayout stylizeSingleDayContainer(LinearLayout singleDayContainer){
        // Equal weight of 1.0 makes the seven day cells share the row width evenly.
        singleDayContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        singleDayContainer.setPadding(
          (int) getResources().getDimension(R.dimen.single_day_container_left_right_padding),
          (int) getResources().getDimension(R.dimen.single_day_container_top_bottom_padding),
          (int) getResources().getDimension(R.dimen.single_day_container_left_right_padding),
          (int) getResources().getDimension(R.dimen.single_day_container_top_bottom_padding));
        singleDayContainer.setOrientation(LinearLayout.VERTICAL);
        return singleDayContainer;
    }

    private TextView stylizeDayText(TextView dayText){
        dayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.day_selector_weekday_font_size_sp));
        dayText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.White));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dayText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        }
        return dayText;
    }

    private CheckBox stylizeDayCheckbox(CheckBox checkbox){
        checkbox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.day_selector_checkbox_height)));
        checkbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.day_selector_checkbox_font_size_sp));
        checkbox.setTextColor(ContextCompat.getColor(this.getContext(), R.color.White));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            checkbox.setTextAlignment(CheckBox.TEXT_ALIGNMENT_CENTER);
        }
        // Without a button drawable, only the day_checkbox_selector background shows the checked
        // state, with the day-of-month text centred on it.
        checkbox.setButtonDrawable(null);
        checkbox.setBackgroundResource(R.drawable.day_checkbox_selector);
        return checkbox;
    }

}
