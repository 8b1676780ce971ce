/*
 * Bundles six Integer counts and four Double values into a getter-only object whose only
 * construction path is its nested Builder. Chained setters fill the Builder, and build() passes it
 * to the private constructor, which copies all ten values. newBuilder(copy) seeds a Builder from
 * an existing instance. The class holds no date value itself, and it derives, relates or
 * range-checks no count or percentage; whatever the caller sets, null included, is returned
 * unchanged.
 */
package com.belronia.smokesense.model;

/**
 * Fields are assigned only in the constructor, and every field type is an immutable box, so a
 * built object keeps its values.
 */
public class SystemStatsByDate {

    /**
     * The counts are boxed Integers, so unboxing an unset one, for example int n =
     * s.getTwoWeeksActionCount(), throws NullPointerException.
     */
    private Integer AllUserCount;
    private Integer SmokeObsvCount;
    private Integer TotalActionsCount;
    private Integer TwoWeeksActionCount;
    private Integer UserCountSmokeDay;
    private Integer UserCountTookAction;
    /**
     * The four Double fields are not computed from the counts. For instance, setting
     * UserCountTookAction to 5 and AllUserCount to 20 does not fill PctTookAction, which stays
     * null unless set explicitly.
     */
    private Double UserPctBeforeImpact;
    private Double PctTookAction;
    private Double TotalPctBeforeImpact;
    private Double TotalPctAfterImpact;


    public Integer getAllUserCount() {
        return AllUserCount;
    }

    public Integer getSmokeObsvCount() {
        return SmokeObsvCount;
    }

    public Integer getTotalActionsCount() {
        return TotalActionsCount;
    }

    public Integer getTwoWeeksActionCount() {
        return TwoWeeksActionCount;
    }

    public Integer getUserCountSmokeDay() {
        return UserCountSmokeDay;
    }

    public Integer getUserCountTookAction() {
        return UserCountTookAction;
    }

    public Double getUserPctBeforeImpact() {
        return UserPctBeforeImpact;
    }

    public Double getPctTookAction() {
        return PctTookAction;
    }

    public Double getTotalPctBeforeImpact() {
        return TotalPctBeforeImpact;
    }

    public Double getTotalPctAfterImpact() {
        return TotalPctAfterImpact;
    }

    /**
     * Copies all ten values, so later changes to the Builder do not reach a built object.
     */
    private SystemStatsByDate(Builder builder) {
        this.AllUserCount = builder.AllUserCount;
        this.SmokeObsvCount = builder.SmokeObsvCount;
        this.TotalActionsCount = builder.TotalActionsCount;
        this.TwoWeeksActionCount = builder.TwoWeeksActionCount;
        this.UserCountSmokeDay = builder.UserCountSmokeDay;
        this.UserCountTookAction = builder.UserCountTookAction;
        this.UserPctBeforeImpact = builder.UserPctBeforeImpact;
        this.PctTookAction = builder.PctTookAction;
        this.TotalPctBeforeImpact = builder.TotalPctBeforeImpact;
        this.TotalPctAfterImpact = builder.TotalPctAfterImpact;
    }

    public static Builder newBuilder(){
        return new Builder();
    }

    /**
     * A null copy throws NullPointerException on the first read, copy.AllUserCount.
     */
    public static Builder newBuilder(SystemStatsByDate copy){
        return new Builder(copy);
    }

    public static final class Builder{
        Integer AllUserCount;
        Integer SmokeObsvCount;
        Integer TotalActionsCount;
        Integer TwoWeeksActionCount;
        Integer UserCountSmokeDay;
        Integer UserCountTookAction;
        Double UserPctBeforeImpact;
        Double PctTookAction;
        Double TotalPctBeforeImpact;
        Double TotalPctAfterImpact;

        /**
         * A Builder from newBuilder() starts with all ten fields null.
         */
        private Builder(){

        }

        /**
         * Copies references only. Integer and Double cannot be changed, so this Builder and copy
         * stay independent.
         */
        private Builder(SystemStatsByDate copy){
            this.AllUserCount = copy.AllUserCount;
            this.SmokeObsvCount = copy.SmokeObsvCount;
            this.TotalActionsCount = copy.TotalActionsCount;
            this.TwoWeeksActionCount = copy.TwoWeeksActionCount;
            this.UserCountSmokeDay = copy.UserCountSmokeDay;
            this.UserCountTookAction = copy.UserCountTookAction;
            this.UserPctBeforeImpact = copy.UserPctBeforeImpact;
            this.PctTookAction = copy.PctTookAction;
            this.TotalPctBeforeImpact = copy.TotalPctBeforeImpact;
            this.TotalPctAfterImpact = copy.TotalPctAfterImpact;
        }

        /**
         * Setters keep the last value given, accept null and return this for chaining.
         */
        public Builder setAllUserCount(Integer allUserCount) {
            AllUserCount = allUserCount;
            return this;
        }

        public Builder setSmokeObsvCount(Integer smokeObsvCount) {
            SmokeObsvCount = smokeObsvCount;
            return this;
        }

        public Builder setTotalActionsCount(Integer totalActionsCount) {
            TotalActionsCount = totalActionsCount;
            return this;
        }

        public Builder setTwoWeeksActionCount(Integer twoWeeksActionCount) {
            TwoWeeksActionCount = twoWeeksActionCount;
            return this;
        }

        public Builder setUserCountSmokeDay(Integer userCountSmokeDay) {
            UserCountSmokeDay = userCountSmokeDay;
            return this;
        }

        public Builder setUserCountTookAction(Integer userCountTookAction) {
            UserCountTookAction = userCountTookAction;
            return this;
        }

        public Builder setUserPctBeforeImpact(Double userPctBeforeImpact) {
            UserPctBeforeImpact = userPctBeforeImpact;
            return this;
        }

        public Builder setPctTookAction(Double pctTookAction) {
            PctTookAction = pctTookAction;
            return this;
        }

        public Builder setTotalPctBeforeImpact(Double totalPctBeforeImpact) {
            TotalPctBeforeImpact = totalPctBeforeImpact;
            return this;
        }

        public Builder setTotalPctAfterImpact(Double totalPctAfterImpact) {
            TotalPctAfterImpact = totalPctAfterImpact;
            return this;
        }

        /**
         * Every call returns a new instance, so one Builder can yield several objects that differ
         * only in the fields set between calls.
         */
        public SystemStatsByDate build(){ return new SystemStatsByDate(this); }
    }
}
