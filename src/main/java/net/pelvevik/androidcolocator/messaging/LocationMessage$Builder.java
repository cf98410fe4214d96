/*
 * Gathers latitude, longitude, altitude, accuracy and timestamp through chainable setters and
 * hands them to LocationMessage in build. The copy constructor seeds all five fields from an
 * existing message, so a single field can be replaced before rebuilding.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class LocationMessage$Builder extends Message.Builder<LocationMessage> {

    public Double latitude;
    public Double longitude;
    public Double altitude;
    public Double accuracy;
    public Long timestamp;

    public LocationMessage$Builder() {
    }

    public LocationMessage$Builder(LocationMessage message) {
        super(message);
        if (message != null) {
            this.latitude = message.latitude;
            this.longitude = message.longitude;
            this.altitude = message.altitude;
            this.accuracy = message.accuracy;
            this.timestamp = message.timestamp;
        }
    }

    public final LocationMessage$Builder latitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public final LocationMessage$Builder longitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public final LocationMessage$Builder altitude(Double altitude) {
        this.altitude = altitude;
        return this;
    }

    public final LocationMessage$Builder accuracy(Double accuracy) {
        this.accuracy = accuracy;
        return this;
    }

    public final LocationMessage$Builder timestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * checkRequiredFields rejects the builder if latitude, longitude, accuracy or timestamp is
     * null; altitude is the only field that may be left unset.
     */
    public final LocationMessage build() {
        this.checkRequiredFields();
        return new LocationMessage(this);
    }
}
