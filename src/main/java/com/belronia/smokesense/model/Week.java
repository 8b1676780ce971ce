/*
 * Describes one week by an ID, a start and an end DateTime, its number and the total number of
 * weeks. Values go in through a chained Builder, and newBuilder(Week) copies an existing instance
 * into a new Builder.
 */
package com.belronia.smokesense.model;

import org.joda.time.DateTime;

public class Week {
    /**
     * The int fields default to 0 when the Builder never sets them, and the DateTime fields
     * default to null.
     */
    private int weekID;
    private DateTime startDate;
    private DateTime endDate;
    private int weekNumber;
    private int totalWeeks;

    /**
     * Copies the Builder's values as they stand. The DateTime values are Joda instances, which are
     * immutable, so sharing them with the Builder is harmless.
     */
    private Week(Builder builder) {
        this.weekID = builder.weekID;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.weekNumber = builder.weekNumber;
        this.totalWeeks = builder.totalWeeks;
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

    public int getWeekNumber() {
        return weekNumber;
    }

    public void setWeekNumber(int weekNumber) {
        this.weekNumber = weekNumber;
    }

    public int getTotalWeeks() {
        return totalWeeks;
    }

    public void setTotalWeeks(int totalWeeks) {
        this.totalWeeks = totalWeeks;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(Week build) {
        return new Builder(build);
    }

    public static final class Builder {
        int weekID;
        DateTime startDate;
        DateTime endDate;
        int weekNumber;
        int totalWeeks;

        private Builder() {

        }

        /**
         * Copies all five fields, so a caller can shift a week by changing only, say, weekNumber
         * and startDate and building again.
         */
        private Builder(Week build) {
            this.weekID = build.weekID;
            this.startDate = build.startDate;
            this.endDate = build.endDate;
            this.weekNumber = build.weekNumber;
            this.totalWeeks = build.totalWeeks;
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

        public Builder setWeekNumber(int weekNumber) {
            this.weekNumber = weekNumber;
            return this;
        }

        public Builder setTotalWeeks(int totalWeeks) {
            this.totalWeeks = totalWeeks;
            return this;
        }

        /**
         * build() checks nothing, so a start after its end, or a weekNumber of 5 with totalWeeks
         * 4, is accepted as given.
         */
        public Week build() {
            return new Week(this);
        }
    }
}
