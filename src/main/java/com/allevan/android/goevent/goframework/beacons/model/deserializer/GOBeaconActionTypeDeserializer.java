/*
 * Gson deserializer for beacon actions. It picks the concrete action class from the JSON "type"
 * member and parses the element as that class with the shared provider Gson. Unknown or unreadable
 * input becomes an empty notify action, so the whole parse does not fail.
 */
package com.allevan.android.goevent.goframework.beacons.model.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.action.GOAbstractBeaconAction;
import com.allevan.android.goevent.goframework.beacons.model.action.GOBeaconActionNotify;
import com.allevan.android.goevent.goframework.beacons.model.action.GOBeaconActionOpenURL;

import java.lang.reflect.Type;

public class GOBeaconActionTypeDeserializer extends GOAbstractTypeDeserializer implements JsonDeserializer<GOAbstractBeaconAction> {

	@Override public GOAbstractBeaconAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
            switch (getType(json)) {
                case "open_url":
                    return GOBeaconRegionProvider.gson.fromJson(json, GOBeaconActionOpenURL.class);
                case "alert":
                    // fallthrough
                case "notify":
                    return GOBeaconRegionProvider.gson.fromJson(json, GOBeaconActionNotify.class);
                default:
                    // Unrecognised types, e.g. "vibrate", fall back to a notify action with
                    // default fields.
                    return new GOBeaconActionNotify();
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            return new GOBeaconActionNotify();
        }
	}
}
