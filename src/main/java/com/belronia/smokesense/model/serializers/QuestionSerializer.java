/*
 * Converts Question objects to and from JSON for Gson, writing eight properties and reading all
 * eight back through Question's builder. The multiChoice, slider and summary flags are written
 * from is-style getters and read with getAsBoolean. Every property is required on input, and any
 * failure while reading discards the whole object and returns null.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.Question;

import java.lang.reflect.Type;

/**
 * Custom JSON Serializer/Deserializer for the Question class.
 */
public class QuestionSerializer implements JsonSerializer<Question>,
        JsonDeserializer<Question> {

    @Override
    public JsonElement serialize(Question question, Type type, JsonSerializationContext context) {

        final JsonObject jsonObject = new JsonObject();
        // The question ID goes out as "id", matching the key read first in deserialize.
        jsonObject.addProperty("id", question.getQuestionID());
        jsonObject.addProperty("question", question.getQuestion());
        jsonObject.addProperty("answer", question.getAnswer());
        jsonObject.addProperty("multiChoice", question.isMultiChoice());
        jsonObject.addProperty("correctAnswer", question.getCorrectAnswer());
        jsonObject.addProperty("sequence", question.getSequence());
        jsonObject.addProperty("slider", question.isSlider());
        jsonObject.addProperty("summary", question.isSummary());
        return jsonObject;
    }


    @Override
    public Question deserialize(JsonElement jsonElement, Type type,
                                JsonDeserializationContext context) throws JsonParseException {

        // Non-object input yields null rather than an exception.
        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final Question.Builder builder = Question.newBuilder();

        // Reads run in order and stop at the first bad property. Because the builder is local, a
        // partly filled builder is simply dropped when the catch returns null.
        try {

            builder.setQuestionID(jsonObject.get("id").getAsInt());
            builder.setQuestion(jsonObject.get("question").getAsString());
            builder.setAnswer(jsonObject.get("answer").getAsString());
            builder.setMultiChoice(jsonObject.get("multiChoice").getAsBoolean());
            builder.setCorrectAnswer(jsonObject.get("correctAnswer").getAsBoolean());
            builder.setSequence(jsonObject.get("sequence").getAsInt());
            builder.setSlider(jsonObject.get("slider").getAsBoolean());
            builder.setSummary(jsonObject.get("summary").getAsBoolean());

        } catch (Exception e) {
            return null;
        }

        return builder.build();
    }
}
