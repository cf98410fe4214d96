/*
 * Gson deserializer for beacon triggers. It selects the trigger subclass from the JSON "type"
 * member and parses the element with the shared provider Gson. Unknown types and unreadable input
 * yield a plain trigger with no id, which GOBeaconTrigger.tryToMakeValid then rejects, so one bad
 * entry is dropped rather than aborting the parse.
 */
package com.allevan.android.goevent.goframework.beacons.model.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTriggerAlways;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTriggerDatetime;

import java.lang.reflect.Type;

public class GOBeaconTriggerTypeDeserializer extends GOAbstractTypeDeserializer implements JsonDeserializer<GOBeaconTrigger> {

	@Override
    public GOBeaconTrigger deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
            switch (getType(json)) {
                case "datetime":
                    return GOBeaconRegionProvider.gson.fromJson(json, GOBeaconTriggerDatetime.class);
                case "always":
                    return GOBeaconRegionProvider.gson.fromJson(json, GOBeaconTriggerAlways.class);
                default:
                    // A blank base trigger; its null id and mode make it invalid.
                    return new GOBeaconTrigger();
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            return new GOBeaconTrigger();
        }
	}
}
