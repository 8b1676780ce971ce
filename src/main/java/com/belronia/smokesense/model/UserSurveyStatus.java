/*
 * Holds a survey's integer ID, its name and whether it has been submitted, built through a Builder
 * or copied from an existing instance by newBuilder(UserSurveyStatus).
 */
package com.belronia.smokesense.model;

public class UserSurveyStatus {
    /**
     * If the Builder never sets them, surveyID is 0, name is null and submitted is false, because
     * these are Java's field defaults.
     */
    private int surveyID;
    private String name;
    private boolean submitted;

    private UserSurveyStatus(Builder builder) {
        this.surveyID = builder.surveyID;
        this.name = builder.name;
        this.submitted = builder.submitted;
    }

    public int getSurveyID() {
        return surveyID;
    }

    public void setSurveyID(int surveyID) {
        this.surveyID = surveyID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies all three values, so changing the returned Builder and building leaves the source
     * untouched. The int, the boolean and the String reference cannot be changed through the copy.
     */
    public static Builder newBuilder(UserSurveyStatus build) {
        return new Builder(build);
    }


    public static final class Builder {
        int surveyID;
        String name;
        boolean submitted;

        private Builder() {
        }

        private Builder(UserSurveyStatus build) {
            this.surveyID = build.surveyID;
            this.name = build.name;
            this.submitted = build.submitted;
        }

        public Builder setSurveyID(int surveyID) {
            this.surveyID = surveyID;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Only a build() made after this call picks up the new flag, because instances copy it
         * when they are built.
         */
        public Builder setSubmitted(boolean submitted) {
            this.submitted = submitted;
            return this;
        }

        public UserSurveyStatus build() {
            return new UserSurveyStatus(this);
        }
    }
}
