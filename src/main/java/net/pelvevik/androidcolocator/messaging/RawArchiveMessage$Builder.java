/*
 * Builder for RawArchiveMessage that gathers a client message, a scaling message and a latency
 * record through chained setters, optionally seeded from an existing archive message.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class RawArchiveMessage$Builder extends Message.Builder<RawArchiveMessage> {
    public ClientMessage clientMessage;
    public Latency latency;
    public ScalingMessage scale;

    public RawArchiveMessage$Builder() {
    }

    public RawArchiveMessage$Builder(RawArchiveMessage message) {
        super(message);
        if (message != null) {
            this.clientMessage = message.clientMessage;
            this.scale = message.scale;
            this.latency = message.latency;
        }
    }

    public final RawArchiveMessage$Builder clientMessage(ClientMessage clientMessage) {
        this.clientMessage = clientMessage;
        return this;
    }

    public final RawArchiveMessage$Builder scale(ScalingMessage scale) {
        this.scale = scale;
        return this;
    }

    public final RawArchiveMessage$Builder latency(Latency latency) {
        this.latency = latency;
        return this;
    }

    /**
     * No required-field check runs here, since every field of the message is optional. Any of the
     * three may be null.
     */
    public final RawArchiveMessage build() {
        return new RawArchiveMessage(this);
    }
}
