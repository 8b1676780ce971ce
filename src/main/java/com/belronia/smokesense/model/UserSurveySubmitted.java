/*
 * Pairs a survey ID held as a String with a nullable Boolean submitted flag. It has no setters, so
 * the Builder is the only way to put values into it.
 */
package com.belronia.smokesense.model;

public class UserSurveySubmitted {

    private String surveyID;
    /**
     * The flag is boxed, so an unset value stays null, and unboxing getSubmitted() into a boolean
     * would throw.
     */
    private Boolean submitted;

    private UserSurveySubmitted(Builder builder) {
        this.surveyID = builder.surveyID;
        this.submitted = builder.submitted;
    }

    public String getSurveyID() {
        return surveyID;
    }

    public Boolean getSubmitted() {
        return submitted;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static final class Builder {
        String surveyID;
        Boolean submitted;

        private Builder() {

        }

        private Builder(UserSurveySubmitted build) {
            this.surveyID = build.surveyID;
            this.submitted = build.submitted;
        }

        /**
         * Any String is accepted as given, including null and text that is not numeric.
         */
        public Builder setSurveyID(String surveyID) {
            this.surveyID = surveyID;
            return this;
        }

        public Builder setSubmitted(Boolean submitted) {
            this.submitted = submitted;
            return this;
        }

        public UserSurveySubmitted build() {
            return new UserSurveySubmitted(this);
        }
    }
}
