/*
 * Shared helper that reads the JSON "type" string that the polymorphic beacon deserializers switch
 * on.
 */
package com.allevan.android.goevent.goframework.beacons.model.deserializer;

import com.google.gson.JsonElement;

public abstract class GOAbstractTypeDeserializer {

    protected String getType(JsonElement jsonElement) {
        return jsonElement.getAsJsonObject().get("type").getAsString();
    }
}
