/*
 * Immutable Wire message for a position. It holds x, y and error as DOUBLE, utmzone as UINT32 held
 * in an Integer, and hemisphere as BOOL, all five REQUIRED. It is built either through the public
 * constructor or via PositionMessage$Builder, compares by all five fields and caches its hash.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class PositionMessage extends Message {

    public static final Double DEFAULT_X = 0.0;
    public static final Double DEFAULT_Y = 0.0;
    public static final Double DEFAULT_ERROR = 0.0;
    public static final Integer DEFAULT_UTMZONE = 0;
    public static final Boolean DEFAULT_HEMISPHERE = false;

    @com.squareup.wire.ProtoField(tag = 1, type = Message.Datatype.DOUBLE, label = Message.Label.REQUIRED)
    public final Double x;
    @com.squareup.wire.ProtoField(tag = 2, type = Message.Datatype.DOUBLE, label = Message.Label.REQUIRED)
    public final Double y;
    @com.squareup.wire.ProtoField(tag = 3, type = Message.Datatype.DOUBLE, label = Message.Label.REQUIRED)
    public final Double error;
    /**
     * UINT32 on the wire but a signed Java Integer here, so a value above Integer.MAX_VALUE
     * appears negative.
     */
    @com.squareup.wire.ProtoField(tag = 4, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer utmzone;
    @com.squareup.wire.ProtoField(tag = 5, type = Message.Datatype.BOOL, label = Message.Label.REQUIRED)
    public final Boolean hemisphere;

    public PositionMessage(Double x, Double y, Double error, Integer utmzone, Boolean hemisphere) {
        this.x = x;
        this.y = y;
        this.error = error;
        this.utmzone = utmzone;
        this.hemisphere = hemisphere;
    }

    PositionMessage(PositionMessage$Builder builder) {
        this(builder.x, builder.y, builder.error, builder.utmzone, builder.hemisphere);
        setBuilder(builder);
    }

    /**
     * Identity gives true at once. Otherwise the fields are compared in declaration order, and the
     * first mismatch ends the check.
     */
    public final boolean equals(Object obj) {
        return obj != this ? !(obj instanceof PositionMessage) ? false : equals(this.x, ((PositionMessage) obj).x) && equals(this.y, ((PositionMessage) obj).y) && equals(this.error, ((PositionMessage) obj).error) && equals(this.utmzone, ((PositionMessage) obj).utmzone) && equals(this.hemisphere, ((PositionMessage) obj).hemisphere) : true;
    }

    /**
     * Accumulates x, y, error, utmzone and hemisphere as h = h*37 + fieldHash, with null as 0.
     * With only utmzone = 33 set, the result is 33*37 = 1221. With only hemisphere = true, it is
     * Boolean's hash, 1231.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            int i;
            int hashCode = (this.x != null ? this.x.hashCode() : 0) * 37;
            if (this.y != null) {
                i = this.y.hashCode();
            } else {
                i = 0;
            }
            i = (hashCode + i) * 37;
            if (this.error != null) {
                hashCode = this.error.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode = (i + hashCode) * 37;
            if (this.utmzone != null) {
                i = this.utmzone.hashCode();
            } else {
                i = 0;
            }
            i = (hashCode + i) * 37;
            if (this.hemisphere != null) {
                hashCode = this.hemisphere.hashCode();
            } else {
                hashCode = 0;
            }
            result = i + hashCode;
            this.hashCode = result;
        }
        return result;
    }
}
