/*
 * Converts Badge objects to and from JSON for Gson, writing all eleven properties on output and
 * reading them back through Badge's builder. Unlike Choice or Question, every property is optional
 * on input: each one is read only if its key is present, so a partial object still builds. The
 * badge ID travels under the key "id" in both directions, which keeps the two methods symmetric.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.Badge;

import java.lang.reflect.Type;

/**
 * Custom JSON Serializer/Deserializer for the Badge class.
 */
public class BadgeSerializer implements JsonSerializer<Badge>,
        JsonDeserializer<Badge> {

    @Override
    public JsonElement serialize(Badge badge, Type type, JsonSerializationContext context) {

        final JsonObject jsonObject = new JsonObject();
        // The ID is written as "id", not "badgeID"; the deserializer reads the same key.
        jsonObject.addProperty("id", badge.getBadgeID());
        jsonObject.addProperty("badge", badge.getBadge());
        jsonObject.addProperty("description", badge.getDescription());
        jsonObject.addProperty("surveyTypeID", badge.getSurveyTypeID());
        jsonObject.addProperty("surveyType", badge.getSurveyType());
        jsonObject.addProperty("weekID", badge.getWeekID());
        jsonObject.addProperty("sequence", badge.getSequence());
        jsonObject.addProperty("imageName", badge.getImageName());
        jsonObject.addProperty("badgeColor", badge.getBadgeColor());
        jsonObject.addProperty("maxShown", badge.getMaxShown());
        jsonObject.addProperty("enabled", badge.getEnabled());
        return jsonObject;
    }


    @Override
    public Badge deserialize(JsonElement jsonElement, Type type,
                             JsonDeserializationContext context) throws JsonParseException {

        // Anything other than a JSON object yields null.
        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final Badge.Builder builder = Badge.newBuilder();

        // Absent keys are skipped and leave whatever the builder holds by default, so an empty
        // object {} still reaches build. A present key with an unusable value, for example enabled
        // given as an object, still throws and discards the whole badge.
        try {

            if (jsonObject.has("id")) {
                builder.setBadgeID(jsonObject.get("id").getAsInt());
            }

            if (jsonObject.has("badge")) {
                builder.setBadge(jsonObject.get("badge").getAsString());
            }

            if (jsonObject.has("description")) {
                builder.setDescription(jsonObject.get("description").getAsString());
            }

            if (jsonObject.has("surveyTypeID")) {
                builder.setSurveyTypeID(jsonObject.get("surveyTypeID").getAsInt());
            }

            if (jsonObject.has("surveyType")) {
                builder.setSurveyType(jsonObject.get("surveyType").getAsString());
            }

            if (jsonObject.has("weekID")) {
                builder.setWeekID(jsonObject.get("weekID").getAsInt());
            }

            if (jsonObject.has("sequence")) {
                builder.setSequence(jsonObject.get("sequence").getAsInt());
            }

            if (jsonObject.has("imageName")) {
                builder.setImageName(jsonObject.get("imageName").getAsString());
            }

            if (jsonObject.has("badgeColor")) {
                builder.setBadgeColor(jsonObject.get("badgeColor").getAsString());
            }

            if (jsonObject.has("maxShown")) {
                builder.setMaxShown(jsonObject.get("maxShown").getAsInt());
            }

            if (jsonObject.has("enabled")) {
                builder.setEnabled(jsonObject.get("enabled").getAsBoolean());
            }

        } catch (Exception e) {
            return null;
        }

        return builder.build();
    }
}
