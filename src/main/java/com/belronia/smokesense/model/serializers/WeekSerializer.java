package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.Week;

import java.lang.reflect.Type;

import org.joda.time.format.DateTimeFormatter;

/**
 * Custom Gson serializer and deserializer for the {@link Week} model class.
 */
public class WeekSerializer implements JsonSerializer<Week>, JsonDeserializer<Week> {

    /**
     * The same formatter prints startDate/endDate and parses them back, so its pattern must
     * round-trip.
     */
    private final DateTimeFormatter formatter;

    /**
     * Constructor that utilizes a specific formatted date/time string parser,
     * which allows for the creation of a {@link DateTime} object given a properly
     * formatted date/time string. Reverse-process for serializing a {@link Week} model.
     *
     * @param formatter joda time library date/time formatter
     */
    public WeekSerializer(final DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public JsonElement serialize(Week src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("weekID", src.getWeekID());
        jsonObject.addProperty("startDate", formatter.print(src.getStartDate()));
        jsonObject.addProperty("endDate", formatter.print(src.getEndDate()));
        // The keys mix cases: weekID/startDate/endDate are lower camel case, while
        // WeekNumber/TotalWeeks are PascalCase. Deserialize reads the exact same spellings.
        jsonObject.addProperty("WeekNumber", src.getWeekNumber());
        jsonObject.addProperty("TotalWeeks", src.getTotalWeeks());
        return jsonObject;
    }

    @Override
    public Week deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            // Build a new week object from the json object
            Week.Builder newBuilder = Week.newBuilder();
            // All five keys are required. A missing key, a non-integer value or an unparseable
            // date discards the builder and returns null.
            try {
                newBuilder.setWeekID(jsonObject.get("weekID").getAsInt());
                // parseDateTime throws IllegalArgumentException on text that does not match the
                // pattern. The order of start and end is not checked.
                newBuilder.setStartDate(formatter.parseDateTime(jsonObject.get("startDate").getAsString()));
                newBuilder.setEndDate(formatter.parseDateTime(jsonObject.get("endDate").getAsString()));
                newBuilder.setWeekNumber(jsonObject.get("WeekNumber").getAsInt());
                newBuilder.setTotalWeeks(jsonObject.get("TotalWeeks").getAsInt());
            } catch (Exception e) {
                return null;
            }
            return newBuilder.build();
        }
        return null;
    }

}
