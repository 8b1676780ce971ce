/*
 * Converts UserSurveySubmitted to and from a two-field JSON object whose keys SurveyID and
 * Submitted start with a capital letter, unlike those used for UserSurveyStatus; a malformed
 * object deserializes to null.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.UserSurveySubmitted;

import java.lang.reflect.Type;

/**
 * Custom Gson serializer and deserializer for the {@link UserSurveySubmitted} model class.
 */
public class UserSurveySubmittedSerializer implements JsonSerializer<UserSurveySubmitted>,
        JsonDeserializer<UserSurveySubmitted> {

    @Override
    public JsonElement serialize(UserSurveySubmitted src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // deserialize reads these exact capitalized keys, so renaming either one here breaks the
        // round trip.
        jsonObject.addProperty("SurveyID", src.getSurveyID());
        jsonObject.addProperty("Submitted", src.getSubmitted());
        return jsonObject;
    }

    @Override
    public UserSurveySubmitted deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            // Build a new User Submitted object from the json object
            UserSurveySubmitted.Builder newBuilder = UserSurveySubmitted.newBuilder();
            try {
                // The ID is read as a string, so a numeric JSON value such as 12 is accepted and
                // stored as "12".
                newBuilder.setSurveyID(jsonObject.get("SurveyID").getAsString());
                newBuilder.setSubmitted(jsonObject.get("Submitted").getAsBoolean());
            } catch (Exception e) {
                // Any failure, including a missing Submitted key, discards the builder and returns
                // null.
                return null;
            }
            return newBuilder.build();
        }
        return null;
    }

}
