/*
 * Builder that collects a lat and lng pair through chained setters, optionally seeded from an
 * existing PosResponseMessage. Its build rejects the message if either required coordinate is
 * still null.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class PosResponseMessage$Builder extends Message.Builder<PosResponseMessage> {
    public Double lat;
    public Double lng;

    public PosResponseMessage$Builder() {
    }

    public PosResponseMessage$Builder(PosResponseMessage message) {
        super(message);
        if (message != null) {
            this.lat = message.lat;
            this.lng = message.lng;
        }
    }

    public final PosResponseMessage$Builder lat(Double lat) {
        this.lat = lat;
        return this;
    }

    public final PosResponseMessage$Builder lng(Double lng) {
        this.lng = lng;
        return this;
    }

    public final PosResponseMessage build() {
        checkRequiredFields();
        return new PosResponseMessage(this);
    }
}
