/*
 * Carries four Integer counts for a user, named Dense, Moder, Light and No smoke, as a value with
 * getters only. A nested Builder collects the counts through chained setters, and build() copies
 * them into a new instance. newBuilder(existing) starts a builder from an instance's current
 * counts, so one count can be changed and the result rebuilt. Counts left unset are null, and no
 * sign or range check is made.
 */
package com.belronia.smokesense.model;

public class SystemStatsSmokeStatsUser {

    private Integer UserDenseSmokeCnt;
    private Integer UserModerSmokeCnt;
    private Integer UserLightSmokeCnt;
    private Integer UserNoSmokeCnt;

    public Integer getUserDenseSmokeCnt() {
        return UserDenseSmokeCnt;
    }

    public Integer getUserModerSmokeCnt() {
        return UserModerSmokeCnt;
    }

    public Integer getUserLightSmokeCnt() {
        return UserLightSmokeCnt;
    }

    public Integer getUserNoSmokeCnt() {
        return UserNoSmokeCnt;
    }

    /**
     * Copies the four counts out of the builder once, so the builder can be reused or changed
     * after build() without touching earlier results.
     */
    private SystemStatsSmokeStatsUser(Builder builder) {
        UserDenseSmokeCnt = builder.UserDenseSmokeCnt;
        UserModerSmokeCnt = builder.UserModerSmokeCnt;
        UserLightSmokeCnt = builder.UserLightSmokeCnt;
        UserNoSmokeCnt = builder.UserNoSmokeCnt;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(SystemStatsSmokeStatsUser systemStatsSmokeStatsUser) {
        return new Builder(systemStatsSmokeStatsUser);
    }

    /**
     * Builder fields are package-private, so other classes in this package can set them directly
     * without going through the chained setters.
     */
    public static final class Builder {
        Integer UserDenseSmokeCnt;
        Integer UserModerSmokeCnt;
        Integer UserLightSmokeCnt;
        Integer UserNoSmokeCnt;

        private Builder() {
        }

        private Builder(SystemStatsSmokeStatsUser systemStatsSmokeStatsUser) {
            this.UserDenseSmokeCnt = systemStatsSmokeStatsUser.UserDenseSmokeCnt;
            this.UserModerSmokeCnt = systemStatsSmokeStatsUser.UserModerSmokeCnt;
            this.UserLightSmokeCnt = systemStatsSmokeStatsUser.UserLightSmokeCnt;
            this.UserNoSmokeCnt = systemStatsSmokeStatsUser.UserNoSmokeCnt;
        }

        public Builder setUserDenseSmokeCnt(Integer userDenseSmokeCnt) {
            this.UserDenseSmokeCnt = userDenseSmokeCnt;
            return this;
        }

        public Builder setUserModerSmokeCnt(Integer userModerSmokeCnt) {
            this.UserModerSmokeCnt = userModerSmokeCnt;
            return this;
        }

        public Builder setUserLightSmokeCnt(Integer userLightSmokeCnt) {
            this.UserLightSmokeCnt = userLightSmokeCnt;
            return this;
        }

        public Builder setUserNoSmokeCnt(Integer userNoSmokeCnt) {
            this.UserNoSmokeCnt = userNoSmokeCnt;
            return this;
        }

        public SystemStatsSmokeStatsUser build() {
            return new SystemStatsSmokeStatsUser(this);
        }
    }

}
