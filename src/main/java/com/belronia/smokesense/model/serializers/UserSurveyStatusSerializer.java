/*
 * Converts UserSurveyStatus to and from a three-field JSON object with lowercase keys surveyID,
 * name and submitted. deserialize requires all three keys and returns null when any is missing or
 * of the wrong kind.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.UserSurveyStatus;

import java.lang.reflect.Type;

/**
 * Custom Gson serializer and deserializer for the {@link UserSurveyStatus} model class.
 */
public class UserSurveyStatusSerializer implements JsonSerializer<UserSurveyStatus>,
        JsonDeserializer<UserSurveyStatus> {

    @Override
    public JsonElement serialize(UserSurveyStatus src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("surveyID", src.getSurveyID());
        jsonObject.addProperty("name", src.getName());
        // The boolean is read through isSubmitted and written under the key submitted, which
        // deserialize reads back with getAsBoolean.
        jsonObject.addProperty("submitted", src.isSubmitted());
        return jsonObject;
    }

    @Override
    public UserSurveyStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Non-object input, such as a JSON array, returns null without reaching the builder.
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            // Build a new survey status object from the json object
            UserSurveyStatus.Builder newBuilder = UserSurveyStatus.newBuilder();
            try {
                // Because get returns null for an absent key, a missing surveyID raises
                // NullPointerException here, and the catch turns it into a null result.
                newBuilder.setSurveyID(jsonObject.get("surveyID").getAsInt());
                newBuilder.setName(jsonObject.get("name").getAsString());
                newBuilder.setSubmitted(jsonObject.get("submitted").getAsBoolean());
            } catch (Exception e) {
                return null;
            }
            return newBuilder.build();
        }
        return null;
    }

}
