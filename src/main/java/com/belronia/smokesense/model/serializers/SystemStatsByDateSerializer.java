/*
 * Gson adapter for SystemStatsByDate that maps its ten statistics to one flat JSON object and
 * back. The first six are integer counts of users, observations and actions. The last four are
 * percentages held as doubles. serialize writes each getter under a capitalized key, and
 * deserialize reads the same keys into the model's builder in the same order. Every key is
 * required when reading.
 */
package com.belronia.smokesense.model.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belronia.smokesense.model.SystemStatsByDate;

import java.lang.reflect.Type;

/**
 * Custom JSON Serializer/Deserializer for the SystemStatsByDate class.
 */
public class SystemStatsByDateSerializer implements JsonSerializer<SystemStatsByDate>,
        JsonDeserializer<SystemStatsByDate> {

    @Override
    public JsonElement serialize(SystemStatsByDate src, Type type, JsonSerializationContext context) {

        // The counts go out as JSON integers and the percentage fields as JSON decimals, matching
        // the getAsInt and getAsDouble reads below.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("AllUserCount", src.getAllUserCount());
        jsonObject.addProperty("SmokeObsvCount", src.getSmokeObsvCount());
        jsonObject.addProperty("TotalActionsCount", src.getTotalActionsCount());
        jsonObject.addProperty("TwoWeeksActionCount", src.getTwoWeeksActionCount());
        jsonObject.addProperty("UserCountSmokeDay", src.getUserCountSmokeDay());
        jsonObject.addProperty("UserCountTookAction", src.getUserCountTookAction());
        jsonObject.addProperty("UserPctBeforeImpact", src.getUserPctBeforeImpact());
        jsonObject.addProperty("PctTookAction", src.getPctTookAction());
        jsonObject.addProperty("TotalPctBeforeImpact", src.getTotalPctBeforeImpact());
        jsonObject.addProperty("TotalPctAfterImpact", src.getTotalPctAfterImpact());
        return jsonObject;
    }


    @Override
    public SystemStatsByDate deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext context) throws JsonParseException {

        // Anything other than a JSON object, such as null or an array, yields null.
        if (!jsonElement.isJsonObject()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();

        final SystemStatsByDate.Builder builder = SystemStatsByDate.newBuilder();

        try {
            // Each key must be present; a missing one makes get return null and the call on it
            // throws.
            builder.setAllUserCount(jsonObject.get("AllUserCount").getAsInt());
            builder.setSmokeObsvCount(jsonObject.get("SmokeObsvCount").getAsInt());
            builder.setTotalActionsCount(jsonObject.get("TotalActionsCount").getAsInt());
            builder.setTwoWeeksActionCount(jsonObject.get("TwoWeeksActionCount").getAsInt());
            builder.setUserCountSmokeDay(jsonObject.get("UserCountSmokeDay").getAsInt());
            builder.setUserCountTookAction(jsonObject.get("UserCountTookAction").getAsInt());
            // The percentages are read as doubles, so a whole-number JSON value such as 40 comes
            // back as 40.0.
            builder.setUserPctBeforeImpact(jsonObject.get("UserPctBeforeImpact").getAsDouble());
            builder.setPctTookAction(jsonObject.get("PctTookAction").getAsDouble());
            builder.setTotalPctBeforeImpact(jsonObject.get("TotalPctBeforeImpact").getAsDouble());
            builder.setTotalPctAfterImpact(jsonObject.get("TotalPctAfterImpact").getAsDouble());
        } catch (Exception e) {
            return null;
        }

        return builder.build();
    }
}
