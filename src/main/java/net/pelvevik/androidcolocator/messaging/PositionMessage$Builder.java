/*
 * Builder for PositionMessage that gathers five coordinate fields through chained setters and
 * builds an immutable message. Seeding from an existing message copies all five values. build
 * refuses to construct the message while any of them is null, because every field is declared
 * REQUIRED.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class PositionMessage$Builder extends Message.Builder<PositionMessage> {
    public Double error;
    public Boolean hemisphere;
    public Double x;
    public Double y;
    public Integer utmzone;

    public PositionMessage$Builder() {
    }

    /**
     * A null message leaves all fields null, so build fails until each setter has been called.
     */
    public PositionMessage$Builder(PositionMessage message) {
        super(message);
        if (message != null) {
            this.x = message.x;
            this.y = message.y;
            this.error = message.error;
            this.utmzone = message.utmzone;
            this.hemisphere = message.hemisphere;
        }
    }

    public final PositionMessage$Builder x(Double x) {
        this.x = x;
        return this;
    }

    public final PositionMessage$Builder y(Double y) {
        this.y = y;
        return this;
    }

    public final PositionMessage$Builder error(Double error) {
        this.error = error;
        return this;
    }

    public final PositionMessage$Builder utmzone(Integer utmzone) {
        this.utmzone = utmzone;
        return this;
    }

    public final PositionMessage$Builder hemisphere(Boolean hemisphere) {
        this.hemisphere = hemisphere;
        return this;
    }

    public final PositionMessage build() {
        checkRequiredFields();
        return new PositionMessage(this);
    }
}
