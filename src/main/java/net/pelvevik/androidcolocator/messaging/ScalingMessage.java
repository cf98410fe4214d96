/*
 * Immutable Wire message pairing a required STRING polygon with a required UINT64 people count. It
 * is compared by both fields, and its hash is computed once and then cached.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class ScalingMessage extends Message {

    public static final String DEFAULT_POLYGON = "";
    public static final Long DEFAULT_PEOPLE = 0L;

    @com.squareup.wire.ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String polygon;
    @com.squareup.wire.ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long people;

    public ScalingMessage(String polygon, Long people) {
        this.polygon = polygon;
        this.people = people;
    }

    ScalingMessage(ScalingMessage$Builder builder) {
        this(builder.polygon, builder.people);
        setBuilder(builder);
    }

    public final boolean equals(Object obj) {
        return obj != this ? !(obj instanceof ScalingMessage) ? false : equals(this.polygon, ((ScalingMessage) obj).polygon) && equals(this.people, ((ScalingMessage) obj).people) : true;
    }

    /**
     * The hash is polygonHash*37 + peopleHash, with null as 0. With polygon null and people = 5 it
     * is 0*37 + 5 = 5. With both fields null it is 0, which looks uncached and is recomputed on
     * each call.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = ((this.polygon != null ? this.polygon.hashCode() : 0) * 37) + (this.people != null ? this.people.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }
}
