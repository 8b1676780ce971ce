/*
 * Converts Choice objects to and from a five-property JSON object for Gson: id, questionID, choice
 * text, isCorrect and exclusiveChoice. Reading requires all five keys; a missing or mistyped one
 * makes the whole result null.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.Choice;

import java.lang.reflect.Type;

/**
 * Custom JSON Serializer/Deserializer for the Choice class.
 */
public class ChoiceSerializer implements JsonSerializer<Choice>,
        JsonDeserializer<Choice> {


    @Override
    public JsonElement serialize(Choice choice, Type type, JsonSerializationContext context) {

        final JsonObject jsonObject = new JsonObject();
        // The choice ID is written under "id", the key the deserializer reads back.
        jsonObject.addProperty("id",      choice.getChoiceID());
        jsonObject.addProperty("questionID", choice.getQuestionID());
        jsonObject.addProperty("choice", choice.getChoice());
        jsonObject.addProperty("isCorrect", choice.getIsCorrect());
        jsonObject.addProperty("exclusiveChoice", choice.getExclusiveChoice());
        return jsonObject;

    }


    @Override
    public Choice deserialize(JsonElement jsonElement, Type type,
                              JsonDeserializationContext context) throws JsonParseException {

        // A JSON array or primitive in place of an object yields null without throwing.
        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final Choice.Builder builder = Choice.newBuilder();

        // Both flags must be present on input even when false. Omitting exclusiveChoice, for
        // instance, makes get return null and the getAsBoolean call throw, and the catch then
        // returns null.
        try {

            builder.setChoiceID(jsonObject.get("id").getAsInt());
            builder.setQuestionID(jsonObject.get("questionID").getAsInt());
            builder.setChoice(jsonObject.get("choice").getAsString());
            builder.setIsCorrect(jsonObject.get("isCorrect").getAsBoolean());
            builder.setExclusiveChoice(jsonObject.get("exclusiveChoice").getAsBoolean());

        } catch (Exception e) {
            return null;
        }

        return builder.build();

    }
}
