/*
 * Defines an immutable protobuf message that pairs a required unsigned 32-bit id with an optional
 * unsigned 64-bit time. Both values are compared in equals and folded into hashCode.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Latency extends Message {

    public static final Integer DEFAULT_LATENCYDID = 0;
    public static final Long DEFAULT_TIME = 0L;
    @ProtoField(
            tag = 1,
            type = Message.Datatype.UINT32,
            label = Message.Label.REQUIRED
    )
    public final Integer latencydId;
    /**
     * The field has no REQUIRED label, so a builder may leave time null and the message still
     * builds.
     */
    @ProtoField(
            tag = 2,
            type = Message.Datatype.UINT64
    )
    public final Long time;

    public Latency(Integer latencydId, Long time) {
        this.latencydId = latencydId;
        this.time = time;
    }

    Latency(Latency$Builder builder) {
        this(builder.latencydId, builder.time);
        this.setBuilder(builder);
    }

    public final boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof Latency)) {
            return false;
        } else {
            Latency o = (Latency)other;
            return this.equals(this.latencydId, o.latencydId) && this.equals(this.time, o.time);
        }
    }

    /**
     * Example: latencydId 5 and a null time give 5 * 37 + 0 = 185, which is stored in the
     * inherited cache field. Only a result of 0 is recomputed on later calls.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.latencydId != null?this.latencydId.hashCode():0;
            result = result * 37 + (this.time != null?this.time.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }
}
