/*
 * Holds a snapshot of four Integer counts and fifteen Double values in an object that exposes only
 * getters, with a nested Builder as its only way to be created. Callers get a Builder from
 * newBuilder(), chain setters that each return the same Builder, then call build(), whose private
 * constructor copies every Builder field into the new object. newBuilder(copy) seeds a Builder
 * with all values of an existing instance, so a changed variant can be built while the original
 * stays as it was. No value is checked or defaulted, so any field never set reads back as null.
 */
package com.belronia.smokesense.model;

/**
 * The fields are private and not final, but only the constructor assigns them, so an instance
 * keeps the values it was built with. Integer and Double objects cannot be modified, so sharing
 * them with a Builder cannot alter a built object either.
 */
public class SystemStats {

    /**
     * The counts are boxed, so an unset count reads as null rather than 0. A caller unboxing one,
     * for example int n = stats.getAllUserCount(), throws NullPointerException when it was never
     * set.
     */
    private Integer allUserCount;
    private Integer activeUserCount;
    private Integer reportingUserCount;
    private Integer smokeObsvUserCount;
    /**
     * The fifteen Double fields form three groups of five, suffixed _ActiveUsers, _UsersWSmokeObsv
     * and _UsersReporting. No code ties them to the counts above or checks a range or sum, so a
     * value such as 150.0 or -1.0 is stored as given.
     */
    private Double cardiovasularPrct_ActiveUsers;
    private Double eyesAndEarsPrct_ActiveUsers;
    private Double upperRespiratoryPrct_ActiveUsers;
    private Double respiratoryPrct_ActiveUsers;
    private Double otherPrct_ActiveUsers;
    private Double cardiovasularPrct_UsersWSmokeObsv;
    private Double eyesAndEarsPrct_UsersWSmokeObsv;
    private Double upperRespiratoryPrct_UsersWSmokeObsv;
    private Double respiratoryPrct_UsersWSmokeObsv;
    private Double otherPrct_UsersWSmokeObsv;
    private Double cardiovascularPrct_UsersReporting;
    private Double eyesAndEarsPrct_UsersReporting;
    private Double upperRespiratoryPrct_UsersReporting;
    private Double respiratoryPrct_UsersReporting;
    private Double otherPrct_UsersReporting;


    /**
     * Each getter returns the stored reference unchanged, null included. Callers comparing two
     * values should use equals, since == on boxed Integer or Double compares identity rather than
     * value.
     */
    public Double getCardiovascularPrct_UsersReporting() {
        return cardiovascularPrct_UsersReporting;
    }

    public Double getEyesAndEarsPrct_UsersReporting() {
        return eyesAndEarsPrct_UsersReporting;
    }

    public Double getUpperRespiratoryPrct_UsersReporting() {
        return upperRespiratoryPrct_UsersReporting;
    }

    public Double getRespiratoryPrct_UsersReporting() {
        return respiratoryPrct_UsersReporting;
    }

    public Double getOtherPrct_UsersReporting() {
        return otherPrct_UsersReporting;
    }

    public Integer getAllUserCount() {
        return allUserCount;
    }

    public Integer getActiveUserCount() {
        return activeUserCount;
    }

    public Integer getReportingUserCount() {
        return reportingUserCount;
    }

    public Integer getSmokeObsvUserCount() {
        return smokeObsvUserCount;
    }

    public Double getCardiovasularPrct_ActiveUsers() {
        return cardiovasularPrct_ActiveUsers;
    }

    public Double getEyesAndEarsPrct_ActiveUsers() {
        return eyesAndEarsPrct_ActiveUsers;
    }

    public Double getUpperRespiratoryPrct_ActiveUsers() {
        return upperRespiratoryPrct_ActiveUsers;
    }

    public Double getRespiratoryPrct_ActiveUsers() {
        return respiratoryPrct_ActiveUsers;
    }

    public Double getOtherPrct_ActiveUsers() {
        return otherPrct_ActiveUsers;
    }

    public Double getCardiovasularPrct_UsersWSmokeObsv() {
        return cardiovasularPrct_UsersWSmokeObsv;
    }

    public Double getEyesAndEarsPrct_UsersWSmokeObsv() {
        return eyesAndEarsPrct_UsersWSmokeObsv;
    }

    public Double getUpperRespiratoryPrct_UsersWSmokeObsv() {
        return upperRespiratoryPrct_UsersWSmokeObsv;
    }

    public Double getRespiratoryPrct_UsersWSmokeObsv() {
        return respiratoryPrct_UsersWSmokeObsv;
    }

    public Double getOtherPrct_UsersWSmokeObsv() {
        return otherPrct_UsersWSmokeObsv;
    }


    /**
     * Private, so build() is the only path to an instance. It reads the Builder's fields directly
     * and copies all nineteen values at that moment, so a later setter call on the same Builder
     * does not reach this object.
     */
    private SystemStats(Builder builder) {
        this.allUserCount = builder.allUserCount;
        this.activeUserCount = builder.activeUserCount;
        this.reportingUserCount = builder.reportingUserCount;
        this.smokeObsvUserCount = builder.smokeObsvUserCount;
        this.cardiovasularPrct_ActiveUsers = builder.cardiovasularPrct_ActiveUsers;
        this.eyesAndEarsPrct_ActiveUsers = builder.eyesAndEarsPrct_ActiveUsers;
        this.upperRespiratoryPrct_ActiveUsers = builder.upperRespiratoryPrct_ActiveUsers;
        this.respiratoryPrct_ActiveUsers = builder.respiratoryPrct_ActiveUsers;
        this.otherPrct_ActiveUsers = builder.otherPrct_ActiveUsers;
        this.cardiovasularPrct_UsersWSmokeObsv = builder.cardiovasularPrct_UsersWSmokeObsv;
        this.eyesAndEarsPrct_UsersWSmokeObsv = builder.eyesAndEarsPrct_UsersWSmokeObsv;
        this.upperRespiratoryPrct_UsersWSmokeObsv = builder.upperRespiratoryPrct_UsersWSmokeObsv;
        this.respiratoryPrct_UsersWSmokeObsv = builder.respiratoryPrct_UsersWSmokeObsv;
        this.otherPrct_UsersWSmokeObsv = builder.otherPrct_UsersWSmokeObsv;
        this.cardiovascularPrct_UsersReporting = builder.cardiovascularPrct_UsersReporting;
        this.eyesAndEarsPrct_UsersReporting = builder.eyesAndEarsPrct_UsersReporting;
        this.upperRespiratoryPrct_UsersReporting = builder.upperRespiratoryPrct_UsersReporting;
        this.respiratoryPrct_UsersReporting = builder.respiratoryPrct_UsersReporting;
        this.otherPrct_UsersReporting = builder.otherPrct_UsersReporting;

    }


    /**
     * Returns a Builder with every field null. Nothing requires any setter to be called before
     * build().
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Starts a Builder pre-filled from copy, for example
     * newBuilder(stats).setActiveUserCount(5).build(), which yields a new object holding the other
     * eighteen values of stats. Passing null throws NullPointerException as soon as the Builder
     * constructor reads copy.allUserCount.
     */
    public static Builder newBuilder(SystemStats copy) {
        return new Builder(copy);
    }

    /**
     * A mutable holder for the same nineteen values. Its fields have no access modifier, so code
     * in the same package can read or write them without the setters. No synchronization is used,
     * so filling one Builder from several threads gives no ordering guarantee.
     */
    public static final class Builder {
        Integer allUserCount;
        Integer activeUserCount;
        Integer reportingUserCount;
        Integer smokeObsvUserCount;
        Double cardiovasularPrct_ActiveUsers;
        Double eyesAndEarsPrct_ActiveUsers;
        Double upperRespiratoryPrct_ActiveUsers;
        Double respiratoryPrct_ActiveUsers;
        Double otherPrct_ActiveUsers;
        Double cardiovasularPrct_UsersWSmokeObsv;
        Double eyesAndEarsPrct_UsersWSmokeObsv;
        Double upperRespiratoryPrct_UsersWSmokeObsv;
        Double respiratoryPrct_UsersWSmokeObsv;
        Double otherPrct_UsersWSmokeObsv;
        Double cardiovascularPrct_UsersReporting;
        Double eyesAndEarsPrct_UsersReporting;
        Double upperRespiratoryPrct_UsersReporting;
        Double respiratoryPrct_UsersReporting;
        Double otherPrct_UsersReporting;

        /**
         * Private, so Builders come only from the two newBuilder methods.
         */
        private Builder() {
        }

        /**
         * Copies each field of copy by reference. That is enough because Integer and Double cannot
         * be changed, so this Builder and copy never affect each other.
         */
        private Builder(SystemStats copy) {

            this.allUserCount = copy.allUserCount;
            this.activeUserCount = copy.activeUserCount;
            this.reportingUserCount = copy.reportingUserCount;
            this.smokeObsvUserCount = copy.smokeObsvUserCount;
            this.cardiovasularPrct_ActiveUsers = copy.cardiovasularPrct_ActiveUsers;
            this.eyesAndEarsPrct_ActiveUsers = copy.eyesAndEarsPrct_ActiveUsers;
            this.upperRespiratoryPrct_ActiveUsers = copy.upperRespiratoryPrct_ActiveUsers;
            this.respiratoryPrct_ActiveUsers = copy.respiratoryPrct_ActiveUsers;
            this.otherPrct_ActiveUsers = copy.otherPrct_ActiveUsers;
            this.cardiovasularPrct_UsersWSmokeObsv = copy.cardiovasularPrct_UsersWSmokeObsv;
            this.eyesAndEarsPrct_UsersWSmokeObsv = copy.eyesAndEarsPrct_UsersWSmokeObsv;
            this.upperRespiratoryPrct_UsersWSmokeObsv = copy.upperRespiratoryPrct_UsersWSmokeObsv;
            this.respiratoryPrct_UsersWSmokeObsv = copy.respiratoryPrct_UsersWSmokeObsv;
            this.otherPrct_UsersWSmokeObsv = copy.otherPrct_UsersWSmokeObsv;
            this.cardiovascularPrct_UsersReporting = copy.cardiovascularPrct_UsersReporting;
            this.eyesAndEarsPrct_UsersReporting = copy.eyesAndEarsPrct_UsersReporting;
            this.upperRespiratoryPrct_UsersReporting = copy.upperRespiratoryPrct_UsersReporting;
            this.respiratoryPrct_UsersReporting = copy.respiratoryPrct_UsersReporting;
            this.otherPrct_UsersReporting = copy.otherPrct_UsersReporting;
        }

        /**
         * Each setter stores its argument, null included, and returns this so calls chain. Calling
         * the same setter twice keeps the last value.
         */
        public Builder setAllUserCount(Integer allUserCount) {
            this.allUserCount = allUserCount;
            return this;
        }

        public Builder setActiveUserCount(Integer activeUserCount) {
            this.activeUserCount = activeUserCount;
            return this;
        }

        public Builder setReportingUserCount(Integer reportingUserCount) {
            this.reportingUserCount = reportingUserCount;
            return this;
        }

        public Builder setSmokeObsvUserCount(Integer smokeObsvUserCount) {
            this.smokeObsvUserCount = smokeObsvUserCount;
            return this;
        }

        /**
         * The percentage-style setters take Double. An int literal such as 40 does not compile
         * against a Double parameter, so callers pass 40.0 or Double.valueOf(40).
         */
        public Builder setCardiovasularPrct_ActiveUsers(Double cardiovasularPrct_ActiveUsers) {
            this.cardiovasularPrct_ActiveUsers = cardiovasularPrct_ActiveUsers;
            return this;
        }

        public Builder setEyesAndEarsPrct_ActiveUsers(Double eyesAndEarsPrct_ActiveUsers) {
            this.eyesAndEarsPrct_ActiveUsers = eyesAndEarsPrct_ActiveUsers;
            return this;
        }

        public Builder setUpperRespiratoryPrct_ActiveUsers(Double upperRespiratoryPrct_ActiveUsers) {
            this.upperRespiratoryPrct_ActiveUsers = upperRespiratoryPrct_ActiveUsers;
            return this;
        }

        public Builder setRespiratoryPrct_ActiveUsers(Double respiratoryPrct_ActiveUsers) {
            this.respiratoryPrct_ActiveUsers = respiratoryPrct_ActiveUsers;
            return this;
        }

        public Builder setOtherPrct_ActiveUsers(Double otherPrct_ActiveUsers) {
            this.otherPrct_ActiveUsers = otherPrct_ActiveUsers;
            return this;
        }

        public Builder setCardiovasularPrct_UsersWSmokeObsv(Double cardiovasularPrct_UsersWSmokeObsv) {
            this.cardiovasularPrct_UsersWSmokeObsv = cardiovasularPrct_UsersWSmokeObsv;
            return this;
        }

        public Builder setEyesAndEarsPrct_UsersWSmokeObsv(Double eyesAndEarsPrct_UsersWSmokeObsv) {
            this.eyesAndEarsPrct_UsersWSmokeObsv = eyesAndEarsPrct_UsersWSmokeObsv;
            return this;
        }

        public Builder setUpperRespiratoryPrct_UsersWSmokeObsv(Double upperRespiratoryPrct_UsersWSmokeObsv) {
            this.upperRespiratoryPrct_UsersWSmokeObsv = upperRespiratoryPrct_UsersWSmokeObsv;
            return this;
        }

        public Builder setRespiratoryPrct_UsersWSmokeObsv(Double respiratoryPrct_UsersWSmokeObsv) {
            this.respiratoryPrct_UsersWSmokeObsv = respiratoryPrct_UsersWSmokeObsv;
            return this;
        }

        public Builder setOtherPrct_UsersWSmokeObsv(Double otherPrct_UsersWSmokeObsv) {
            this.otherPrct_UsersWSmokeObsv = otherPrct_UsersWSmokeObsv;
            return this;
        }

        /**
         * This group follows the same pattern as the others. Nothing requires the three groups to
         * be filled together, so a built object may have one group set and the others null.
         */
        public Builder setCardiovascularPrct_UsersReporting(Double cardiovascularPrct_UsersReporting) {
            this.cardiovascularPrct_UsersReporting = cardiovascularPrct_UsersReporting;
            return this;
        }

        public Builder setEyesAndEarsPrct_UsersReporting(Double eyesAndEarsPrct_UsersReporting) {
            this.eyesAndEarsPrct_UsersReporting = eyesAndEarsPrct_UsersReporting;
            return this;
        }

        public Builder setUpperRespiratoryPrct_UsersReporting(Double upperRespiratoryPrct_UsersReporting) {
            this.upperRespiratoryPrct_UsersReporting = upperRespiratoryPrct_UsersReporting;
            return this;
        }

        public Builder setRespiratoryPrct_UsersReporting(Double respiratoryPrct_UsersReporting) {
            this.respiratoryPrct_UsersReporting = respiratoryPrct_UsersReporting;
            return this;
        }

        public Builder setOtherPrct_UsersReporting(Double otherPrct_UsersReporting) {
            this.otherPrct_UsersReporting = otherPrct_UsersReporting;
            return this;
        }

        /**
         * Each call creates a fresh SystemStats from the Builder's current values, so one Builder
         * can serve several times. For example, build(), then setAllUserCount(20), then build()
         * again gives two objects that differ only in allUserCount.
         */
        public SystemStats build() {
            return new SystemStats(this);
        }
    }
}
