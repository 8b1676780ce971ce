/*
 * Converts a BulkSurvey, a survey plus its list of BulkQuestion entries, to and from JSON with the
 * keys survey and questions. Nested values are handed to the Gson context. Each BulkQuestion
 * therefore goes through whatever adapter that Gson instance holds for it, and that adapter may in
 * turn handle the question and its choices.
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
import com.belronia.smokesense.model.Survey;
import com.belronia.smokesense.model.bulk.BulkQuestion;
import com.belronia.smokesense.model.bulk.BulkSurvey;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom JSON Serializer/Deserializer for the BulkSurvey class.
 */
public class BulkSurveySerializer implements JsonSerializer<BulkSurvey>,
        JsonDeserializer<BulkSurvey> {
    @Override
    public JsonElement serialize(BulkSurvey bulkSurvey, Type type, JsonSerializationContext context) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.add("survey", context.serialize(bulkSurvey.getSurvey()));
        jsonObject.add("questions", context.serialize(bulkSurvey.getQuestions()));
        return jsonObject;
    }


    @Override
    public BulkSurvey deserialize(JsonElement jsonElement, Type type,
                                  JsonDeserializationContext context) throws JsonParseException {

        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final BulkSurvey.Builder builder = BulkSurvey.newBuilder();

        try {

            // The survey's own format, including how its dates are written, is left to the adapter
            // the context has for Survey.
            builder.setSurvey(context.<Survey>deserialize(jsonObject.get("survey"), Survey.class));

            // The TypeToken carries ArrayList<BulkQuestion> past erasure so each list element is
            // built as a BulkQuestion. An exception from any nested read is caught below and
            // yields null.
            builder.setQuestions(context.<List<BulkQuestion>>deserialize(jsonObject.get("questions"),
                    new TypeToken<ArrayList<BulkQuestion>>() {
                    }.getType()));


        } catch (Exception e) {
            return null;
        }

        return builder.build();

    }

}
