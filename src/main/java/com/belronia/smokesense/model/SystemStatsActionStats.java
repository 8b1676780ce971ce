/*
 * Carries a WeekID, a StartDate and EndDate, and six Integer totals in a getter-only object,
 * created through its nested Builder. Values flow from chained Builder setters into the private
 * constructor on build(), and newBuilder(copy) starts a Builder from an existing instance. Nothing
 * checks that StartDate precedes EndDate or that counts are non-negative, and unset fields stay
 * null.
 */
package com.belronia.smokesense.model;

import org.joda.time.DateTime;

/**
 * Only the constructor assigns the fields, so an instance keeps the values it was built with.
 * Joda-Time DateTime is immutable, so a DateTime shared with a Builder or a copied Builder cannot
 * be changed through either.
 */
public class SystemStatsActionStats {

    private Integer WeekID;
    /**
     * Both dates are stored exactly as given, with whatever time zone they carry. They are never
     * compared with each other or with WeekID.
     */
    private DateTime StartDate;
    private DateTime EndDate;
    private Integer TotalProtectiveGearCnt;
    private Integer TotalReduceOutdoorCnt;
    private Integer TotalReduceIndoorCnt;
    private Integer TotalInfoSeekCnt;
    private Integer TotalOther;
    private Integer TotalNone;


    public Integer getWeekID() {
        return WeekID;
    }

    public DateTime getStartDate() {
        return StartDate;
    }

    public DateTime getEndDate() {
        return EndDate;
    }

    public Integer getTotalProtectiveGearCnt() {
        return TotalProtectiveGearCnt;
    }

    public Integer getTotalReduceOutdoorCnt() {
        return TotalReduceOutdoorCnt;
    }

    public Integer getTotalReduceIndoorCnt() {
        return TotalReduceIndoorCnt;
    }

    public Integer getTotalInfoSeekCnt() {
        return TotalInfoSeekCnt;
    }

    public Integer getTotalOther() {
        return TotalOther;
    }

    public Integer getTotalNone() {
        return TotalNone;
    }



    /**
     * Copies all nine values at build time, so later setter calls on the Builder do not reach this
     * object.
     */
    private SystemStatsActionStats(Builder builder) {
        this.WeekID = builder.WeekID;
        this.StartDate = builder.StartDate;
        this.EndDate = builder.EndDate;
        this.TotalProtectiveGearCnt = builder.TotalProtectiveGearCnt;
        this.TotalReduceOutdoorCnt = builder.TotalReduceOutdoorCnt;
        this.TotalReduceIndoorCnt = builder.TotalReduceIndoorCnt;
        this.TotalInfoSeekCnt = builder.TotalInfoSeekCnt;
        this.TotalOther = builder.TotalOther;
        this.TotalNone = builder.TotalNone;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Passing null throws NullPointerException when the Builder constructor reads copy.WeekID.
     */
    public static Builder newBuilder(SystemStatsActionStats copy) {
        return new Builder(copy);
    }

    public static final class Builder {
        Integer WeekID;
        DateTime StartDate;
        DateTime EndDate;
        Integer TotalProtectiveGearCnt;
        Integer TotalReduceOutdoorCnt;
        Integer TotalReduceIndoorCnt;
        Integer TotalInfoSeekCnt;
        Integer TotalOther;
        Integer TotalNone;


        private Builder() {
        }

        private Builder(SystemStatsActionStats copy) {
            this.WeekID = copy.WeekID;
            this.StartDate = copy.StartDate;
            this.EndDate = copy.EndDate;
            this.TotalProtectiveGearCnt = copy.TotalProtectiveGearCnt;
            this.TotalReduceOutdoorCnt = copy.TotalReduceOutdoorCnt;
            this.TotalReduceIndoorCnt = copy.TotalReduceIndoorCnt;
            this.TotalInfoSeekCnt = copy.TotalInfoSeekCnt;
            this.TotalOther = copy.TotalOther;
            this.TotalNone = copy.TotalNone;
        }

        /**
         * This setter's parameter has the same name as the field, so this. is needed here. The
         * other setters use lower-case parameters and assign the capitalised field directly.
         */
        public Builder setWeekID(Integer WeekID) {
            this.WeekID = WeekID;
            return this;
        }

        public Builder setStartDate(DateTime startDate) {
            StartDate = startDate;
            return this;
        }

        public Builder setEndDate(DateTime endDate) {
            EndDate = endDate;
            return this;
        }

        public Builder setTotalProtectiveGearCnt(Integer totalProtectiveGearCnt) {
            TotalProtectiveGearCnt = totalProtectiveGearCnt;
            return this;
        }

        public Builder setTotalReduceOutdoorCnt(Integer totalReduceOutdoorCnt) {
            TotalReduceOutdoorCnt = totalReduceOutdoorCnt;
            return this;
        }

        public Builder setTotalReduceIndoorCnt(Integer totalReduceIndoorCnt) {
            TotalReduceIndoorCnt = totalReduceIndoorCnt;
            return this;
        }

        public Builder setTotalInfoSeekCnt(Integer totalInfoSeekCnt) {
            TotalInfoSeekCnt = totalInfoSeekCnt;
            return this;
        }

        public Builder setTotalOther(Integer totalOther) {
            TotalOther = totalOther;
            return this;
        }

        public Builder setTotalNone(Integer totalNone) {
            TotalNone = totalNone;
            return this;
        }

        /**
         * Each call yields a new object, so one Builder can be reused, for example
         * setWeekID(2).build() after building with WeekID 1.
         */
        public SystemStatsActionStats build() {
            return new SystemStatsActionStats(this);
        }
    }
}
