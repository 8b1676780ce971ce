/*
 * Gson adapter that converts a SystemStatsActionStatsUser to a flat JSON object of six integer
 * counts and back. serialize writes each getter's value under a fixed capitalized key. deserialize
 * reads those same keys into the model's builder. The key strings in the two methods must stay
 * identical, or an object written here will not read back. The adapter takes effect only once
 * registered with Gson for this type.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.SystemStatsActionStatsUser;

import java.lang.reflect.Type;

/**
 * Custom JSON Serializer/Deserializer for the SystemStatsActionStatsUser class.
 */
public class SystemStatsActionStatsUserSerializer implements JsonSerializer<SystemStatsActionStatsUser>,
        JsonDeserializer<SystemStatsActionStatsUser> {

    /**
     * Produces one JSON property per count and nothing else; no type information or nested objects
     * are written.
     */
    @Override
    public JsonElement serialize(SystemStatsActionStatsUser src, Type type, JsonSerializationContext context) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("UserProtectiveGearCnt", src.getUserProtectiveGearCnt());
        jsonObject.addProperty("UserReduceOutdoorCnt", src.getUserReduceOutdoorCnt());
        jsonObject.addProperty("UserReduceIndoorCnt", src.getUserReduceIndoorCnt());
        jsonObject.addProperty("UserInfoSeekCnt", src.getUserInfoSeekCnt());
        jsonObject.addProperty("UserOther", src.getUserOther());
        jsonObject.addProperty("UserNone", src.getUserNone());
        return jsonObject;
    }


    @Override
    public SystemStatsActionStatsUser deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext context) throws JsonParseException {

        // A JSON null, array or primitive gives null rather than an exception.
        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final SystemStatsActionStatsUser.Builder builder = SystemStatsActionStatsUser.newBuilder();

        // A missing key makes get return null, so getAsInt throws; a value that is not a number
        // also throws. The catch turns any such failure into a null result, so one bad field
        // discards the whole object.
        try {
            builder.setUserProtectiveGearCnt(jsonObject.get("UserProtectiveGearCnt").getAsInt());
            builder.setUserReduceOutdoorCnt(jsonObject.get("UserReduceOutdoorCnt").getAsInt());
            builder.setUserReduceIndoorCnt(jsonObject.get("UserReduceIndoorCnt").getAsInt());
            builder.setUserInfoSeekCnt(jsonObject.get("UserInfoSeekCnt").getAsInt());
            builder.setUserOther(jsonObject.get("UserOther").getAsInt());
            builder.setUserNone(jsonObject.get("UserNone").getAsInt());
        } catch (Exception e) {
            return null;
        }

        return builder.build();
    }
}
