/*
 * Converts WCIDContent to and from a JSON object of six fields. When reading, contentID, type,
 * text and sequence are required, while the two link fields are optional as a pair. Serializing
 * always writes all six properties, and deserializing rebuilds the value through
 * WCIDContent.Builder, returning null for non-object or malformed input.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.WCIDContent;

import java.lang.reflect.Type;

/**
 * Custom Gson serializer and deserializer for the {@link WCIDContent} model class.
 */
public class WCIDContentSerializer implements JsonSerializer<WCIDContent>,
        JsonDeserializer<WCIDContent> {

    @Override
    public JsonElement serialize(WCIDContent src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("contentID", src.getContentID());
        jsonObject.addProperty("type", src.getType());
        jsonObject.addProperty("text", src.getText());
        jsonObject.addProperty("linkText", src.getLinkText());
        jsonObject.addProperty("linkURL", src.getLinkURL());
        jsonObject.addProperty("sequence", src.getSequence());
        return jsonObject;
    }

    @Override
    public WCIDContent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            // Build a new content object from the json object
            WCIDContent.Builder newBuilder = WCIDContent.newBuilder();
            try {
                // contentID must be numeric: a string such as "abc" throws NumberFormatException
                // and the method returns null.
                newBuilder.setContentID(jsonObject.get("contentID").getAsInt());
                newBuilder.setType(jsonObject.get("type").getAsString());
                newBuilder.setText(jsonObject.get("text").getAsString());
                // Link text and URL are set only when both keys exist, so an object with linkText
                // but no linkURL builds content with neither set.
                if (jsonObject.has("linkText") && jsonObject.has("linkURL")) {
                    newBuilder.setLinkText(jsonObject.get("linkText").getAsString());
                    newBuilder.setLinkURL(jsonObject.get("linkURL").getAsString());
                }
                // sequence is read after the optional link pair, and its absence still fails the
                // whole parse and gives null.
                newBuilder.setSequence(jsonObject.get("sequence").getAsInt());
            } catch (Exception e) {
                return null;
            }
            return newBuilder.build();
        }
        return null;
    }

}
