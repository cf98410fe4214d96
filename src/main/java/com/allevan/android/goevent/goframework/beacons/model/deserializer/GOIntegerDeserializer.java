/*
 * Lenient Integer deserializer: a value Gson cannot read as a number, such as "12a", becomes null
 * instead of an exception, while 12 still gives 12.
 */
package com.allevan.android.goevent.goframework.beacons.model.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GOIntegerDeserializer implements JsonDeserializer<Integer> {

	@Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
			// A fresh Gson has no custom adapters registered, so this deserializer is not
			// re-entered for the same value.
			return new Gson().fromJson(json, typeOfT);
		} catch (JsonSyntaxException | NumberFormatException e) {
			return null;
		}
	}
}
