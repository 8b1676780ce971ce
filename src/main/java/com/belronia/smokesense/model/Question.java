/*
 * Describes a question with an id, its text, an answer string, a display sequence, and flags for
 * multiple choice, correctness, slider and summary. It is Serializable and built only through the
 * nested Builder, either empty or copied from an existing question, after which setters can still
 * change each field. It is separate from the legacy Question class of the same simple name.
 */
package com.belronia.smokesense.model;

import java.io.Serializable;

public class Question implements Serializable {
    private int questionID;
    private String question;
    private String answer;
    private boolean multiChoice;
    /**
     * A boolean, unlike the answer string, and false when unset.
     */
    private boolean correctAnswer;
    /**
     * Defaults to 0 when unset, so several questions without a sequence share the same value.
     */
    private int sequence;
    private boolean slider;
    private boolean summary;

    /**
     * Copies all eight builder fields; private, so build() is the only way to create one.
     */
    private Question(final Builder builder) {
        this.questionID = builder.questionID;
        this.question = builder.question;
        this.answer = builder.answer;
        this.multiChoice = builder.multiChoice;
        this.correctAnswer = builder.correctAnswer;
        this.sequence = builder.sequence;
        this.slider = builder.slider;
        this.summary = builder.summary;
    }


    public int getQuestionID() {
        return questionID;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * The boolean getters here use the is prefix, except getCorrectAnswer.
     */
    public boolean isMultiChoice() {
        return multiChoice;
    }

    public void setMultiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
    }

    public boolean getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(boolean correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isSlider() {
        return slider;
    }

    public void setSlider(boolean slider) {
        this.slider = slider;
    }

    public boolean isSummary() {
        return summary;
    }

    public void setSummary(boolean summary) {
        this.summary = summary;
    }

    public static Builder newBuilder() {
        return new  Builder();
    }

    /**
     * Copies every field of the given question into a new builder; a null argument throws
     * NullPointerException when the builder reads its fields.
     */
    public static Builder newBuilder(final Question question) {
        return new Builder(question);
    }

    /**
     * Package-private fields with chaining setters; e.g.
     * newBuilder().setQuestionID(4).setSequence(2).build() gives a question with null text and
     * answer and all flags false.
     */
    public static final class Builder {
        int questionID;
        String question;
        String answer;
        boolean multiChoice;
        boolean correctAnswer;
        int sequence;
        boolean slider;
        boolean summary;

        private Builder() {
        }

        private Builder(final Question question) {
            this.questionID = question.questionID;
            this.question = question.question;
            this.answer = question.answer;
            this.multiChoice = question.multiChoice;
            this.correctAnswer = question.correctAnswer;
            this.sequence = question.sequence;
            this.slider = question.slider;
            this.summary = question.summary;
        }

        public Builder setQuestionID(int questionID) {
            this.questionID = questionID;
            return this;
        }

        public Builder setQuestion(String question) {
            this.question = question;
            return this;
        }

        public Builder setAnswer(String answer) {
            this.answer = answer;
            return this;
        }

        public Builder setMultiChoice(boolean multiChoice) {
            this.multiChoice = multiChoice;
            return this;
        }

        public Builder setCorrectAnswer(boolean correctAnswer) {
            this.correctAnswer = correctAnswer;
            return this;
        }

        public Builder setSequence(int sequence) {
            this.sequence = sequence;
            return this;
        }

        public Builder setSlider(boolean slider) {
            this.slider = slider;
            return this;
        }

        public Builder setSummary(boolean summary) {
            this.summary = summary;
            return this;
        }


        /**
         * Each call returns a new Question, so one builder can make several.
         */
        public Question build() {
            return new Question(this);
        }
    }
}
