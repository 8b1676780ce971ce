/*
 * Gson adapter for UserProfileSummary. Each summary is one profile question for a user: guid,
 * question ID and text, whether it was answered, the chosen answer, a statement and a display
 * sequence. serialize writes every field under a camel-case key. deserialize reads them back into
 * the model's builder, where choice is the only optional key. Any other missing or mistyped key
 * makes the result null.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.UserProfileSummary;

import java.lang.reflect.Type;

/**
 * Custom JSON Serializer/Deserializer for the UserProfileSummary class.
 */
public class UserProfileSummarySerializer implements JsonSerializer<UserProfileSummary>,
        JsonDeserializer<UserProfileSummary> {

    @Override
    public JsonElement serialize(UserProfileSummary src, Type type, JsonSerializationContext context) {

        // Writes all seven fields, including choice, so every object this produces carries the
        // same set of keys.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("guid", src.getGuid());
        jsonObject.addProperty("questionID", src.getQuestionID());
        jsonObject.addProperty("question", src.getQuestion());
        jsonObject.addProperty("questionIDAnswered", src.getQuestionIDAnswered());
        jsonObject.addProperty("choice", src.getChoice());
        jsonObject.addProperty("statement", src.getStatement());
        jsonObject.addProperty("qSequence", src.getQSequence());
        return jsonObject;
    }


    @Override
    public UserProfileSummary deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext context) throws JsonParseException {

        // Non-object input, including JSON null, gives null.
        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final UserProfileSummary.Builder builder = UserProfileSummary.newBuilder();

        try {
            builder.setGuid(jsonObject.get("guid").getAsString());
            builder.setQuestionID(jsonObject.get("questionID").getAsInt());
            builder.setQuestion(jsonObject.get("question").getAsString());
            // The answered flag must be a JSON boolean.
            builder.setQuestionIDAnswered(jsonObject.get("questionIDAnswered").getAsBoolean());
            // Only key allowed to be absent; when it is missing the builder's choice is left
            // unset.
            if (jsonObject.has("choice")) {
                builder.setChoice(jsonObject.get("choice").getAsString());
            }
            builder.setStatement(jsonObject.get("statement").getAsString());
            builder.setQSequence(jsonObject.get("qSequence").getAsInt());
        } catch (Exception e) {
            return null;
        }

        return builder.build();
    }
}
