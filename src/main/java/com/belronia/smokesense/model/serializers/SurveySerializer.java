/*
 * Converts Survey objects to and from JSON for Gson. A DateTimeFormatter supplied at construction
 * turns the start and end dates into strings and back. One formatter does both printing and
 * parsing, so the output of serialize uses the format deserialize expects. On input every property
 * except image is required. A missing key, a wrong type or a date string the formatter rejects all
 * make deserialize return null.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.Survey;

import java.lang.reflect.Type;

import org.joda.time.format.DateTimeFormatter;

/**
 * Custom JSON Serializer/Deserializer for the Survey class.
 */
public class SurveySerializer implements JsonSerializer<Survey>,
        JsonDeserializer<Survey> {
    /**
     * Shared by every conversion this instance performs; Joda formatters are immutable, so use
     * never changes it.
     */
    private final DateTimeFormatter formatter;

    /**
     * The caller chooses the date pattern; this class never alters or replaces the formatter.
     */
    public SurveySerializer(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public JsonElement serialize(Survey survey, Type type, JsonSerializationContext jsonSerializationContext) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", survey.getSurveyID());
        jsonObject.addProperty("survey", survey.getSurvey());
        jsonObject.addProperty("typeID", survey.getTypeID());
        jsonObject.addProperty("type", survey.getType());
        jsonObject.addProperty("image", survey.getImage());
        jsonObject.addProperty("weekID", survey.getWeekID());
        // Dates are written as plain strings via formatter.print rather than as nested objects, so
        // they read back only through a formatter with the same pattern.
        jsonObject.addProperty("startDate", formatter.print(survey.getStartDate()));
        jsonObject.addProperty("endDate", formatter.print(survey.getEndDate()));
        jsonObject.addProperty("usesCalendar", survey.getUsesCalendar());
        jsonObject.addProperty("isYesNo", survey.getIsYesNo());
        jsonObject.addProperty("versionNumber", survey.getVersionNumber());
        jsonObject.addProperty("completed", survey.getCompleted());

        return jsonObject;
    }


    @Override
    public Survey deserialize(JsonElement jsonElement, Type type,
                              JsonDeserializationContext context) throws JsonParseException {

        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final Survey.Builder builder = Survey.newBuilder();


        try {

            builder.setSurveyID(jsonObject.get("id").getAsInt());
            builder.setSurvey(jsonObject.get("survey").getAsString());
            builder.setTypeID(jsonObject.get("typeID").getAsInt());
            builder.setType(jsonObject.get("type").getAsString());
            if (jsonObject.has("image")) { // An image may not be present
                builder.setImage(jsonObject.get("image").getAsString());
            }
            builder.setWeekID(jsonObject.get("weekID").getAsInt());
            // parseDateTime throws IllegalArgumentException for text that does not match the
            // formatter's pattern, and the catch turns that into a null survey.
            builder.setStartDate(formatter.parseDateTime(jsonObject.get("startDate").getAsString()));
            builder.setEndDate(formatter.parseDateTime(jsonObject.get("endDate").getAsString()));
            builder.setUsesCalendar(jsonObject.get("usesCalendar").getAsBoolean());
            builder.setIsYesNo(jsonObject.get("isYesNo").getAsBoolean());
            builder.setVersionNumber(jsonObject.get("versionNumber").getAsInt());
            builder.setCompleted(jsonObject.get("completed").getAsBoolean());


        } catch (Exception e) {
            return null;
        }

        return builder.build();

    }
}
