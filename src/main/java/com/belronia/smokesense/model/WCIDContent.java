/*
 * Immutable record with the same six fields as AboutContent: an ID, a type, body text, a link
 * label and link target, and a sequence number. It is built only through the nested Builder. Its
 * chained setters collect values, and build snapshots them into a new instance that has getters
 * but no setters.
 */
package com.belronia.smokesense.model;

public class WCIDContent {
    private int contentID;
    private String type;
    private String text;
    private String linkText;
    private String linkURL;
    private int sequence;

    /**
     * Takes each value straight from the builder; fields that were never set arrive as 0 or null.
     */
    private WCIDContent(Builder builder) {
        this.contentID = builder.contentID;
        this.type = builder.type;
        this.text = builder.text;
        this.linkText = builder.linkText;
        this.linkURL = builder.linkURL;
        this.sequence = builder.sequence;
    }

    public int getContentID() {
        return contentID;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getLinkURL() {
        return linkURL;
    }

    public int getSequence() {
        return sequence;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        int contentID;
        String type;
        String text;
        String linkText;
        String linkURL;
        int sequence;

        /**
         * Private constructor; newBuilder is the only way to get a builder.
         */
        private Builder() {
        }

        public Builder setContentID(int contentID) {
            this.contentID = contentID;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setLinkText(String linkText) {
            this.linkText = linkText;
            return this;
        }

        public Builder setLinkURL(String linkURL) {
            this.linkURL = linkURL;
            return this;
        }

        public Builder setSequence(int sequence) {
            this.sequence = sequence;
            return this;
        }

        /**
         * Each call creates a fresh object from the builder's current values, so one builder can
         * produce several instances.
         */
        public WCIDContent build() {
            return new WCIDContent(this);
        }
    }
}
