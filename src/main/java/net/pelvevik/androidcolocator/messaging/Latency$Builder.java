/*
 * Chainable builder for Latency. build checks required fields first, which covers only latencydId,
 * so time may stay null. A null message passed to the copy constructor leaves both fields unset.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class Latency$Builder extends Message.Builder<Latency> {

    public Integer latencydId;
    public Long time;

    public Latency$Builder() {
    }

    public Latency$Builder(Latency message) {
        super(message);
        if(message != null) {
            this.latencydId = message.latencydId;
            this.time = message.time;
        }

    }

    public final Latency$Builder latencydId(Integer latencydId) {
        this.latencydId = latencydId;
        return this;
    }

    public final Latency$Builder time(Long time) {
        this.time = time;
        return this;
    }

    public final Latency build() {
        this.checkRequiredFields();
        return new Latency(this);
    }
}
