/*
 * Wraps a list of date strings, built through a Builder and given back either as the list or as
 * one space-separated string from listOrNull.
 */
package com.belronia.smokesense.model;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

public class UserSurveyDate {

    private List<String> dates = new ArrayList<>();

    private UserSurveyDate(Builder builder) {
        // Keeps the Builder's list by reference, so later addDate calls change this instance too.
        this.dates = builder.dates;
    }

    public List<String> getDates() {
        return dates;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
    }

    public static Builder newBuilder(UserSurveyDate build) {
        return new Builder(build);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The dates "a" and "b" give "a b". An empty list gives "", which returns null.
     */
    public String listOrNull() {
        String result = Joiner.on(" ").join(dates);
        return result.length() > 0 ? result : null;
    }

    public static final class Builder {
        List<String> dates = new ArrayList<>();

        private Builder() {}

        private Builder(UserSurveyDate build) {
            this.dates = build.dates;
        }

        public Builder setDate(List<String> dates) {
            this.dates = dates;
            return this;
        }

        public Builder addDate(String date) {
            this.dates.add(date);
            return this;
        }

        public UserSurveyDate build() {
            return new UserSurveyDate(this);
        }
    }
}
