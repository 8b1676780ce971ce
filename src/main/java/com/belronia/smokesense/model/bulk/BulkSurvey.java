/*
 * Groups a Survey with the BulkQuestion entries that belong to it. The Builder gathers the
 * questions one at a time or as a whole list and hands them over on build().
 */
package com.belronia.smokesense.model.bulk;

import com.belronia.smokesense.model.Survey;

import java.util.ArrayList;
import java.util.List;

public class BulkSurvey {

    private Survey survey;
    private List<BulkQuestion> questions = new ArrayList<>();

    private BulkSurvey(Builder builder) {
        this.survey = builder.survey;
        // The question list moves over by reference, not by copy, so the built object and the
        // Builder keep sharing it.
        this.questions = builder.questions;
    }

    public Survey getSurvey() {
        return survey;
    }

    public void setSurvey(Survey survey) {
        this.survey = survey;
    }

    public List<BulkQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<BulkQuestion> questions) {
        this.questions = questions;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(BulkSurvey build) {
        return new Builder(build);
    }

    public static final class Builder {
        Survey survey;
        List<BulkQuestion> questions = new ArrayList<>();

        private Builder() {
        }

        /**
         * Shares the source's list, so addQuestion on this Builder also changes the source
         * BulkSurvey.
         */
        private Builder(BulkSurvey build) {
            this.survey = build.survey;
            this.questions = build.questions;
        }

        public Builder setSurvey(Survey survey) {
            this.survey = survey;
            return this;
        }

        public Builder setQuestions(List<BulkQuestion> questions) {
            this.questions = questions;
            return this;
        }

        /**
         * Questions keep the order in which they are added, because the default list is an
         * ArrayList.
         */
        public Builder addQuestion(BulkQuestion question) {
            this.questions.add(question);
            return this;
        }

        public BulkSurvey build() {
            return new BulkSurvey(this);
        }
    }
}
