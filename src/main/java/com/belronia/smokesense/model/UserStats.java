/*
 * Holds nine nullable Double figures, and instances are created only through the nested Builder
 * because the constructor is private. Callers get a Builder from newBuilder(), chain its setters
 * in any order, and call build(), which copies every Builder field into a new UserStats.
 * newBuilder(UserStats) starts a Builder pre-filled from an existing instance, so one value can be
 * changed without retyping the rest. The built object stays mutable through its own setters, and
 * nothing links it to the Builder after build().
 */
package com.belronia.smokesense.model;

public class UserStats {

    /**
     * Each field is a boxed Double, so a value never set through the Builder or a setter stays
     * null, and callers unboxing it into a double get a NullPointerException.
     */
    private Double PctExperience;
    private Double PctExpert;
    private Double PctFewHrsBrief;
    private Double PctFewHrsLasting;
    private Double PctFewWksBrief;
    private Double PctFewWksLasting;
    private Double PctFemale;
    private Double PctMale;
    private Double PctNonBinary;

    /**
     * Reads the Builder's package-private fields directly. Later changes to the Builder do not
     * reach this instance, since Double values are immutable.
     */
    private UserStats(Builder builder) {
        this.PctExperience = builder.PctExperience;
        this.PctExpert = builder.PctExpert;
        this.PctFewHrsBrief = builder.PctFewHrsBrief;
        this.PctFewHrsLasting = builder.PctFewHrsLasting;
        this.PctFewWksBrief = builder.PctFewWksBrief;
        this.PctFewWksLasting = builder.PctFewWksLasting;
        this.PctFemale = builder.PctFemale;
        this.PctMale = builder.PctMale;
        this.PctNonBinary = builder.PctNonBinary;
    }

    public Double getPctExperience() {
        return PctExperience;
    }

    public void setPctExperience(Double pctExperience) {
        PctExperience = pctExperience;
    }

    public Double getPctExpert() {
        return PctExpert;
    }

    public void setPctExpert(Double pctExpert) {
        PctExpert = pctExpert;
    }

    public Double getPctFewHrsBrief() {
        return PctFewHrsBrief;
    }

    public void setPctFewHrsBrief(Double pctFewHrsBrief) {
        PctFewHrsBrief = pctFewHrsBrief;
    }

    public Double getPctFewHrsLasting() {
        return PctFewHrsLasting;
    }

    public void setPctFewHrsLasting(Double pctFewHrsLasting) {
        PctFewHrsLasting = pctFewHrsLasting;
    }

    public Double getPctFewWksBrief() {
        return PctFewWksBrief;
    }

    public void setPctFewWksBrief(Double pctFewWksBrief) {
        PctFewWksBrief = pctFewWksBrief;
    }

    public Double getPctFewWksLasting() {
        return PctFewWksLasting;
    }

    public void setPctFewWksLasting(Double pctFewWksLasting) {
        PctFewWksLasting = pctFewWksLasting;
    }

    public Double getPctFemale() {
        return PctFemale;
    }

    public void setPctFemale(Double pctFemale) {
        PctFemale = pctFemale;
    }

    public Double getPctMale() {
        return PctMale;
    }

    public void setPctMale(Double pctMale) {
        PctMale = pctMale;
    }

    public Double getPctNonBinary() {
        return PctNonBinary;
    }

    public void setPctNonBinary(Double pctNonBinary) {
        PctNonBinary = pctNonBinary;
    }

    /**
     * Every field starts as null, so build() on an untouched Builder gives a UserStats whose
     * getters all return null.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies all nine values, so setting one field on the returned Builder and building gives a
     * new object that differs only in that field, while the source keeps its values.
     */
    public static Builder newBuilder(UserStats userStats) {
        return new Builder(userStats);
    }

    /**
     * Every setter returns the same Builder, which lets calls be chained, for example
     * newBuilder().setPctMale(40.0).setPctFemale(55.0).build(), leaving the other seven fields
     * null.
     */
    public static final class Builder {
        Double PctExperience;
        Double PctExpert;
        Double PctFewHrsBrief;
        Double PctFewHrsLasting;
        Double PctFewWksBrief;
        Double PctFewWksLasting;
        Double PctFemale;
        Double PctMale;
        Double PctNonBinary;

        private Builder() {
        }

        /**
         * The source must not be null, or reading its fields throws a NullPointerException.
         */
        private Builder(UserStats build) {
            this.PctExperience = build.PctExperience;
            this.PctExpert = build.PctExpert;
            this.PctFewHrsBrief = build.PctFewHrsBrief;
            this.PctFewHrsLasting = build.PctFewHrsLasting;
            this.PctFewWksBrief = build.PctFewWksBrief;
            this.PctFewWksLasting = build.PctFewWksLasting;
            this.PctFemale = build.PctFemale;
            this.PctMale = build.PctMale;
            this.PctNonBinary = build.PctNonBinary;
        }

        public Builder setPctExperience(Double PctExperience) {
            this.PctExperience = PctExperience;
            return this;
        }

        public Builder setPctExpert(Double PctExpert) {
            this.PctExpert = PctExpert;
            return this;
        }

        public Builder setPctFewHrsBrief(Double PctFewHrsBrief) {
            this.PctFewHrsBrief = PctFewHrsBrief;
            return this;
        }

        public Builder setPctFewHrsLasting(Double PctFewHrsLasting) {
            this.PctFewHrsLasting = PctFewHrsLasting;
            return this;
        }

        public Builder setPctFewWksBrief(Double PctFewWksBrief) {
            this.PctFewWksBrief = PctFewWksBrief;
            return this;
        }

        public Builder setPctFewWksLasting(Double PctFewWksLasting) {
            this.PctFewWksLasting = PctFewWksLasting;
            return this;
        }

        public Builder setPctFemale(Double PctFemale) {
            this.PctFemale = PctFemale;
            return this;
        }

        public Builder setPctMale(Double PctMale) {
            this.PctMale = PctMale;
            return this;
        }

        public Builder setPctNonBinary(Double PctNonBinary) {
            this.PctNonBinary = PctNonBinary;
            return this;
        }

        /**
         * Each call makes a new UserStats, so one Builder can produce several instances, each
         * holding the values set at the time of that call.
         */
        public UserStats build() {
            return new UserStats(this);
        }

    }
}
