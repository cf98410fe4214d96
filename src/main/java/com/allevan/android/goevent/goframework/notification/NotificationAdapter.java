/*
 * Gson adapter that keeps the concrete subclass of an AbsNotification across a round trip.
 * serialize writes the object's own fields plus its canonical class name under notification_type.
 * deserialize reads that name back, loads the class and parses the same JSON into it. Both
 * directions delegate to the Gson given to the constructor rather than to the context.
 */
package com.allevan.android.goevent.goframework.notification;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification;

import java.lang.reflect.Type;

public class NotificationAdapter implements JsonDeserializer<AbsNotification>, JsonSerializer<AbsNotification> {

    public static final String NOTIFICATION_VERSION = "725ce8f5071276699ec1be75ceb21f44";

    /**
     * This Gson must not itself route AbsNotification through this adapter, or serialize and
     * deserialize would call back into themselves.
     */
    private Gson gson;

    public NotificationAdapter(final Gson gson) {
        this.gson = gson;
    }

    @Override
    public JsonElement serialize(AbsNotification src, Type typeOfSrc, JsonSerializationContext context) {
        //Store the concrete class name so that deserialization can restore the subclass
        final JsonObject element = (JsonObject) gson.toJsonTree(src, typeOfSrc);
        // For example, a BeaconNotification gets notification_type set to its package-qualified
        // class name, which deserialize later passes to Class.forName.
        element.addProperty("notification_type", src.getClass().getCanonicalName());
        return element;
    }

    @Override
    public AbsNotification deserialize(final JsonElement json, final Type typeOfT,
                                       final JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = (JsonObject) json;
        final String className = jsonObject.get("notification_type").getAsString();
        AbsNotification notification;
        try {
            if(className != null) {
                final Class<?> tempClass;
                final Class<AbsNotification> superClass = AbsNotification.class;
                tempClass = Class.forName(className);
                // Rejects classes that are not AbsNotification subtypes and reports them the same
                // way as a missing class.
                if(superClass.isAssignableFrom(tempClass)) {
                    notification = gson.fromJson(json, (Class<AbsNotification>) tempClass);
                } else {
                    throw new ClassNotFoundException("Given type is not a child of AbsNotification; Can't instantiate");
                }
            } else {
                notification = null;
            }
        } catch (ClassNotFoundException e) {
            // Any unknown or rejected class name reaches the caller of Gson as a
            // JsonParseException.
            throw new JsonParseException(e);
        }
        return notification;
    }
}
