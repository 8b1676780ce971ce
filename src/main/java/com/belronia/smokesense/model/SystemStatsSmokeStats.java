/*
 * Holds one set of weekly totals as a read-only value: a WeekID, a StartDate/EndDate pair and four
 * Integer counts named Dense, Moder, Light and No smoke. Values are gathered in the nested Builder
 * through chained setters, and build() copies them into a new instance. The class has getters but
 * no setters, so a changed copy is made by calling newBuilder(existing), adjusting the builder and
 * building again. Any field never set stays null, and nothing checks ranges or that EndDate
 * follows StartDate.
 */
package com.belronia.smokesense.model;

import org.joda.time.DateTime;

public class SystemStatsSmokeStats {

    /**
     * Boxed Integer rather than int, so an unset week or count reads back as null, and unboxing
     * such a value in calling code throws NullPointerException.
     */
    private Integer WeekID;
    private DateTime StartDate;
    private DateTime EndDate;
    private Integer TotalDenseSmokeCnt;
    private Integer TotalModerSmokeCnt;
    private Integer TotalLightSmokeCnt;
    private Integer TotalNoSmokeCnt;

    public Integer getWeekID() {
        return WeekID;
    }

    public DateTime getStartDate() {
        return StartDate;
    }

    public DateTime getEndDate() {
        return EndDate;
    }

    public Integer getTotalDenseSmokeCnt() {
        return TotalDenseSmokeCnt;
    }

    public Integer getTotalModerSmokeCnt() {
        return TotalModerSmokeCnt;
    }

    public Integer getTotalLightSmokeCnt() {
        return TotalLightSmokeCnt;
    }

    public Integer getTotalNoSmokeCnt() {
        return TotalNoSmokeCnt;
    }

    /**
     * Only the Builder calls this. Each field is copied at construction, so later setter calls on
     * the same builder leave this instance unchanged.
     */
    private SystemStatsSmokeStats(Builder builder) {
        WeekID = builder.WeekID;
        StartDate = builder.StartDate;
        EndDate = builder.EndDate;
        TotalDenseSmokeCnt = builder.TotalDenseSmokeCnt;
        TotalModerSmokeCnt = builder.TotalModerSmokeCnt;
        TotalLightSmokeCnt = builder.TotalLightSmokeCnt;
        TotalNoSmokeCnt = builder.TotalNoSmokeCnt;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Seeds a builder with every field of the given instance; a null argument fails with
     * NullPointerException inside the Builder constructor.
     */
    public static Builder newBuilder(SystemStatsSmokeStats systemStatsSmokeStats) {
        return new Builder(systemStatsSmokeStats);
    }

    public static final class Builder {
        Integer WeekID;
        DateTime StartDate;
        DateTime EndDate;
        Integer TotalDenseSmokeCnt;
        Integer TotalModerSmokeCnt;
        Integer TotalLightSmokeCnt;
        Integer TotalNoSmokeCnt;

        private Builder() {
        }

        private Builder(SystemStatsSmokeStats systemStatsSmokeStats) {
            this.WeekID = systemStatsSmokeStats.WeekID;
            this.StartDate = systemStatsSmokeStats.StartDate;
            this.EndDate = systemStatsSmokeStats.EndDate;
            this.TotalDenseSmokeCnt = systemStatsSmokeStats.TotalDenseSmokeCnt;
            this.TotalModerSmokeCnt = systemStatsSmokeStats.TotalModerSmokeCnt;
            this.TotalLightSmokeCnt = systemStatsSmokeStats.TotalLightSmokeCnt;
            this.TotalNoSmokeCnt = systemStatsSmokeStats.TotalNoSmokeCnt;
        }

        public Builder setWeekID(Integer weekID) {
            this.WeekID = weekID;
            return this;
        }

        public Builder setStartDate(DateTime startDate) {
            this.StartDate = startDate;
            return this;
        }

        public Builder setEndDate(DateTime endDate) {
            this.EndDate = endDate;
            return this;
        }

        public Builder setTotalDenseSmokeCnt(Integer totalDenseSmokeCnt) {
            this.TotalDenseSmokeCnt = totalDenseSmokeCnt;
            return this;
        }

        public Builder setTotalModerSmokeCnt(Integer totalModerSmokeCnt) {
            this.TotalModerSmokeCnt = totalModerSmokeCnt;
            return this;
        }

        public Builder setTotalLightSmokeCnt(Integer totalLightSmokeCnt) {
            this.TotalLightSmokeCnt = totalLightSmokeCnt;
            return this;
        }

        public Builder setTotalNoSmokeCnt(Integer totalNoSmokeCnt) {
            this.TotalNoSmokeCnt = totalNoSmokeCnt;
            return this;
        }

        public SystemStatsSmokeStats build() {
            return new SystemStatsSmokeStats(this);
        }
    }

}
