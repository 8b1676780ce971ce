/*
 * Pairs an int value with a badge name, created through a Builder that starts either empty or from
 * an existing instance.
 */
package com.belronia.smokesense.model;

public class BadgeReceived {
    /**
     * Defaults to 0, and badge to null, when the builder never sets them.
     */
    private int badgeReceived;
    private String badge;

    private BadgeReceived(final Builder builder) {
        this.badgeReceived = builder.badgeReceived;
        this.badge = builder.badge;
    }


    public int getBadgeReceived() {
        return badgeReceived;
    }

    public void setBadgeReceived(int badgeReceived) {
        this.badgeReceived = badgeReceived;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Seeds a builder with both fields of the given instance, so a changed copy can be built
     * without touching the original; a null argument throws NullPointerException.
     */
    public static Builder newBuilder(final BadgeReceived badgeReceived) {
        return new Builder(badgeReceived);
    }

    public static final class Builder {
        int badgeReceived;
        String badge;

        private Builder() {
        }

        private Builder(final BadgeReceived badgeReceived) {
            this.badgeReceived = badgeReceived.badgeReceived;
            this.badge = badgeReceived.badge;
        }

        public Builder setBadgeReceived(int badgeReceived) {
            this.badgeReceived = badgeReceived;
            return this;
        }

        public Builder setBadge(String badge) {
            this.badge = badge;
            return this;
        }

        /**
         * Returns a new object on each call, built from the builder's current values.
         */
        public BadgeReceived build() {
            return new BadgeReceived(this);
        }
    }
}
