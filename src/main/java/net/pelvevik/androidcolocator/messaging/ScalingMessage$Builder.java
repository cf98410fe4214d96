/*
 * Builder for ScalingMessage that collects a polygon string and a people count through chained
 * setters. Its build rejects the message if either required field is still null.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class ScalingMessage$Builder extends Message.Builder<ScalingMessage> {
    public Long people;
    public String polygon;

    public ScalingMessage$Builder() {
    }

    /**
     * Seeding from a null message leaves both fields unset.
     */
    public ScalingMessage$Builder(ScalingMessage message) {
        super(message);
        if (message != null) {
            this.polygon = message.polygon;
            this.people = message.people;
        }
    }

    public final ScalingMessage$Builder polygon(String polygon) {
        this.polygon = polygon;
        return this;
    }

    public final ScalingMessage$Builder people(Long people) {
        this.people = people;
        return this;
    }

    public final ScalingMessage build() {
        checkRequiredFields();
        return new ScalingMessage(this);
    }
}
