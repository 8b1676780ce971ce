/*
 * Holds one row of a question summary: the question's id, text and sequence, whether it is a
 * slider or free response, an optional choice id and text, an optional average percent, and the
 * user's response. Fields are set only through the Builder and read through getters, so a built
 * summary cannot change.
 */
package com.belronia.smokesense.model;

public class SmokeSmartsSummary {
    private int questionID;
    private String question;
    private boolean slider;
    private boolean freeResponse;
    /**
     * choiceID and averagePercent are Integer and stay null when not set, so callers must check
     * before unboxing.
     */
    private Integer choiceID;
    private String choice;
    private int sequence;
    private Integer averagePercent;
    private String userResponse;

    /**
     * build passes the builder's fields in this exact order; several parameters share a type, so a
     * reordering here must be matched there, or values land in the wrong fields with no compile
     * error.
     */
    private SmokeSmartsSummary(final int questionID, final String question, final boolean slider, final boolean freeResponse, final Integer choiceID, final String choice, final int sequence, final Integer averagePercent, final String userResponse) {
        this.questionID = questionID;
        this.question = question;
        this.slider = slider;
        this.freeResponse = freeResponse;
        this.choiceID = choiceID;
        this.choice = choice;
        this.sequence = sequence;
        this.averagePercent = averagePercent;
        this.userResponse = userResponse;
    }

    public int getQuestionID() {
        return questionID;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isSlider() {
        return slider;
    }

    public boolean isFreeResponse() {
        return freeResponse;
    }

    public Integer getChoiceID() {
        return choiceID;
    }

    public String getChoice() {
        return choice;
    }

    public int getSequence() {
        return sequence;
    }

    public Integer getAveragePercent() {
        return averagePercent;
    }

    public String getUserResponse() {
        return userResponse;
    }


    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Unlike the other builders here, this one has a public implicit constructor and setters that
     * return void, so calls cannot be chained: set each field in its own statement, then call
     * build.
     */
    public static class Builder {
        private int questionID;
        private String question;
        private boolean slider;
        private boolean freeResponse;
        private Integer choiceID;
        private String choice;
        private int sequence;
        private Integer averagePercent;
        private String userResponse;

        public void setQuestionID(int questionID) {
            this.questionID = questionID;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setSlider(boolean slider) {
            this.slider = slider;
        }

        public void setFreeResponse(boolean freeResponse) {
            this.freeResponse = freeResponse;
        }

        public void setChoiceID(Integer choiceID) {
            this.choiceID = choiceID;
        }

        public void setChoice(String choice) {
            this.choice = choice;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public void setAveragePercent(Integer averagePercent) {
            this.averagePercent = averagePercent;
        }

        public void setUserResponse(String userResponse) {
            this.userResponse = userResponse;
        }

        /**
         * Reads the current values, so it can be called again after more setters to make another
         * summary.
         */
        public SmokeSmartsSummary build() {
            return new SmokeSmartsSummary(questionID, question, slider, freeResponse, choiceID, choice, sequence, averagePercent, userResponse);
        }
    }
}
