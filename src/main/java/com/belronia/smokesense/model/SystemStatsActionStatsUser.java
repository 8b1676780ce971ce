/*
 * Holds six Integer counts in a getter-only object built through a nested Builder. They mirror the
 * six Total counts of SystemStatsActionStats, carrying a User prefix and no week or date fields.
 * Values pass from chained setters into the private constructor on build(), and newBuilder(copy)
 * starts from an existing instance's values. No count is validated or defaulted, so unset ones
 * stay null.
 */
package com.belronia.smokesense.model;

/**
 * Only the constructor assigns the fields. No code links these counts to the totals in
 * SystemStatsActionStats, so the two may disagree.
 */
public class SystemStatsActionStatsUser {
    private Integer UserProtectiveGearCnt;
    private Integer UserReduceOutdoorCnt;
    private Integer UserReduceIndoorCnt;
    private Integer UserInfoSeekCnt;
    private Integer UserOther;
    private Integer UserNone;

    public Integer getUserProtectiveGearCnt() {
        return UserProtectiveGearCnt;
    }

    public Integer getUserReduceOutdoorCnt() {
        return UserReduceOutdoorCnt;
    }

    public Integer getUserReduceIndoorCnt() {
        return UserReduceIndoorCnt;
    }

    public Integer getUserInfoSeekCnt() {
        return UserInfoSeekCnt;
    }

    public Integer getUserOther() {
        return UserOther;
    }

    public Integer getUserNone() {
        return UserNone;
    }

    private SystemStatsActionStatsUser(Builder builder) {
        this.UserProtectiveGearCnt = builder.UserProtectiveGearCnt;
        this.UserReduceOutdoorCnt = builder.UserReduceOutdoorCnt;
        this.UserReduceIndoorCnt = builder.UserReduceIndoorCnt;
        this.UserInfoSeekCnt = builder.UserInfoSeekCnt;
        this.UserOther = builder.UserOther;
        this.UserNone = builder.UserNone;
    }

    public static Builder newBuilder(){
        return new Builder();
    }

    /**
     * newBuilder(null) fails with NullPointerException inside the copying Builder constructor.
     */
    public static Builder newBuilder(SystemStatsActionStatsUser copy){
        return new Builder(copy);
    }

    public static final class Builder{
        Integer UserProtectiveGearCnt;
        Integer UserReduceOutdoorCnt;
        Integer UserReduceIndoorCnt;
        Integer UserInfoSeekCnt;
        Integer UserOther;
        Integer UserNone;


        private Builder() {
        }

        /**
         * Copies all six references. Integer cannot be changed, so this Builder and copy stay
         * independent.
         */
        private Builder (SystemStatsActionStatsUser copy){
            this.UserProtectiveGearCnt = copy.UserProtectiveGearCnt;
            this.UserReduceOutdoorCnt = copy.UserReduceOutdoorCnt;
            this.UserReduceIndoorCnt = copy.UserReduceIndoorCnt;
            this.UserInfoSeekCnt = copy.UserInfoSeekCnt;
            this.UserOther = copy.UserOther;
            this.UserNone = copy.UserNone;
        }

        /**
         * Setters accept null and return this. For example, newBuilder().setUserNone(0).build()
         * leaves the other five getters returning null.
         */
        public Builder setUserProtectiveGearCnt(Integer userProtectiveGearCnt) {
            UserProtectiveGearCnt = userProtectiveGearCnt;
            return this;
        }

        public Builder setUserReduceOutdoorCnt(Integer userReduceOutdoorCnt) {
            UserReduceOutdoorCnt = userReduceOutdoorCnt;
            return this;
        }

        public Builder setUserReduceIndoorCnt(Integer userReduceIndoorCnt) {
            UserReduceIndoorCnt = userReduceIndoorCnt;
            return this;
        }

        public Builder setUserInfoSeekCnt(Integer userInfoSeekCnt) {
            UserInfoSeekCnt = userInfoSeekCnt;
            return this;
        }

        public Builder setUserOther(Integer userOther) {
            UserOther = userOther;
            return this;
        }

        public Builder setUserNone(Integer userNone) {
            UserNone = userNone;
            return this;
        }

        /**
         * Creates a new object from the Builder's current values on every call.
         */
        public SystemStatsActionStatsUser build(){
            return new SystemStatsActionStatsUser(this);
        }
    }

}
