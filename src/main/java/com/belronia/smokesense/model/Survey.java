/*
 * Describes one survey: its id, title, type id and name, image, week id and number, a Joda-Time
 * start and end, flags for calendar use, yes/no form and completion, and a version number. It is
 * Serializable and built through the nested Builder, either empty or copied from an existing
 * survey, and each field keeps a setter after building.
 */
package com.belronia.smokesense.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class Survey implements Serializable {
    private int surveyID;
    private String survey;
    private int typeID;
    private String type;
    private String image;
    private int weekID;
    /**
     * Start and end are stored as given; nothing here relates one to the other.
     */
    private DateTime startDate;
    private DateTime endDate;
    /**
     * usesCalendar, isYesNo and completed are Boolean objects that stay null when the builder
     * never sets them, so unboxing them without a check throws NullPointerException.
     */
    private Boolean usesCalendar;
    private Boolean isYesNo;
    /**
     * Int fields, including versionNumber, weekID and weekNumber, default to 0 when unset.
     */
    private int versionNumber;
    private Boolean completed;
    private int weekNumber;

    /**
     * Copies all thirteen builder fields; private, so build() is the only way to create a Survey.
     */
    private Survey(final Builder builder) {
        this.surveyID = builder.surveyID;
        this.survey = builder.survey;
        this.typeID = builder.typeID;
        this.type = builder.type;
        this.image = builder.image;
        this.weekID = builder.weekID;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.usesCalendar = builder.usesCalendar;
        this.isYesNo = builder.isYesNo;
        this.versionNumber = builder.versionNumber;
        this.completed = builder.completed;
        this.weekNumber = builder.weekNumber;
    }

    public int getSurveyID() {
        return surveyID;
    }

    public void setSurveyID(int surveyID) {
        this.surveyID = surveyID;
    }

    public String getSurvey() {
        return survey;
    }

    public void setSurvey(String survey) {
        this.survey = survey;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getWeekID() {
        return weekID;
    }

    public void setWeekID(int weekID) {
        this.weekID = weekID;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    public Boolean getUsesCalendar() {
        return usesCalendar;
    }

    public void setUsesCalendar(Boolean usesCalendar) {
        this.usesCalendar = usesCalendar;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public Boolean getIsYesNo() {
        return isYesNo;
    }

    public void setIsYesNo(Boolean isYesNo) {
        this.isYesNo = isYesNo;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public void setWeekNumber(int weekNumber) {
        this.weekNumber = weekNumber;
    }

    public int getWeekNumber() {
        return weekNumber;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Seeds a builder from an existing survey, e.g.
     * Survey.newBuilder(s).setCompleted(true).build() gives a new survey equal to s except for
     * completed, with s unchanged; the DateTime references are shared, which is harmless because
     * Joda DateTime is immutable.
     */
    public static Builder newBuilder(final Survey survey) {
        return new Builder(survey);
    }

    /**
     * Fields are package-private, and every setter returns the builder so calls chain.
     */
    public static final class Builder {
        int surveyID;
        String survey;
        int typeID;
        String type;
        String image;
        int weekID;
        DateTime startDate;
        DateTime endDate;
        Boolean usesCalendar;
        Boolean isYesNo;
        int versionNumber;
        Boolean completed;
        int weekNumber;

        private Builder() {
        }

        /**
         * Reads the given survey's private fields directly; a null argument throws
         * NullPointerException on the first read.
         */
        private Builder(final Survey survey) {
            this.surveyID = survey.surveyID;
            this.survey = survey.survey;
            this.typeID = survey.typeID;
            this.type = survey.type;
            this.image = survey.image;
            this.weekID = survey.weekID;
            this.startDate = survey.startDate;
            this.endDate = survey.endDate;
            this.usesCalendar = survey.usesCalendar;
            this.isYesNo = survey.isYesNo;
            this.versionNumber = survey.versionNumber;
            this.completed = survey.completed;
            this.weekNumber = survey.weekNumber;
        }

        public Builder setSurveyID(int surveyID) {
            this.surveyID = surveyID;
            return this;
        }

        public Builder setSurvey(String survey) {
            this.survey = survey;
            return this;
        }

        public Builder setTypeID(int typeID) {
            this.typeID = typeID;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public Builder setWeekID(int weekID) {
            this.weekID = weekID;
            return this;
        }

        public Builder setStartDate(DateTime startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder setEndDate(DateTime endDate) {
            this.endDate = endDate;
            return this;
        }

        public Builder setUsesCalendar(Boolean usesCalendar) {
            this.usesCalendar = usesCalendar;
            return this;
        }

        public Builder setIsYesNo(Boolean isYesNo) {
            this.isYesNo = isYesNo;
            return this;
        }

        public Builder setVersionNumber(int versionNumber) {
            this.versionNumber = versionNumber;
            return this;
        }

        public Builder setCompleted(Boolean completed) {
            this.completed = completed;
            return this;
        }

        public Builder setWeekNumber(int weekNumber) {
            this.weekNumber = weekNumber;
            return this;
        }


        /**
         * Each call returns a new Survey from the current builder values, so one builder can
         * produce several.
         */
        public Survey build() {
            return new Survey(this);
        }
    }
}
