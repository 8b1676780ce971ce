/*
 * Converts SystemStatsActionStats to and from JSON for Gson: a week ID, a start and end date, and
 * six integer counts. The dates pass through a DateTimeFormatter given to the constructor, which
 * prints them on output and parses them on input. Property names start with a capital letter, such
 * as WeekID, while Survey uses weekID. JsonObject lookups are case-sensitive, so a lowercase key
 * would not be found here.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.SystemStatsActionStats;

import java.lang.reflect.Type;

import org.joda.time.format.DateTimeFormatter;

/**
 * Custom JSON Serializer/Deserializer for the SystemStatsActionStats class.
 */
public class SystemStatsActionStatsSerializer implements JsonSerializer<SystemStatsActionStats>,
                                                         JsonDeserializer<SystemStatsActionStats> {
    /**
     * Used for both print and parseDateTime, so serialized dates read back with the same pattern.
     */
    private final DateTimeFormatter formatter;

    public SystemStatsActionStatsSerializer(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public JsonElement serialize(SystemStatsActionStats actionStats, Type type, JsonSerializationContext context) {

        final JsonObject jsonObject = new JsonObject();

        // Keys are written in the same capitalised form that deserialize reads back.
        jsonObject.addProperty("WeekID", actionStats.getWeekID());
        jsonObject.addProperty("StartDate", formatter.print(actionStats.getStartDate()));
        jsonObject.addProperty("EndDate", formatter.print(actionStats.getEndDate()));
        jsonObject.addProperty("TotalProtectiveGearCnt", actionStats.getTotalProtectiveGearCnt());
        jsonObject.addProperty("TotalReduceOutdoorCnt", actionStats.getTotalReduceOutdoorCnt());
        jsonObject.addProperty("TotalReduceIndoorCnt", actionStats.getTotalReduceIndoorCnt());
        jsonObject.addProperty("TotalInfoSeekCnt", actionStats.getTotalInfoSeekCnt());
        jsonObject.addProperty("TotalOther", actionStats.getTotalOther());
        jsonObject.addProperty("TotalNone", actionStats.getTotalNone());

        return jsonObject;
    }


    @Override
    public SystemStatsActionStats deserialize(JsonElement jsonElement, Type type,
                                              JsonDeserializationContext context) throws JsonParseException {

        // Non-object input yields null.
        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final SystemStatsActionStats.Builder builder = SystemStatsActionStats.newBuilder();

        // All nine keys are required. A missing key makes get return null and the following getAs
        // call throw, and the catch turns that into a null result.
        try {
            builder.setWeekID(jsonObject.get("WeekID").getAsInt());
            builder.setStartDate(formatter.parseDateTime(jsonObject.get("StartDate").getAsString()));
            builder.setEndDate(formatter.parseDateTime(jsonObject.get("EndDate").getAsString()));
            // Counts go through getAsInt, so a fractional value such as 3.9 is truncated to 3
            // rather than rejected.
            builder.setTotalProtectiveGearCnt(jsonObject.get("TotalProtectiveGearCnt").getAsInt());
            builder.setTotalReduceOutdoorCnt(jsonObject.get("TotalReduceOutdoorCnt").getAsInt());
            builder.setTotalReduceIndoorCnt(jsonObject.get("TotalReduceIndoorCnt").getAsInt());
            builder.setTotalInfoSeekCnt(jsonObject.get("TotalInfoSeekCnt").getAsInt());
            builder.setTotalOther(jsonObject.get("TotalOther").getAsInt());
            builder.setTotalNone(jsonObject.get("TotalNone").getAsInt());

        } catch (Exception e) {
            return null;
        }

        return builder.build();
    }
}
