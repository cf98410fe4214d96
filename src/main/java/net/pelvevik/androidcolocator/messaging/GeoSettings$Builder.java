/*
 * Holds the eight optional GeoSettings values in a mutable object that a caller can fill through
 * chainable setters. The caller either starts empty or seeds it from an existing message, sets
 * fields in any order, then calls build to get an immutable GeoSettings. Unset fields stay null,
 * because nothing here substitutes the DEFAULT_ constants of GeoSettings.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class GeoSettings$Builder extends Message.Builder<GeoSettings> {

    public Boolean gps;
    public Boolean network;
    public Integer cycleOn;
    public Integer cycleOff;
    public Integer interval;
    public Integer minDistance;
    public Float accuracy;
    public String state;

    public GeoSettings$Builder() {
    }

    /**
     * Copies every field from the given message so that one value can be changed and a new message
     * built. A null message leaves all fields null, and the super call carries over the message's
     * unknown fields.
     */
    public GeoSettings$Builder(GeoSettings message) {
        super(message);
        if (message != null) {
            this.gps = message.gps;
            this.network = message.network;
            this.cycleOn = message.cycleOn;
            this.cycleOff = message.cycleOff;
            this.interval = message.interval;
            this.minDistance = message.minDistance;
            this.accuracy = message.accuracy;
            this.state = message.state;
        }
    }

    public final GeoSettings$Builder gps(Boolean gps) {
        this.gps = gps;
        return this;
    }

    public final GeoSettings$Builder network(Boolean network) {
        this.network = network;
        return this;
    }

    public final GeoSettings$Builder cycleOn(Integer cycleOn) {
        this.cycleOn = cycleOn;
        return this;
    }

    public final GeoSettings$Builder cycleOff(Integer cycleOff) {
        this.cycleOff = cycleOff;
        return this;
    }

    public final GeoSettings$Builder interval(Integer interval) {
        this.interval = interval;
        return this;
    }

    public final GeoSettings$Builder minDistance(Integer minDistance) {
        this.minDistance = minDistance;
        return this;
    }

    public final GeoSettings$Builder accuracy(Float accuracy) {
        this.accuracy = accuracy;
        return this;
    }

    public final GeoSettings$Builder state(String state) {
        this.state = state;
        return this;
    }

    /**
     * No required-field check is made because no GeoSettings field is labelled required, so a
     * builder with every field still null builds successfully.
     */
    public final GeoSettings build() {
        return new GeoSettings(this);
    }
}
