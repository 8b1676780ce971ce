/*
 * Groups one Question with its list of Choice objects, built through a Builder that can replace
 * the whole list or add Choices one at a time. BulkSurvey holds a list of these, giving a survey,
 * then questions, then choices.
 */
package com.belronia.smokesense.model.bulk;

import com.belronia.smokesense.model.Choice;
import com.belronia.smokesense.model.Question;

import java.util.ArrayList;
import java.util.List;

public class BulkQuestion {

    private Question question;
    private List<Choice> choices = new ArrayList<>();

    /**
     * Takes the Builder's list by reference, so Choices added to the Builder after build() also
     * appear in this object.
     */
    private BulkQuestion(Builder builder) {
        this.question = builder.question;
        this.choices = builder.choices;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(BulkQuestion build) {
        return new Builder(build);
    }

    public static final class Builder {
        Question question;
        List<Choice> choices = new ArrayList<>();

        private Builder() {
        }

        /**
         * Shares the source's list, so addChoice on this Builder also adds to the source
         * BulkQuestion.
         */
        private Builder(BulkQuestion build) {
            this.question = build.question;
            this.choices = build.choices;
        }

        public Builder setQuestion(Question question) {
            this.question = question;
            return this;
        }

        public Builder setChoices(List<Choice> choices) {
            this.choices = choices;
            return this;
        }

        /**
         * Adds to whichever list the Builder holds at that moment. After setChoices(list) it adds
         * to the caller's list, and after setChoices(null) it throws a NullPointerException.
         */
        public Builder addChoice(Choice choice) {
            this.choices.add(choice);
            return this;
        }

        public BulkQuestion build() {
            return new BulkQuestion(this);
        }
    }
}
