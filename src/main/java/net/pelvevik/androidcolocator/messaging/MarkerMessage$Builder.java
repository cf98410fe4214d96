/*
 * Chainable builder for MarkerMessage's string and unsigned 64-bit time. Both fields are required,
 * so build fails in checkRequiredFields unless the setters, or the copy constructor given a
 * non-null message, supplied non-null values.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class MarkerMessage$Builder extends Message.Builder<MarkerMessage> {

    public String data;
    public Long time;

    public MarkerMessage$Builder() {
    }

    public MarkerMessage$Builder(MarkerMessage message) {
        super(message);
        if (message != null) {
            this.data = message.data;
            this.time = message.time;
        }
    }

    public final MarkerMessage$Builder data(String data) {
        this.data = data;
        return this;
    }

    public final MarkerMessage$Builder time(Long time) {
        this.time = time;
        return this;
    }

    public final MarkerMessage build() {
        this.checkRequiredFields();
        return new MarkerMessage(this);
    }
}
