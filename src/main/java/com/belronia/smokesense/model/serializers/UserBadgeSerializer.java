/*
 * Gson adapter for UserBadge, which pairs a badge ID and name with a week ID, that week's start
 * and end dates, and a hasBadge flag. Dates pass through the Joda-Time formatter given to the
 * constructor, and the other values are written as JSON numbers, strings and a boolean. serialize
 * and deserialize share the same camel-case keys. A JSON object written by serialize reads back
 * through deserialize as long as the formatter is the same.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.UserBadge;

import java.lang.reflect.Type;

import org.joda.time.format.DateTimeFormatter;

/**
 * Custom JSON Serializer/Deserializer for the UserBadge class.
 */
public class UserBadgeSerializer implements JsonSerializer<UserBadge>,
        JsonDeserializer<UserBadge> {

    /**
     * Used for both printing and parsing the two dates, keeping their text form consistent.
     */
    private final DateTimeFormatter formatter;

    public UserBadgeSerializer(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public JsonElement serialize(UserBadge src, Type type, JsonSerializationContext context) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("badgeID", src.getBadgeID());
        jsonObject.addProperty("badge", src.getBadge());
        jsonObject.addProperty("weekID", src.getWeekID());
        // Dates go out as text in the formatter's pattern.
        jsonObject.addProperty("startDate", formatter.print(src.getStartDate()));
        jsonObject.addProperty("endDate", formatter.print(src.getEndDate()));
        // Written as a JSON true or false and read back below with getAsBoolean.
        jsonObject.addProperty("hasBadge", src.isHasBadge());
        return jsonObject;
    }


    @Override
    public UserBadge deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext context) throws JsonParseException {

        // Non-object input, including JSON null, gives null.
        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final UserBadge.Builder builder = UserBadge.newBuilder();

        // A missing key, a wrong value type or a date that does not fit the pattern throws inside
        // this block, and the catch returns null.
        try {
            builder.setBadgeID(jsonObject.get("badgeID").getAsInt());
            builder.setBadge(jsonObject.get("badge").getAsString());
            builder.setWeekID(jsonObject.get("weekID").getAsInt());
            builder.setStartDate(formatter.parseDateTime(jsonObject.get("startDate").getAsString()));
            builder.setEndDate(formatter.parseDateTime(jsonObject.get("endDate").getAsString()));
            builder.setHasBadge(jsonObject.get("hasBadge").getAsBoolean());
        } catch (Exception e) {
            return null;
        }

        return builder.build();
    }
}
