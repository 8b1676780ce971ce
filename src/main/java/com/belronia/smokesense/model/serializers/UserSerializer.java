package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.User;

import java.lang.reflect.Type;

import org.joda.time.format.DateTimeFormatter;

/**
 * Custom Gson serializer and deserializer for the {@link User} model class.
 */
public class UserSerializer implements JsonSerializer<User>, JsonDeserializer<User> {

    /**
     * The same formatter prints lastActiveUTC and parses it back, so its pattern must accept every
     * string it prints.
     */
    private final DateTimeFormatter formatter;

    /**
     * Constructor that utilizes a specific formatted date/time string parser,
     * which allows for the creation of a {@link DateTime} object given a properly
     * formatted date/time string. Reverse-process for serializing a {@link User} model.
     *
     * @param formatter joda time library date/time formatter
     */
    public UserSerializer(final DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public JsonElement serialize(User src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonPost = new JsonObject();
        jsonPost.addProperty("userId", src.getUserId());
        jsonPost.addProperty("guid", src.getGuid());
        jsonPost.addProperty("zipCode", src.getZipCode());
        jsonPost.addProperty("nickname", src.getNickname());
        // The key is "lastActiveUTC" though the getter is getLastActiveLT; deserialize reads this
        // same key back, so both spellings must change together.
        jsonPost.addProperty("lastActiveUTC", formatter.print(src.getLastActiveLT()));
        jsonPost.addProperty("upgradedToNewApp", src.getUpgradedToNewApp());
        return jsonPost;
    }

    @Override
    public User deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Input that is not a JSON object (an array or a primitive) yields null rather than an
        // exception.
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            // Build a new user object from the json object
            User.Builder newBuilder = User.newBuilder();
            // Any failure inside (a missing required key, a wrong type, an unparseable date)
            // discards the partly filled builder, and the whole user becomes null.
            try {
                if (jsonObject.has("userId")) {
                    newBuilder.setUserId(jsonObject.get("userId").getAsInt());
                }
                // guid and lastActiveUTC have no has() check, so they are required; the other keys
                // are optional and keep the builder's defaults when absent.
                newBuilder.setGuid(jsonObject.get("guid").getAsString());
                if (jsonObject.has("zipCode")) {
                    newBuilder.setZipCode(jsonObject.get("zipCode").getAsString());
                }
                // A key present with JSON null still passes has(), and its getAsString throws, so
                // the result is null.
                if (jsonObject.has("nickname")) {
                    newBuilder.setNickname(jsonObject.get("nickname").getAsString());
                }
                // parseDateTime throws IllegalArgumentException when the text does not match the
                // formatter's pattern; the catch below turns that into null.
                newBuilder.setLastActiveLT(formatter.parseDateTime(jsonObject.get("lastActiveUTC").getAsString()));
                if (jsonObject.has("upgradedToNewApp")) {
                    newBuilder.setUpgradedToNewApp(jsonObject.get("upgradedToNewApp").getAsBoolean());
                }
            } catch (Exception e) {
                return null;
            }
            return newBuilder.build();
        }
        return null;
    }

}
