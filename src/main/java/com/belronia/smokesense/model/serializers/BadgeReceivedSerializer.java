/*
 * Maps BadgeReceived to and from a two-property JSON object for Gson: an integer badgeReceived and
 * a string badge. Both properties are required when reading, and the builder is only built once
 * both have been read.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.BadgeReceived;

import java.lang.reflect.Type;

/**
 * Custom JSON Serializer/Deserializer for the BadgeReceived class.
 */
public class BadgeReceivedSerializer implements JsonSerializer<BadgeReceived>,
        JsonDeserializer<BadgeReceived> {
    @Override
    public JsonElement serialize(BadgeReceived badgeReceived, Type type, JsonSerializationContext context) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("badgeReceived", badgeReceived.getBadgeReceived());
        jsonObject.addProperty("badge", badgeReceived.getBadge());

        return jsonObject;
    }


    @Override
    public BadgeReceived deserialize(JsonElement jsonElement, Type type,
                                     JsonDeserializationContext context) throws JsonParseException {

        // Non-object input returns null rather than raising JsonParseException, so callers must
        // check the result.
        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final BadgeReceived.Builder builder = BadgeReceived.newBuilder();

        // An absent key makes get return null and the chained getAs call throw. A value of the
        // wrong kind, such as an object for badge, also throws. Either case ends in a null result.
        try {
            builder.setBadgeReceived(jsonObject.get("badgeReceived").getAsInt());
            builder.setBadge(jsonObject.get("badge").getAsString());

        } catch (Exception e) {
            return null;
        }

        return builder.build();

    }

}
