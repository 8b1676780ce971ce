package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.UserSurveyDate;

import java.lang.reflect.Type;

import org.joda.time.format.DateTimeFormatter;

/**
 * Custom Gson serializer and deserializer for the {@link UserSurveyDate} model class.
 */
public class UserSurveyDateSerializer implements JsonSerializer<UserSurveyDate>,
        JsonDeserializer<UserSurveyDate> {

    private final DateTimeFormatter formatter;

    /**
     * Constructor that utilizes a specific formatted date/time string parser,
     * which allows for the creation of a {@link DateTime} object given a properly
     * formatted date/time string. Reverse-process for serializing a {@link UserSurveyDate}
     * model.
     *
     * @param formatter joda time library date/time formatter
     */
    public UserSurveyDateSerializer(final DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public JsonElement serialize(UserSurveyDate src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // The key is "date" (singular) though the getter is getDates; deserialize reads the same
        // key.
        jsonObject.add("date", context.serialize(src.getDates()));
        return jsonObject;
    }

    @Override
    public UserSurveyDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            // Build a new survey date object from the json object
            UserSurveyDate.Builder newBuilder = UserSurveyDate.newBuilder();
            try {
                // A missing key or non-array value returns null. The dates are kept as raw strings
                // and are not parsed here, so no format check happens.
                JsonArray dates = jsonObject.get("date").getAsJsonArray();
                // An empty array gives an object with no dates. Numeric elements are accepted as
                // their text, but an object, array or null element throws, and the result becomes
                // null.
                for (JsonElement date : dates) {
                    newBuilder.addDate(date.getAsString());
                }
            } catch (Exception e) {
                return null;
            }
            return newBuilder.build();
        }
        return null;
    }

}
