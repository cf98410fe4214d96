/*
 * Lenient UUID deserializer: a malformed UUID string yields null instead of failing the parse of
 * the enclosing object.
 */
package com.allevan.android.goevent.goframework.beacons.model.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.UUID;

public class GOUUIDDeserializer implements JsonDeserializer<UUID> {

    @Override
    public UUID deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        UUID uuid = null;
        try {
            // A fresh Gson uses its built-in UUID handling, so this deserializer is not called
            // again recursively.
            uuid = new Gson().fromJson(jsonElement, UUID.class);
        } catch(IllegalArgumentException | JsonSyntaxException ignored) {} // Gson 2.10 wraps UUID.fromString's error
        return uuid;
    }
}
