/*
 * Defines an immutable protobuf message, mapped by the Wire library through its ProtoField tags,
 * carrying two flags, four integers, a float and a string, all of them optional. Instances come
 * from the public constructor or from GeoSettings$Builder, which passes in its fields and its
 * unknown-field data. equals and hashCode both cover all eight fields, so equal messages behave as
 * equal keys in hash-based collections.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GeoSettings extends Message {

    /**
     * Wire leaves absent fields null; these constants are the values a reader should fall back to,
     * and nothing in this class applies them.
     */
    public static final String DEFAULT_STATE = "";
    public static final Boolean DEFAULT_GPS = false;
    public static final Boolean DEFAULT_NETWORK = false;
    public static final Integer DEFAULT_CYCLEON = 0;
    public static final Integer DEFAULT_CYCLEOFF = 0;
    public static final Integer DEFAULT_INTERVAL = 0;
    public static final Integer DEFAULT_MINDISTANCE = 0;
    public static final Float DEFAULT_ACCURACY = 0F;
    /**
     * Tags 1 to 8 are each field's identity in the encoded form, so renumbering one breaks
     * compatibility with messages already encoded.
     */
    @ProtoField(tag = 1, type = Message.Datatype.BOOL)
    public final Boolean gps;
    @ProtoField(tag = 2, type = Message.Datatype.BOOL)
    public final Boolean network;
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public final Integer cycleOn;
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public final Integer cycleOff;
    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public final Integer interval;
    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public final Integer minDistance;
    @ProtoField(tag = 7, type = Message.Datatype.FLOAT)
    public final Float accuracy;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public final String state;

    public GeoSettings(Boolean gps, Boolean network, Integer cycleOn, Integer cycleOff, Integer interval, Integer minDistance, Float accuracy, String state) {
        this.gps = gps;
        this.network = network;
        this.cycleOn = cycleOn;
        this.cycleOff = cycleOff;
        this.interval = interval;
        this.minDistance = minDistance;
        this.accuracy = accuracy;
        this.state = state;
    }

    /**
     * setBuilder copies the builder's unknown fields into the message, so fields with tags this
     * class does not declare survive a decode, rebuild and re-encode.
     */
    GeoSettings(GeoSettings$Builder builder) {
        this(builder.gps, builder.network, builder.cycleOn, builder.cycleOff, builder.interval, builder.minDistance, builder.accuracy, builder.state);
        this.setBuilder(builder);
    }

    public final boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof GeoSettings)) {
            return false;
        } else {
            GeoSettings o = (GeoSettings)other;
            return this.equals(this.gps, o.gps) && this.equals(this.network, o.network) && this.equals(this.cycleOn, o.cycleOn) && this.equals(this.cycleOff, o.cycleOff) && this.equals(this.interval, o.interval) && this.equals(this.minDistance, o.minDistance) && this.equals(this.accuracy, o.accuracy) && this.equals(this.state, o.state);
        }
    }

    /**
     * The result is cached in the inherited hashCode field, where 0 means not yet computed, so a
     * message whose fields are all null hashes to 0 and is recomputed on every call. Fields are
     * folded in the same order that equals compares them, using multiplier 37 and counting null as
     * 0.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.gps != null?this.gps.hashCode():0;
            result = result * 37 + (this.network != null?this.network.hashCode():0);
            result = result * 37 + (this.cycleOn != null?this.cycleOn.hashCode():0);
            result = result * 37 + (this.cycleOff != null?this.cycleOff.hashCode():0);
            result = result * 37 + (this.interval != null?this.interval.hashCode():0);
            result = result * 37 + (this.minDistance != null?this.minDistance.hashCode():0);
            result = result * 37 + (this.accuracy != null?this.accuracy.hashCode():0);
            result = result * 37 + (this.state != null?this.state.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }
}
