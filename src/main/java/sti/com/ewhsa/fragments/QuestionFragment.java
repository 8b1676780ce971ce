package sti.com.ewhsa.fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;
import com.belronia.smokesense.model.Choice;
import com.belronia.smokesense.model.Question;
import com.belronia.smokesense.model.bulk.BulkQuestion;

import java.util.ArrayList;
import java.util.List;

import sti.com.ewhsa.R;
import sti.com.ewhsa.activities.ObservationsActivity;
import sti.com.ewhsa.utility.Utility;

/**
 * Shows one survey question in the LinearLayout whose id it is given: the question text, then its
 * choices as radio buttons (single choice) or check boxes (multiple choice), or a 0 to 100 slider.
 * The answer is kept in this fragment, so getCheckedChoices and getQuestion work before the views
 * are built and after they are gone.
 */
public class QuestionFragment extends Fragment {

    private final static String QUESTION = "question";
    private final static String CHOICES = "choices";
    private final static String CHECKED_CHOICE_IDS = "checkedChoiceIDs";
    private final static String QUESTION_CONTAINER_ID = "questionContainerID";
    private final static String CLEAR_CONTAINER = "clearContainer";
    private final static int SLIDER_MAX = 100;
    private final static int SLIDER_START = 50;

    private Question question;
    private List<Choice> choices;
    private List<Integer> checkedChoiceIDs;
    // Listeners are added right after the factory, before the fragment is attached.
    private final List<OnAnsweredListener> onAnsweredListeners = Lists.newArrayList();

    /**
     * Told each time the user changes the answer.
     */
    public interface OnAnsweredListener {
        void onAnswered();
    }

    public static QuestionFragment createQuestionFragment(BulkQuestion bulkQuestion, List<Integer> checkedChoiceIDs, int questionContainerID) {
        return createQuestionFragment(bulkQuestion, checkedChoiceIDs, questionContainerID, false);
    }

    /**
     * checkedChoiceIDs are the saved answers, checked when the question is shown. clearContainer is
     * for a container that shows one question after another: the views already in it are removed
     * before this question is built. A slider question starts with SLIDER_START as its answer, so it
     * can be saved untouched.
     */
    public static QuestionFragment createQuestionFragment(BulkQuestion bulkQuestion, List<Integer> checkedChoiceIDs, int questionContainerID, boolean clearContainer) {
        QuestionFragment questionFragment = new QuestionFragment();
        // The same Question instance is kept, so the slider's answer is read through getQuestion.
        questionFragment.question = bulkQuestion.getQuestion();
        questionFragment.choices = bulkQuestion.getChoices() == null ? new ArrayList<Choice>() : new ArrayList<>(bulkQuestion.getChoices());
        questionFragment.checkedChoiceIDs = new ArrayList<>(checkedChoiceIDs);
        if (questionFragment.question.isSlider()) {
            questionFragment.question.setAnswer(String.valueOf(SLIDER_START));
        }

        Bundle args = new Bundle();
        args.putSerializable(QUESTION, questionFragment.question);
        args.putSerializable(CHOICES, (ArrayList<Choice>) questionFragment.choices);
        args.putIntegerArrayList(CHECKED_CHOICE_IDS, new ArrayList<>(checkedChoiceIDs));
        args.putInt(QUESTION_CONTAINER_ID, questionContainerID);
        args.putBoolean(CLEAR_CONTAINER, clearContainer);
        questionFragment.setArguments(args);
        return questionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system has only its arguments.
        if (question == null) {
            question = (Question) getArguments().getSerializable(QUESTION);
            choices = (List<Choice>) getArguments().getSerializable(CHOICES);
            checkedChoiceIDs = getArguments().getIntegerArrayList(CHECKED_CHOICE_IDS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only an empty placeholder; the question is built into the container found by ID in
        // onViewCreated.
        return new RelativeLayout(this.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The container is looked up from the root view, not this fragment's view. It must exist
        // and be a LinearLayout, or this throws.
        LinearLayout questionContainer = stylizeQuestionContainer((LinearLayout) view.getRootView().findViewById(getArguments().getInt(QUESTION_CONTAINER_ID)));

        if (getArguments().getBoolean(CLEAR_CONTAINER)) {
            // Removes the previous question's views but keeps this fragment's own placeholder.
            for (int i = questionContainer.getChildCount() - 1; i >= 0; i--) {
                if (questionContainer.getChildAt(i) != view) {
                    questionContainer.removeViewAt(i);
                }
            }
        }

        TextView questionText = stylizeQuestionText(new TextView(this.getContext()));
        questionText.setText(question.getQuestion());
        questionContainer.addView(questionText);

        if (question.isSlider()) {
            addSlider(questionContainer);
        } else if (question.isMultiChoice()) {
            addCheckBoxes(questionContainer);
        } else {
            addRadioButtons(questionContainer);
        }
    }

    public void addOnAnsweredListener(OnAnsweredListener onAnsweredListener) {
        onAnsweredListeners.add(onAnsweredListener);
    }

    public Question getQuestion() {
        return question;
    }

    /**
     * The checked choices in display order. Empty, never null, when nothing is checked.
     */
    public List<Choice> getCheckedChoices() {
        List<Choice> checkedChoices = Lists.newArrayList();
        for (Choice choice : choices) {
            if (checkedChoiceIDs.contains(choice.getChoiceID())) checkedChoices.add(choice);
        }
        return checkedChoices;
    }

    private void addSlider(LinearLayout questionContainer) {
        final TextView sliderValue = stylizeQuestionText(new TextView(this.getContext()));
        SeekBar seekBar = new SeekBar(this.getContext());
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        seekBar.setMax(SLIDER_MAX);
        seekBar.setProgress(Integer.parseInt(question.getAnswer()));
        sliderValue.setText(question.getAnswer().concat("%"));

        // Attached after the starting value is set, so showing it reports no answer.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                question.setAnswer(String.valueOf(progress));
                sliderValue.setText(question.getAnswer().concat("%"));
                answered();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        questionContainer.addView(seekBar);
        questionContainer.addView(sliderValue);
    }

    private void addCheckBoxes(LinearLayout questionContainer) {
        final List<CheckBox> checkBoxes = Lists.newArrayList();
        for (Choice choice : choices) {
            CheckBox checkBox = stylizeCompoundButton(new CheckBox(this.getContext()));
            checkBox.setText(choice.getChoice());
            checkBox.setTag(choice);
            checkBox.setChecked(checkedChoiceIDs.contains(choice.getChoiceID()));
            checkBoxes.add(checkBox);
            questionContainer.addView(checkBox);
        }

        // Attached after the saved answers are checked, so loading them reports no answer.
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
                if (isChecked) {
                    // Checking an exclusive choice clears every other one; checking any other
                    // choice clears the exclusive ones.
                    boolean exclusive = ((Choice) buttonView.getTag()).getExclusiveChoice();
                    for (CheckBox other : checkBoxes) {
                        if (other != buttonView && (exclusive || ((Choice) other.getTag()).getExclusiveChoice())) {
                            other.setChecked(false);
                        }
                    }
                }

                checkedChoiceIDs.clear();
                for (CheckBox box : checkBoxes) {
                    if (box.isChecked()) checkedChoiceIDs.add(((Choice) box.getTag()).getChoiceID());
                }
                answered();
            });
        }
    }

    private void addRadioButtons(LinearLayout questionContainer) {
        RadioGroup radioGroup = new RadioGroup(this.getContext());
        radioGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        for (Choice choice : choices) {
            RadioButton radioButton = stylizeCompoundButton(new RadioButton(this.getContext()));
            // The group tells checked buttons apart by id.
            radioButton.setId(Utility.generateViewId());
            radioButton.setText(choice.getChoice());
            radioButton.setTag(choice);
            radioButton.setChecked(checkedChoiceIDs.contains(choice.getChoiceID()));
            radioGroup.addView(radioButton);
        }

        // Attached after the saved answer is checked, so loading it reports no answer.
        radioGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            checkedChoiceIDs.clear();
            checkedChoiceIDs.add(((Choice) group.findViewById(checkedId).getTag()).getChoiceID());
            answered();
        });

        questionContainer.addView(radioGroup);
    }

    private void answered() {
        // In Observations an answer is unsaved input, so leaving asks whether to save.
        if (getActivity() instanceof ObservationsActivity) {
            ((ObservationsActivity) getActivity()).userProvidedInput = true;
        }
        for (OnAnsweredListener onAnsweredListener : onAnsweredListeners) {
            onAnsweredListener.onAnswered();
        }
    }

    /*
    Styling methods
     */
    private LinearLayout stylizeQuestionContainer(LinearLayout questionContainer) {
        questionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        questionContainer.setPadding(
                (int) getResources().getDimension(R.dimen.question_container_left_right_padding),
                (int) getResources().getDimension(R.dimen.question_container_top_bottom_padding),
                (int) getResources().getDimension(R.dimen.question_container_left_right_padding),
                (int) getResources().getDimension(R.dimen.question_container_top_bottom_padding));
        questionContainer.setOrientation(LinearLayout.VERTICAL);
        return questionContainer;
    }

    private TextView stylizeQuestionText(TextView questionText) {
        questionText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // getDimension already returns pixels, so the size is set in px to avoid scaling twice.
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.day_selector_checkbox_font_size_sp));
        questionText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.White));
        questionText.setGravity(Gravity.CENTER_HORIZONTAL);
        questionText.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.question_container_top_bottom_padding));
        return questionText;
    }

    private <T extends CompoundButton> T stylizeCompoundButton(T compoundButton) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.question_container_top_bottom_padding));
        compoundButton.setLayoutParams(layoutParams);
        compoundButton.setMinHeight((int) getResources().getDimension(R.dimen.question_radio_height));
        compoundButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.question_compound_button_text_font_size_sp));
        compoundButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.White));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            compoundButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        // Removes the check mark; the checked state shows only through the background selector.
        compoundButton.setButtonDrawable(null);
        compoundButton.setBackgroundResource(R.drawable.checkbox_selector);
        return compoundButton;
    }
}
