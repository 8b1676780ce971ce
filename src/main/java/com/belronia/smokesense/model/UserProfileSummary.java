/*
 * Holds one question row for a guid: an int questionID with its question text, a
 * questionIDAnswered flag, choice and statement strings, and an int qSequence. A nested Builder
 * gathers values through chained setters, and build() copies them into an instance that also
 * offers plain setters for every field. newBuilder(existing) copies all seven fields back into a
 * fresh builder, so one row can be varied into another. The class holds no logic linking its
 * fields; for example, questionIDAnswered is not derived from whether choice is set.
 */
package com.belronia.smokesense.model;

public class UserProfileSummary {

    private String guid;
    private int questionID;
    private String question;
    /**
     * Set independently of choice and statement, so a row can claim an answer while choice is
     * null, or the reverse. Readers should not infer one from the other.
     */
    private boolean questionIDAnswered;
    private String choice;
    private String statement;
    /**
     * Primitive int, so an unset qSequence reads as 0, the same as one set explicitly to 0.
     */
    private int qSequence;

    private UserProfileSummary(Builder builder) {
        this.guid = builder.guid;
        this.questionID = builder.questionID;
        this.question = builder.question;
        this.questionIDAnswered = builder.questionIDAnswered;
        this.choice = builder.choice;
        this.statement = builder.statement;
        this.qSequence = builder.qSequence;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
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

    public boolean getQuestionIDAnswered() {
        return questionIDAnswered;
    }

    public void setQuestionIDAnswered(boolean questionIDAnswered) {
        this.questionIDAnswered = questionIDAnswered;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    /**
     * The accessor is getQSequence with a capital Q, so bean introspection derives the property
     * name QSequence, not qSequence.
     */
    public int getQSequence() {
        return qSequence;
    }

    public void setQSequence(int qSequence) {
        this.qSequence = qSequence;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(UserProfileSummary userProfileSummary) {
        return new Builder(userProfileSummary);
    }

    public static final class Builder {

        String guid;
        int questionID;
        String question;
        boolean questionIDAnswered;
        String choice;
        String statement;
        int qSequence;

        private Builder() {
        }

        /**
         * Copies references. The strings are immutable, so the new builder and the source share
         * them without affecting each other.
         */
        private Builder(UserProfileSummary userProfileSummary) {
            this.guid = userProfileSummary.guid;
            this.questionID = userProfileSummary.questionID;
            this.question = userProfileSummary.question;
            this.questionIDAnswered = userProfileSummary.questionIDAnswered;
            this.choice = userProfileSummary.choice;
            this.statement = userProfileSummary.statement;
            this.qSequence = userProfileSummary.qSequence;
        }

        public Builder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setQuestionID(int questionID) {
            this.questionID = questionID;
            return this;
        }

        public Builder setQuestion(String question) {
            this.question = question;
            return this;
        }

        public Builder setQuestionIDAnswered(boolean questionIDAnswered) {
            this.questionIDAnswered = questionIDAnswered;
            return this;
        }

        public Builder setChoice(String choice) {
            this.choice = choice;
            return this;
        }

        public Builder setStatement(String statement) {
            this.statement = statement;
            return this;
        }

        public Builder setQSequence(int qSequence) {
            this.qSequence = qSequence;
            return this;
        }

        public UserProfileSummary build() {
            return new UserProfileSummary(this);
        }
    }
}
