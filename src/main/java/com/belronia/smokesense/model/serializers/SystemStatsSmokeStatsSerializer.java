/*
 * Gson adapter for SystemStatsSmokeStats, a per-week row. Each row holds a week ID, a start and
 * end date, and four counts by smoke level from dense to none. Dates are turned into strings, and
 * back, by the Joda-Time formatter passed to the constructor. The other fields are plain integers.
 * serialize and deserialize use identical keys, so a written object reads back with the same
 * values when the same formatter pattern is used.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.SystemStatsSmokeStats;

import java.lang.reflect.Type;

import org.joda.time.format.DateTimeFormatter;

/**
 * Custom JSON Serializer/Deserializer for the SystemStatsSmokeStats class.
 */
public class SystemStatsSmokeStatsSerializer implements JsonSerializer<SystemStatsSmokeStats>,
        JsonDeserializer<SystemStatsSmokeStats> {

    /**
     * One formatter serves both directions, so the text written for a date follows the same
     * pattern it is parsed with.
     */
    private final DateTimeFormatter formatter;

    public SystemStatsSmokeStatsSerializer(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public JsonElement serialize(SystemStatsSmokeStats src, Type type, JsonSerializationContext context) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("WeekID", src.getWeekID());
        // Both dates are printed through the formatter's pattern, so JSON readers must expect that
        // text format rather than a timestamp.
        jsonObject.addProperty("StartDate", formatter.print(src.getStartDate()));
        jsonObject.addProperty("EndDate", formatter.print(src.getEndDate()));
        jsonObject.addProperty("TotalDenseSmokeCnt", src.getTotalDenseSmokeCnt());
        jsonObject.addProperty("TotalModerSmokeCnt", src.getTotalModerSmokeCnt());
        jsonObject.addProperty("TotalLightSmokeCnt", src.getTotalLightSmokeCnt());
        jsonObject.addProperty("TotalNoSmokeCnt", src.getTotalNoSmokeCnt());
        return jsonObject;
    }


    @Override
    public SystemStatsSmokeStats deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext context) throws JsonParseException {

        // A non-object JSON element, including JSON null, yields null.
        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final SystemStatsSmokeStats.Builder builder = SystemStatsSmokeStats.newBuilder();

        try {
            builder.setWeekID(jsonObject.get("WeekID").getAsInt());
            // parseDateTime throws IllegalArgumentException when the text does not match the
            // formatter's pattern; the catch below then returns null for the whole row.
            builder.setStartDate(formatter.parseDateTime(jsonObject.get("StartDate").getAsString()));
            builder.setEndDate(formatter.parseDateTime(jsonObject.get("EndDate").getAsString()));
            builder.setTotalDenseSmokeCnt(jsonObject.get("TotalDenseSmokeCnt").getAsInt());
            builder.setTotalModerSmokeCnt(jsonObject.get("TotalModerSmokeCnt").getAsInt());
            builder.setTotalLightSmokeCnt(jsonObject.get("TotalLightSmokeCnt").getAsInt());
            builder.setTotalNoSmokeCnt(jsonObject.get("TotalNoSmokeCnt").getAsInt());
        } catch (Exception e) {
            return null;
        }

        return builder.build();
    }
}
