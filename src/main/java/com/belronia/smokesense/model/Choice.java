/*
 * Describes one answer option for a question: its id, the owning question's id, its text, and
 * whether it is correct and whether it is exclusive. It is Serializable and built through a
 * Builder that starts empty or from an existing choice. The legacy Question and Answers classes
 * hold lists of these.
 */
package com.belronia.smokesense.model;

import java.io.Serializable;

public class Choice implements Serializable {
    private int choiceID;
    /**
     * A plain int that is copied in; nothing here checks it against any Question object.
     */
    private int questionID;
    private String choice;
    /**
     * Both booleans default to false when the builder never sets them, and both ids default to 0.
     */
    private boolean isCorrect;
    private boolean exclusiveChoice;

    private Choice(final Builder builder) {
        this.choiceID = builder.choiceID;
        this.questionID = builder.questionID;
        this.choice = builder.choice;
        this.isCorrect = builder.isCorrect;
        this.exclusiveChoice = builder.exclusiveChoice;
    }

    public int getChoiceID() {
        return choiceID;
    }

    public void setChoiceID(int choiceID) {
        this.choiceID = choiceID;
    }

    public int getQuestionID() {
        return questionID;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public boolean getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(boolean correct) {
        isCorrect = correct;
    }

    public boolean getExclusiveChoice() {
        return exclusiveChoice;
    }

    public void setExclusiveChoice(boolean exclusive) {
        exclusiveChoice = exclusive;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies all five fields of the given choice into a new builder, so a changed copy leaves the
     * original as it was.
     */
    public static Builder newBuilder(final Choice choice) {
        return new Builder(choice);
    }

    /**
     * Setters return the builder for chaining, e.g.
     * newBuilder().setChoiceID(7).setQuestionID(2).setIsCorrect(true).build() leaves
     * exclusiveChoice false and choice null.
     */
    public static final class Builder {
        int choiceID;
        int questionID;
        String choice;
        boolean isCorrect;
        boolean exclusiveChoice;

        private Builder() {
        }

        private Builder(final Choice choice) {
            this.choiceID = choice.choiceID;
            this.questionID = choice.questionID;
            this.choice = choice.choice;
            this.isCorrect = choice.isCorrect;
            this.exclusiveChoice = choice.exclusiveChoice;
        }

        public Builder setChoiceID(int choiceID) {
            this.choiceID = choiceID;
            return this;
        }

        public Builder setQuestionID(int questionID) {
            this.questionID = questionID;
            return this;
        }

        public Builder setChoice(String choice) {
            this.choice = choice;
            return this;
        }

        public Builder setIsCorrect(boolean isCorrect) {
            this.isCorrect = isCorrect;
            return this;
        }

        public Builder setExclusiveChoice(boolean exclusiveChoice) {
            this.exclusiveChoice = exclusiveChoice;
            return this;
        }

        public Choice build() {
            // Each call makes a new Choice, so one builder can yield several.
            return new Choice(this);
        }
    }
}
