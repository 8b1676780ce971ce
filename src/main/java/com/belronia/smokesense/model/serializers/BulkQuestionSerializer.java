/*
 * Converts a BulkQuestion, which pairs a question with its list of choices, to and from a JSON
 * object with the keys question and choices. Both directions hand the nested values to the Gson
 * context. As a result, the adapters that this Gson instance holds for Question and Choice decide
 * the shape of those values.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.belronia.smokesense.model.Choice;
import com.belronia.smokesense.model.Question;
import com.belronia.smokesense.model.bulk.BulkQuestion;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom JSON Serializer/Deserializer for the BulkQuestion class.
 */
public class BulkQuestionSerializer implements JsonSerializer<BulkQuestion>,
        JsonDeserializer<BulkQuestion> {
    @Override
    public JsonElement serialize(BulkQuestion bulkQuestion, Type type, JsonSerializationContext context) {

        final JsonObject jsonObject = new JsonObject();
        // context.serialize lets the context's Question and Choice adapters write the nested
        // values, so their field mapping is not duplicated here.
        jsonObject.add("question", context.serialize(bulkQuestion.getQuestion()));
        jsonObject.add("choices", context.serialize(bulkQuestion.getChoices()));
        return jsonObject;
    }


    @Override
    public BulkQuestion deserialize(JsonElement jsonElement, Type type,
                                    JsonDeserializationContext context) throws JsonParseException {

        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final BulkQuestion.Builder builder = BulkQuestion.newBuilder();

        try {

            builder.setQuestion(context.<Question>deserialize(jsonObject.get("question"), Question.class));

            // The anonymous TypeToken subclass keeps the element type ArrayList<Choice> at run
            // time. With a plain List.class, erasure would drop that type and Gson would not
            // produce Choice elements.
            builder.setChoices(context.<List<Choice>>deserialize(jsonObject.get("choices"),
                    new TypeToken<ArrayList<Choice>>() {
                    }.getType()));


        } catch (Exception e) {
            return null;
        }

        return builder.build();

    }
}
