/*
 * Maps a UserSurveyAnswers value to a JSON object holding one question ID and a list of choice
 * IDs, and rebuilds it from the same shape; malformed input gives null rather than an exception.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.UserSurveyAnswers;

import java.lang.reflect.Type;

/**
 * Custom Gson serializer and deserializer for the {@link UserSurveyAnswers} model class.
 */
public class UserSurveyAnswersSerializer implements JsonSerializer<UserSurveyAnswers>,
        JsonDeserializer<UserSurveyAnswers> {

    @Override
    public JsonElement serialize(UserSurveyAnswers src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("questionID", src.getQuestionID());
        // The choice list is handed to Gson's context, so its elements are written by whatever
        // adapters the Gson instance has for that type.
        jsonObject.add("choiceIDs", context.serialize(src.getChoiceIDs()));
        return jsonObject;
    }

    @Override
    public UserSurveyAnswers deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            // Build a new survey answers object from the json object
            UserSurveyAnswers.Builder newBuilder = UserSurveyAnswers.newBuilder();
            try {
                newBuilder.setQuestionID(jsonObject.get("questionID").getAsInt());
                // A missing key or a non-array value throws here, while an empty array is valid
                // and builds an answer with no choices.
                JsonArray choiceIDs = jsonObject.get("choiceIDs").getAsJsonArray();
                for (JsonElement choiceID : choiceIDs) {
                    // Choices are added in array order, so [3, 5] adds 3 then 5; one non-numeric
                    // element makes the whole result null.
                    newBuilder.addChoiceID(choiceID.getAsInt());
                }
            } catch (Exception e) {
                return null;
            }
            return newBuilder.build();
        }
        return null;
    }

}
