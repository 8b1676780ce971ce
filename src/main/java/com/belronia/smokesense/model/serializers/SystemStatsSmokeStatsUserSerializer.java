/*
 * Gson adapter for SystemStatsSmokeStatsUser: four integer counts, one per smoke level from dense
 * to none. serialize writes each count under its capitalized key, and deserialize reads the same
 * four keys into the model's builder. All four are required on input.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.SystemStatsSmokeStatsUser;

import java.lang.reflect.Type;

/**
 * Custom JSON Serializer/Deserializer for the SystemStatsSmokeStatsUser class.
 */
public class SystemStatsSmokeStatsUserSerializer implements JsonSerializer<SystemStatsSmokeStatsUser>,
        JsonDeserializer<SystemStatsSmokeStatsUser> {

    @Override
    public JsonElement serialize(SystemStatsSmokeStatsUser src, Type type, JsonSerializationContext context) {

        // Produces a flat object of four numeric properties.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("UserDenseSmokeCnt", src.getUserDenseSmokeCnt());
        jsonObject.addProperty("UserModerSmokeCnt", src.getUserModerSmokeCnt());
        jsonObject.addProperty("UserLightSmokeCnt", src.getUserLightSmokeCnt());
        jsonObject.addProperty("UserNoSmokeCnt", src.getUserNoSmokeCnt());
        return jsonObject;
    }


    @Override
    public SystemStatsSmokeStatsUser deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext context) throws JsonParseException {

        // A JSON null, array or primitive returns null.
        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final SystemStatsSmokeStatsUser.Builder builder = SystemStatsSmokeStatsUser.newBuilder();

        // Any missing key or non-numeric value throws here; the catch returns null, so no partial
        // object is ever built.
        try {
            builder.setUserDenseSmokeCnt(jsonObject.get("UserDenseSmokeCnt").getAsInt());
            builder.setUserModerSmokeCnt(jsonObject.get("UserModerSmokeCnt").getAsInt());
            builder.setUserLightSmokeCnt(jsonObject.get("UserLightSmokeCnt").getAsInt());
            builder.setUserNoSmokeCnt(jsonObject.get("UserNoSmokeCnt").getAsInt());
        } catch (Exception e) {
            return null;
        }

        return builder.build();
    }
}
