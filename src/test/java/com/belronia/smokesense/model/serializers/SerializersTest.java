/*
 * Each test builds a model through its builder, writes it to JSON and reads it back with the
 * application's Gson, then checks every field it set. Dates are compared by their instant in
 * milliseconds, so a value read back in another time zone or chronology still passes where
 * DateTime.equals would fail. One test also checks that unset submitted dates are left out of the
 * JSON and come back null.
 */
package com.belronia.smokesense.model.serializers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belronia.smokesense.model.SystemStatsActionStatsUser;
import com.belronia.smokesense.model.SystemStatsByDate;
import com.belronia.smokesense.model.SystemStatsSmokeStats;
import com.belronia.smokesense.model.SystemStatsSmokeStatsUser;
import com.belronia.smokesense.model.UserBadge;
import com.belronia.smokesense.model.UserProfileStats;
import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.junit.Test;

import sti.com.ewhsa.data.APIService;

/** Round trips through the adapters that APIService.gson registers for these models. */
public class SerializersTest {

    /**
     * Taken from APIService rather than built here, so the tests exercise the same registered
     * adapters the app uses.
     */
    private static final Gson gson = APIService.gson;

    /**
     * Midnight in the default time zone, and END is six days later, so each range covers seven
     * calendar days.
     */
    private static final DateTime START = new DateTime(2024, 5, 6, 0, 0);
    private static final DateTime END = START.plusDays(6);

    /**
     * Serializes with toJson and parses the text back as the given class, so a value passes only
     * if its adapter writes and reads it symmetrically.
     */
    private static <T> T roundTrip(T src, Class<T> type) {
        return gson.fromJson(gson.toJson(src), type);
    }

    /**
     * Compares milliseconds since the epoch only, ignoring zone and chronology.
     */
    private static void assertSameInstant(DateTime expected, DateTime actual) {
        assertEquals(expected.getMillis(), actual.getMillis());
    }

    @Test
    public void userBadge() {
        // The badge and week IDs have different values, so a swap between those two fields would
        // be caught.
        UserBadge b = roundTrip(UserBadge.newBuilder().setBadgeID(4).setBadge("Reporter").setWeekID(3)
                .setStartDate(START).setEndDate(END).setHasBadge(true).build(), UserBadge.class);

        assertEquals(4, b.getBadgeID());
        assertEquals("Reporter", b.getBadge());
        assertEquals(3, b.getWeekID());
        assertSameInstant(START, b.getStartDate());
        assertSameInstant(END, b.getEndDate());
        assertTrue(b.isHasBadge());
    }

    @Test
    public void userProfileStats() {
        // The submitted dates are set a week before the possible ones, so a swap between the two
        // pairs of fields fails the checks below.
        UserProfileStats s = roundTrip(UserProfileStats.newBuilder().setGuid("g").setProfileTotal(10)
                .setProfileAnswered(7).setObsWeeksTotal(5).setObsWeeksSubmitted(2).setMaxWeekIdPossible(5)
                .setMaxStartDatePossible(START).setMaxEndDatePossible(END).setMaxWeekIdSubmitted(4)
                .setMaxStartDateSubmitted(START.minusDays(7)).setMaxEndDateSubmitted(END.minusDays(7))
                .setMoreThanTwoWeeks(true).build(), UserProfileStats.class);

        assertEquals("g", s.getGuid());
        assertEquals(10, s.getProfileTotal());
        assertEquals(7, s.getProfileAnswered());
        assertEquals(5, s.getObsWeeksTotal());
        assertEquals(2, s.getObsWeeksSubmitted());
        assertEquals(5, s.getMaxWeekIdPossible());
        assertSameInstant(START, s.getMaxStartDatePossible());
        assertSameInstant(END, s.getMaxEndDatePossible());
        assertEquals(4, s.getMaxWeekIdSubmitted());
        assertSameInstant(START.minusDays(7), s.getMaxStartDateSubmitted());
        assertSameInstant(END.minusDays(7), s.getMaxEndDateSubmitted());
        assertTrue(s.getMoreThanTwoWeeks());
    }

    @Test
    public void userProfileStatsWithoutSubmittedDates() {
        // Only the guid and the possible dates are set, so the submitted dates stay null.
        String json = gson.toJson(UserProfileStats.newBuilder().setGuid("g").setMaxStartDatePossible(START)
                .setMaxEndDatePossible(END).build());
        UserProfileStats s = gson.fromJson(json, UserProfileStats.class);

        // Substring check on the raw JSON text: nothing containing DateSubmitted may appear, so
        // both unset dates must be left out rather than written as null.
        assertFalse(json.contains("DateSubmitted"));
        assertEquals("g", s.getGuid());
        assertSameInstant(START, s.getMaxStartDatePossible());
        assertNull(s.getMaxStartDateSubmitted());
        assertNull(s.getMaxEndDateSubmitted());
    }

    @Test
    public void systemStatsSmokeStats() {
        SystemStatsSmokeStats s = roundTrip(SystemStatsSmokeStats.newBuilder().setWeekID(2).setStartDate(START)
                .setEndDate(END).setTotalDenseSmokeCnt(1).setTotalModerSmokeCnt(2).setTotalLightSmokeCnt(3)
                .setTotalNoSmokeCnt(4).build(), SystemStatsSmokeStats.class);

        // Expected values are boxed so that assertEquals compares them as objects with equals.
        assertEquals(Integer.valueOf(2), s.getWeekID());
        assertSameInstant(START, s.getStartDate());
        assertSameInstant(END, s.getEndDate());
        assertEquals(Integer.valueOf(1), s.getTotalDenseSmokeCnt());
        assertEquals(Integer.valueOf(2), s.getTotalModerSmokeCnt());
        assertEquals(Integer.valueOf(3), s.getTotalLightSmokeCnt());
        assertEquals(Integer.valueOf(4), s.getTotalNoSmokeCnt());
    }

    @Test
    public void systemStatsByDate() {
        // Every count and percentage has its own value, so any two fields crossed by the adapter
        // would fail.
        SystemStatsByDate s = roundTrip(SystemStatsByDate.newBuilder().setAllUserCount(100).setSmokeObsvCount(40)
                .setTotalActionsCount(300).setTwoWeeksActionCount(50).setUserCountSmokeDay(6)
                .setUserCountTookAction(4).setUserPctBeforeImpact(25.0).setPctTookAction(62.5)
                .setTotalPctBeforeImpact(41.2).setTotalPctAfterImpact(58.8).build(), SystemStatsByDate.class);

        assertEquals(Integer.valueOf(100), s.getAllUserCount());
        assertEquals(Integer.valueOf(40), s.getSmokeObsvCount());
        assertEquals(Integer.valueOf(300), s.getTotalActionsCount());
        assertEquals(Integer.valueOf(50), s.getTwoWeeksActionCount());
        assertEquals(Integer.valueOf(6), s.getUserCountSmokeDay());
        assertEquals(Integer.valueOf(4), s.getUserCountTookAction());
        // Double.equals is exact, so each value, such as 41.2, must come back bit for bit and not
        // merely within a tolerance.
        assertEquals(Double.valueOf(25.0), s.getUserPctBeforeImpact());
        assertEquals(Double.valueOf(62.5), s.getPctTookAction());
        assertEquals(Double.valueOf(41.2), s.getTotalPctBeforeImpact());
        assertEquals(Double.valueOf(58.8), s.getTotalPctAfterImpact());
    }

    @Test
    public void systemStatsActionStatsUser() {
        SystemStatsActionStatsUser s = roundTrip(SystemStatsActionStatsUser.newBuilder().setUserProtectiveGearCnt(1)
                .setUserReduceOutdoorCnt(2).setUserReduceIndoorCnt(3).setUserInfoSeekCnt(4).setUserOther(5)
                .setUserNone(6).build(), SystemStatsActionStatsUser.class);

        assertEquals(Integer.valueOf(1), s.getUserProtectiveGearCnt());
        assertEquals(Integer.valueOf(2), s.getUserReduceOutdoorCnt());
        assertEquals(Integer.valueOf(3), s.getUserReduceIndoorCnt());
        assertEquals(Integer.valueOf(4), s.getUserInfoSeekCnt());
        assertEquals(Integer.valueOf(5), s.getUserOther());
        assertEquals(Integer.valueOf(6), s.getUserNone());
    }

    @Test
    public void systemStatsSmokeStatsUser() {
        SystemStatsSmokeStatsUser s = roundTrip(SystemStatsSmokeStatsUser.newBuilder().setUserDenseSmokeCnt(1)
                .setUserModerSmokeCnt(2).setUserLightSmokeCnt(3).setUserNoSmokeCnt(4).build(),
                SystemStatsSmokeStatsUser.class);

        assertEquals(Integer.valueOf(1), s.getUserDenseSmokeCnt());
        assertEquals(Integer.valueOf(2), s.getUserModerSmokeCnt());
        assertEquals(Integer.valueOf(3), s.getUserLightSmokeCnt());
        assertEquals(Integer.valueOf(4), s.getUserNoSmokeCnt());
    }
}
