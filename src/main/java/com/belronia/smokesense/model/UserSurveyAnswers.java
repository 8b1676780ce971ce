/*
 * Pairs one question ID with the list of choice IDs given for it, built through a Builder whose
 * choice list starts empty and grows with addChoiceID. listOrNull turns the list into one
 * space-separated string, or null when that string would be empty.
 */
package com.belronia.smokesense.model;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

public class UserSurveyAnswers {

    private int questionID;
    private List<Integer> choiceIDs = new ArrayList<>();

    private UserSurveyAnswers(Builder builder) {
        this.questionID = builder.questionID;
        // The instance takes the Builder's list itself, not a copy, so addChoiceID calls made
        // after build() also show up here.
        this.choiceIDs = builder.choiceIDs;
    }

    public int getQuestionID() {
        return questionID;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public List<Integer> getChoiceIDs() {
        return choiceIDs;
    }

    public void setChoiceIDs(List<Integer> choiceIDs) {
        this.choiceIDs = choiceIDs;
    }

    public static Builder newBuilder(UserSurveyAnswers build) {
        return new Builder(build);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Guava's Joiner puts a single space between elements, so choice IDs [3, 7] give "3 7". An
     * empty list joins to "", which returns null. A null element makes join throw a
     * NullPointerException.
     */
    public String listOrNull() {
        String result = Joiner.on(" ").join(choiceIDs);
        return result.length() > 0 ? result : null;
    }

    public static final class Builder {
        int questionID;
        List<Integer> choiceIDs = new ArrayList<>();

        private Builder() {}

        /**
         * The new Builder shares the source's list, so adding to it changes the source as well.
         */
        private Builder(UserSurveyAnswers build) {
            this.questionID = build.questionID;
            this.choiceIDs = build.choiceIDs;
        }

        public Builder setQuestionID(int questionID) {
            this.questionID = questionID;
            return this;
        }

        public Builder setChoiceID(List<Integer> choiceIDs) {
            this.choiceIDs = choiceIDs;
            return this;
        }

        public Builder addChoiceID(int choiceID) {
            this.choiceIDs.add(choiceID);
            return this;
        }

        public UserSurveyAnswers build() {
            return new UserSurveyAnswers(this);
        }
    }
}
