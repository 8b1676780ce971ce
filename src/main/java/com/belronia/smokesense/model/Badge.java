/*
 * Describes a badge with its name, description, survey type, week, display order, image, color,
 * display limit and enabled flag. Instances come only from the nested Builder, which starts empty
 * with newBuilder() or is seeded from an existing badge with newBuilder(badge) to derive a changed
 * copy. After build, the object still has setters for most fields.
 */
package com.belronia.smokesense.model;

public class Badge {
    /**
     * int fields default to 0 when the builder never sets them, while the Integer and Boolean
     * fields default to null.
     */
    private int badgeID;
    private String badge;
    private String description;
    private int surveyTypeID;
    private String surveyType;
    private int weekID;
    private Integer sequence;
    private String imageName;
    private String badgeColor;
    private Integer maxShown;
    private Boolean enabled;

    /**
     * Private, so build() is the only way in; it copies each of the eleven builder fields as is,
     * and the builder stays usable for later builds.
     */
    private Badge(final Builder builder) {
        this.badgeID = builder.badgeID;
        this.badge = builder.badge;
        this.description = builder.description;
        this.surveyTypeID = builder.surveyTypeID;
        this.surveyType = builder.surveyType;
        this.weekID = builder.weekID;
        this.sequence = builder.sequence;
        this.imageName = builder.imageName;
        this.badgeColor = builder.badgeColor;
        this.maxShown = builder.maxShown;
        this.enabled = builder.enabled;
    }

    public int getBadgeID() {
        return badgeID;
    }

    public void setBadgeID(int badgeID) {
        this.badgeID = badgeID;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSurveyTypeID() {
        return surveyTypeID;
    }

    public void setSurveyTypeID(int surveyTypeID) {
        this.surveyTypeID = surveyTypeID;
    }

    public String getSurveyType() {
        return surveyType;
    }

    public void setSurveyType(String surveyType) {
        this.surveyType = surveyType;
    }

    public int getWeekID() {
        return weekID;
    }

    public void setWeekID(int weekID) {
        this.weekID = weekID;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getBadgeColor() {
        return badgeColor;
    }

    public void setBadgeColor(String badgeColor) {
        this.badgeColor = badgeColor;
    }

    /**
     * Can be null; the badge itself has no setter for this field, so it changes only by building a
     * new badge.
     */
    public Integer getMaxShown() {
        return maxShown;
    }

    /**
     * Null rather than false when the builder never set it, so unboxing to boolean without a check
     * throws NullPointerException; like maxShown, it has no setter on the badge.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies every field of the given badge into a fresh builder; changing that builder leaves the
     * original badge untouched, because build creates a new object.
     */
    public static Builder newBuilder(final Badge badge) {
        return new Builder(badge);
    }


    /**
     * Fields are package-private, so code in this package can read them directly; each setter
     * returns the builder for chaining, e.g. newBuilder().setBadgeID(3).setEnabled(true).build()
     * leaves badge null and weekID 0.
     */
    public static final class Builder {
        int badgeID;
        String badge;
        String description;
        int surveyTypeID;
        String surveyType;
        int weekID;
        Integer sequence;
        String imageName;
        String badgeColor;
        Integer maxShown;
        Boolean enabled;
        private Builder() {
        }

        /**
         * Reads the badge's private fields directly, which a nested class may do; a null badge
         * argument throws NullPointerException on the first read.
         */
        private Builder(final Badge badge) {
            this.badgeID = badge.badgeID;
            this.badge = badge.badge;
            this.description = badge.description;
            this.surveyTypeID = badge.surveyTypeID;
            this.surveyType = badge.surveyType;
            this.weekID = badge.weekID;
            this.sequence = badge.sequence;
            this.imageName = badge.imageName;
            this.badgeColor = badge.badgeColor;
            this.maxShown = badge.maxShown;
            this.enabled = badge.enabled;
        }

        public Builder setBadgeID(int badgeID) {
            this.badgeID = badgeID;
            return this;
        }

        public Builder setBadge(String badge) {
            this.badge = badge;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setSurveyTypeID(int surveyTypeID) {
            this.surveyTypeID = surveyTypeID;
            return this;
        }

        public Builder setSurveyType(String surveyType) {
            this.surveyType = surveyType;
            return this;
        }

        public Builder setWeekID(int weekID) {
            this.weekID = weekID;
            return this;
        }

        public Builder setSequence(Integer sequence) {
            this.sequence = sequence;
            return this;
        }

        public Builder setImageName(String imageName) {
            this.imageName = imageName;
            return this;
        }

        public Builder setBadgeColor(String badgeColor) {
            this.badgeColor = badgeColor;
            return this;
        }

        public Builder setMaxShown(Integer maxShown) {
            this.maxShown = maxShown;
            return this;
        }

        public Builder setEnabled(Boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Each call returns a new Badge from the builder's current values, so one builder can
         * produce several badges that differ only in what was set between calls.
         */
        public Badge build() {
            return new Badge(this);
        }
    }
}
