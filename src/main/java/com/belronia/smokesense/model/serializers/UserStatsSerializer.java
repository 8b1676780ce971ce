/*
 * Converts UserStats values to and from a flat JSON object of nine numeric fields, so that Gson
 * can use one instance as both serializer and deserializer. serialize copies each getter into a
 * property of the same name. deserialize reads the same keys back through UserStats.Builder, so
 * the two directions match key for key. No state is kept, so one instance can serve any number of
 * calls.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.UserStats;

import java.lang.reflect.Type;

/**
 * Custom Gson serializer and deserializer for the {@link UserStats} model class.
 */
public class UserStatsSerializer implements JsonSerializer<UserStats>, JsonDeserializer<UserStats> {

    @Override
    public JsonElement serialize(UserStats src, Type typeOfSrc, JsonSerializationContext context) {
        // Keys are written with a capital first letter, and deserialize expects exactly this
        // spelling.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("PctExperience", src.getPctExperience());
        jsonObject.addProperty("PctExpert", src.getPctExpert());
        jsonObject.addProperty("PctFewHrsBrief", src.getPctFewHrsBrief());
        jsonObject.addProperty("PctFewHrsLasting", src.getPctFewHrsLasting());
        jsonObject.addProperty("PctFewWksBrief", src.getPctFewWksBrief());
        jsonObject.addProperty("PctFewWksLasting", src.getPctFewWksLasting());
        jsonObject.addProperty("PctFemale", src.getPctFemale());
        jsonObject.addProperty("PctMale", src.getPctMale());
        jsonObject.addProperty("PctNonBinary", src.getPctNonBinary());
        return jsonObject;
    }

    @Override
    public UserStats deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Any input that is not a JSON object, such as an array or a bare number, yields null
        // instead of an exception.
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            // Build a new user stats object from the json object
            UserStats.Builder newBuilder = UserStats.newBuilder();
            try {
                // Every key is required. If PctNonBinary is absent, get returns null and
                // getAsDouble throws NullPointerException; the catch below then discards the
                // partly filled builder and the method returns null.
                newBuilder.setPctExperience(jsonObject.get("PctExperience").getAsDouble());
                newBuilder.setPctExpert(jsonObject.get("PctExpert").getAsDouble());
                newBuilder.setPctFewHrsBrief(jsonObject.get("PctFewHrsBrief").getAsDouble());
                newBuilder.setPctFewHrsLasting(jsonObject.get("PctFewHrsLasting").getAsDouble());
                newBuilder.setPctFewWksBrief(jsonObject.get("PctFewWksBrief").getAsDouble());
                newBuilder.setPctFewWksLasting(jsonObject.get("PctFewWksLasting").getAsDouble());
                newBuilder.setPctFemale(jsonObject.get("PctFemale").getAsDouble());
                newBuilder.setPctMale(jsonObject.get("PctMale").getAsDouble());
                newBuilder.setPctNonBinary(jsonObject.get("PctNonBinary").getAsDouble());
            } catch (Exception e) {
                return null;
            }
            return newBuilder.build();
        }
        return null;
    }

}
