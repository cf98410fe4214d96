/*
 * Immutable Wire message that bundles a ClientMessage, a ScalingMessage and a Latency value under
 * tags 1 to 3. All three are optional, so any of them may be null. Equality compares the three in
 * order, and the hash is computed once and cached.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class RawArchiveMessage extends Message {
    @com.squareup.wire.ProtoField(tag = 1)
    public final ClientMessage clientMessage;
    @com.squareup.wire.ProtoField(tag = 2)
    public final ScalingMessage scale;
    @com.squareup.wire.ProtoField(tag = 3)
    public final Latency latency;

    public RawArchiveMessage(ClientMessage clientMessage, ScalingMessage scale, Latency latency) {
        this.clientMessage = clientMessage;
        this.scale = scale;
        this.latency = latency;
    }

    RawArchiveMessage(RawArchiveMessage$Builder builder) {
        this(builder.clientMessage, builder.scale, builder.latency);
        setBuilder(builder);
    }

    public final boolean equals(Object obj) {
        return obj != this ? !(obj instanceof RawArchiveMessage) ? false : equals(this.clientMessage, ((RawArchiveMessage) obj).clientMessage) && equals(this.scale, ((RawArchiveMessage) obj).scale) && equals(this.latency, ((RawArchiveMessage) obj).latency) : true;
    }

    /**
     * Combines the parts as (clientHash*37 + scaleHash)*37 + latencyHash, counting null as 0. A
     * message with every part null hashes to 0 and therefore recomputes on each call.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            int i;
            int hashCode = (this.clientMessage != null ? this.clientMessage.hashCode() : 0) * 37;
            if (this.scale != null) {
                i = this.scale.hashCode();
            } else {
                i = 0;
            }
            hashCode = (hashCode + i) * 37;
            if (this.latency != null) {
                i = this.latency.hashCode();
            } else {
                i = 0;
            }
            result = hashCode + i;
            this.hashCode = result;
        }
        return result;
    }
}
