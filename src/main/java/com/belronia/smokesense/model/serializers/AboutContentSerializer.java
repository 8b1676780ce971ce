/*
 * Converts AboutContent objects to and from flat JSON objects for Gson, writing six properties on
 * the way out and rebuilding the object through its builder on the way in. Reading is
 * all-or-nothing: a missing or wrongly typed required property makes deserialize return null
 * rather than throw.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.AboutContent;

import java.lang.reflect.Type;

/**
 * Custom JSON Serializer/Deserializer for the AboutContent class.
 */
public class AboutContentSerializer implements JsonSerializer<AboutContent>,
        JsonDeserializer<AboutContent> {
    @Override
    public JsonElement serialize(AboutContent obj, Type type, JsonSerializationContext context) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("contentID", obj.getContentID());
        jsonObject.addProperty("type", obj.getType());
        jsonObject.addProperty("text", obj.getText());
        jsonObject.addProperty("linkText", obj.getLinkText());
        jsonObject.addProperty("linkURL", obj.getLinkURL());
        jsonObject.addProperty("sequence", obj.getSequence());

        return jsonObject;
    }


    @Override
    public AboutContent deserialize(JsonElement jsonElement, Type type,
                                    JsonDeserializationContext context) throws JsonParseException {

        // Input that is not a JSON object, such as an array or a bare string, yields null instead
        // of a JsonParseException.
        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final AboutContent.Builder builder = AboutContent.newBuilder();

        // JsonObject.get returns null for an absent key, so a missing contentID, type, text or
        // sequence throws a NullPointerException on the chained getAs call, and the catch turns
        // that into a null result.
        try {
            builder.setContentID(jsonObject.get("contentID").getAsInt());
            builder.setType(jsonObject.get("type").getAsString());
            builder.setText(jsonObject.get("text").getAsString());

            // The link fields are optional; they are only set when both are present
            if (jsonObject.has("linkText") && jsonObject.has("linkURL")) {
                // With only one of the pair present, for example linkText without linkURL, neither
                // link field is set.
                builder.setLinkText(jsonObject.get("linkText").getAsString());
                builder.setLinkURL(jsonObject.get("linkURL").getAsString());
            }

            builder.setSequence(jsonObject.get("sequence").getAsInt());

        } catch (Exception e) {
            return null;
        }

        return builder.build();
    }
}
