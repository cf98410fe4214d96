/*
 * Immutable Wire message holding two required DOUBLE values, lat and lng, with value equality and
 * a hash cached after the first call.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class PosResponseMessage extends Message {

    public static final Double DEFAULT_LAT = 0.0;
    public static final Double DEFAULT_LNG = 0.0;

    @com.squareup.wire.ProtoField(tag = 1, type = Message.Datatype.DOUBLE, label = Message.Label.REQUIRED)
    public final Double lat;
    @com.squareup.wire.ProtoField(tag = 2, type = Message.Datatype.DOUBLE, label = Message.Label.REQUIRED)
    public final Double lng;

    public PosResponseMessage(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    PosResponseMessage(PosResponseMessage$Builder builder) {
        this(builder.lat, builder.lng);
        setBuilder(builder);
    }

    public final boolean equals(Object obj) {
        return obj != this ? !(obj instanceof PosResponseMessage) ? false : equals(this.lat, ((PosResponseMessage) obj).lat) && equals(this.lng, ((PosResponseMessage) obj).lng) : true;
    }

    /**
     * Computes latHash*37 + lngHash, counting null as 0. For lat = lng = 0.0 both Double hashes
     * are 0, so the result is 0 and is recomputed each time. Double hashes -0.0 as -2147483648,
     * not 0, so -0.0 and 0.0 hash differently.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = ((this.lat != null ? this.lat.hashCode() : 0) * 37) + (this.lng != null ? this.lng.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }
}
