/*
 * Converts SmokeSmartsSummary rows to and from JSON for Gson. When reading, questionID, question,
 * slider, freeResponse and sequence are required. choiceID, choice, averagePercent and
 * userResponse may be absent, and the builder then receives null for them. Any exception while
 * reading, including one from a missing required key, is swallowed and the method returns null.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.SmokeSmartsSummary;

import java.lang.reflect.Type;

/**
 * Custom JSON Serializer/Deserializer for the SmokeSmartsSummary class.
 */
public class SmokeSmartsSummarySerializer implements JsonSerializer<SmokeSmartsSummary>,
                                                  JsonDeserializer<SmokeSmartsSummary> {

    @Override
    public JsonElement serialize(SmokeSmartsSummary summary, Type type,
                                 JsonSerializationContext context) {

        final JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("questionID", summary.getQuestionID());
        jsonObject.addProperty("question", summary.getQuestion());
        jsonObject.addProperty("slider", summary.isSlider());
        jsonObject.addProperty("freeResponse", summary.isFreeResponse());
        jsonObject.addProperty("choiceID", summary.getChoiceID());
        jsonObject.addProperty("choice", summary.getChoice());
        jsonObject.addProperty("sequence", summary.getSequence());
        jsonObject.addProperty("averagePercent", summary.getAveragePercent());
        jsonObject.addProperty("userResponse", summary.getUserResponse());

        return jsonObject;
    }


    @Override
    public SmokeSmartsSummary deserialize(JsonElement jsonElement, Type type,
                                          JsonDeserializationContext context) throws JsonParseException {

        // Only a JSON object is accepted; anything else yields null.
        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final SmokeSmartsSummary.Builder builder = SmokeSmartsSummary.newBuilder();

        try {

            // A missing required key makes get return null, so the chained getAs call throws and
            // the catch below returns null for the whole summary.
            builder.setQuestionID(jsonObject.get("questionID").getAsInt());
            builder.setQuestion(jsonObject.get("question").getAsString());
            builder.setSlider(jsonObject.get("slider").getAsBoolean());
            builder.setFreeResponse(jsonObject.get("freeResponse").getAsBoolean());
            // The null check covers a key absent from the object: get returns null, and the
            // ternary is typed Integer because one branch is null. That passes null to the builder
            // instead of unboxing.
            builder.setChoiceID(jsonObject.get("choiceID") == null ? null :
                    jsonObject.get("choiceID").getAsInt());
            builder.setChoice(jsonObject.get("choice") == null ? null :
                    jsonObject.get("choice").getAsString());
            builder.setSequence(jsonObject.get("sequence").getAsInt());
            // averagePercent is read with getAsInt, so a fractional JSON value such as 42.5 is
            // truncated to 42.
            builder.setAveragePercent(jsonObject.get("averagePercent") == null ? null :
                    jsonObject.get("averagePercent").getAsInt());
            builder.setUserResponse(jsonObject.get("userResponse") == null ? null :
                    jsonObject.get("userResponse").getAsString());

        } catch (Exception e) {
            return null;
        }

        return builder.build();
    }
}
