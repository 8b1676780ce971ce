/*
 * Describes one badge entry: an int badgeID, a badge string, the int weekID it falls in, a
 * start/end DateTime pair and a hasBadge flag. An instance is created only through the nested
 * Builder, whose chained setters fill fields that build() then copies. The built object stays
 * mutable through its own setters. newBuilder(existing) seeds a builder from a badge's current
 * values, so a variant can be made without changing the original.
 */
package com.belronia.smokesense.model;

import org.joda.time.DateTime;

public class UserBadge {

    private int badgeID;
    private String badge;
    private int weekID;
    private DateTime startDate;
    private DateTime endDate;
    /**
     * Defaults to false when the builder never sets it, just as badgeID and weekID default to 0
     * and the string and dates default to null.
     */
    private boolean hasBadge;

    private UserBadge(Builder builder) {
        this.badgeID = builder.badgeID;
        this.badge = builder.badge;
        this.weekID = builder.weekID;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.hasBadge = builder.hasBadge;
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

    /**
     * A boolean accessor with the is prefix, so bean conventions read it as the property hasBadge.
     */
    public boolean isHasBadge() {
        return hasBadge;
    }

    public void setHasBadge(boolean hasBadge) {
        this.hasBadge = hasBadge;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(UserBadge userBadge) {
        return new Builder(userBadge);
    }

    public static final class Builder {
        int badgeID;
        String badge;
        int weekID;
        DateTime startDate;
        DateTime endDate;
        boolean hasBadge;

        private Builder() {}

        private Builder(UserBadge userBadge) {
            this.badgeID = userBadge.badgeID;
            this.badge = userBadge.badge;
            this.weekID = userBadge.weekID;
            this.startDate = userBadge.startDate;
            this.endDate = userBadge.endDate;
            this.hasBadge = userBadge.hasBadge;
        }

        public Builder setBadgeID(int badgeID) {
            this.badgeID = badgeID;
            return this;
        }

        public Builder setBadge(String badge) {
            this.badge = badge;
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

        public Builder setHasBadge(boolean hasBadge) {
            this.hasBadge = hasBadge;
            return this;
        }

        /**
         * Each call returns a new UserBadge from the builder's current fields, so one builder can
         * produce several badges that differ only in what was set between calls.
         */
        public UserBadge build() {
            return new UserBadge(this);
        }
    }
}
