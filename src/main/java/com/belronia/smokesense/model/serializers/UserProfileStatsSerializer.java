/*
 * Gson adapter for UserProfileStats, a per-user summary. It holds the user's guid, answered and
 * total profile-question counts, observation-week counts, and the latest possible week and
 * submitted week with their start and end dates. Dates pass through the Joda-Time formatter given
 * to the constructor. The submitted dates are optional in both directions. serialize omits them
 * when null, and deserialize reads them only when their keys are present, so a user with no
 * submissions round-trips with those dates still null. Every other key is required on input.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.UserProfileStats;

import java.lang.reflect.Type;

import org.joda.time.format.DateTimeFormatter;

/**
 * Custom JSON Serializer/Deserializer for the UserProfileStats class.
 */
public class UserProfileStatsSerializer implements JsonSerializer<UserProfileStats>,
        JsonDeserializer<UserProfileStats> {

    /**
     * Shared by serialize and deserialize so that dates are printed and parsed with the same
     * pattern.
     */
    private final DateTimeFormatter formatter;

    public UserProfileStatsSerializer(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public JsonElement serialize(UserProfileStats src, Type type, JsonSerializationContext context) {

        // Counts go out as numbers, guid as a string, and moreThanTwoWeeks as a JSON boolean.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("guid", src.getGuid());
        jsonObject.addProperty("profileTotal", src.getProfileTotal());
        jsonObject.addProperty("profileAnswered", src.getProfileAnswered());
        jsonObject.addProperty("obsWeeksTotal", src.getObsWeeksTotal());
        jsonObject.addProperty("obsWeeksSubmitted", src.getObsWeeksSubmitted());
        jsonObject.addProperty("maxWeekIdPossible", src.getMaxWeekIdPossible());
        // The "possible" dates are printed unconditionally, so they are expected to be set on
        // every object.
        jsonObject.addProperty("maxStartDatePossible", formatter.print(src.getMaxStartDatePossible()));
        jsonObject.addProperty("maxEndDatePossible", formatter.print(src.getMaxEndDatePossible()));
        // The submitted week ID is an int and is always written, even when the matching dates are
        // left out below.
        jsonObject.addProperty("maxWeekIdSubmitted", src.getMaxWeekIdSubmitted());
        // The two *Submitted dates are null until the user has submitted; they are then left out.
        if (src.getMaxStartDateSubmitted() != null) {
            jsonObject.addProperty("maxStartDateSubmitted", formatter.print(src.getMaxStartDateSubmitted()));
        }
        if (src.getMaxEndDateSubmitted() != null) {
            jsonObject.addProperty("maxEndDateSubmitted", formatter.print(src.getMaxEndDateSubmitted()));
        }
        jsonObject.addProperty("moreThanTwoWeeks", src.getMoreThanTwoWeeks());
        return jsonObject;
    }


    @Override
    public UserProfileStats deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext context) throws JsonParseException {

        // Returns null for anything that is not a JSON object.
        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final UserProfileStats.Builder builder = UserProfileStats.newBuilder();

        // All keys except the two submitted dates are required; a missing one makes get return
        // null and the chained call throws, which the catch turns into a null result.
        try {
            builder.setGuid(jsonObject.get("guid").getAsString());
            builder.setProfileTotal(jsonObject.get("profileTotal").getAsInt());
            builder.setProfileAnswered(jsonObject.get("profileAnswered").getAsInt());
            builder.setObsWeeksTotal(jsonObject.get("obsWeeksTotal").getAsInt());
            builder.setObsWeeksSubmitted(jsonObject.get("obsWeeksSubmitted").getAsInt());
            builder.setMaxWeekIdPossible(jsonObject.get("maxWeekIdPossible").getAsInt());
            builder.setMaxStartDatePossible(formatter.parseDateTime(jsonObject.get("maxStartDatePossible").getAsString()));
            builder.setMaxEndDatePossible(formatter.parseDateTime(jsonObject.get("maxEndDatePossible").getAsString()));
            // Required even for a user who has not submitted, because it is read without a has
            // check.
            builder.setMaxWeekIdSubmitted(jsonObject.get("maxWeekIdSubmitted").getAsInt());
            // Mirrors serialize: the key is absent when the date was null, so the builder's value
            // is left unset. A key present with a JSON null value is different; getAsString then
            // throws and the whole result becomes null.
            if (jsonObject.has("maxStartDateSubmitted")) {
                builder.setMaxStartDateSubmitted(formatter.parseDateTime(jsonObject.get("maxStartDateSubmitted").getAsString()));
            }
            if (jsonObject.has("maxEndDateSubmitted")) {
                builder.setMaxEndDateSubmitted(formatter.parseDateTime(jsonObject.get("maxEndDateSubmitted").getAsString()));
            }
            // Read as a JSON boolean; a missing key fails the whole object like the other required
            // fields.
            builder.setMoreThanTwoWeeks(jsonObject.get("moreThanTwoWeeks").getAsBoolean());
        } catch (Exception e) {
            // Any failure, whether a missing key, a wrong type or an unparseable date, yields null
            // rather than a partly filled object.
            return null;
        }

        return builder.build();
    }
}
