/*
 * Immutable Wire message carrying a single required UINT64 interval, with value equality and a
 * cached hash that is the interval's Long hash, or 0 when the interval is null.
 * PosRequestMessage$Builder supplies the builder path through the package-private constructor.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class PosRequestMessage extends Message {

    public static final Long DEFAULT_INTERVAL = 0L;

    @com.squareup.wire.ProtoField(tag = 1, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long interval;

    public PosRequestMessage(Long interval) {
        this.interval = interval;
    }

    PosRequestMessage(PosRequestMessage$Builder builder) {
        this(builder.interval);
        setBuilder(builder);
    }

    public final boolean equals(Object obj) {
        boolean z = false;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PosRequestMessage)) {
            return false;
        }
        if (equals(this.interval, ((PosRequestMessage) obj).interval)) {
            z = true;
        }
        return z;
    }

    /**
     * Long.hashCode(5) is 5. An interval of 0 hashes to 0, which looks uncached, so that hash is
     * recomputed on each call.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = this.interval != null ? this.interval.hashCode() : 0;
            this.hashCode = result;
        }
        return result;
    }
}
