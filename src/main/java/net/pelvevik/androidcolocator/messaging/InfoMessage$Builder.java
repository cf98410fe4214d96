/*
 * Chainable builder for a key/value InfoMessage. Both strings are required, so build rejects a
 * builder in which either is still null. The copy constructor seeds both fields from an existing
 * message, or leaves them null when given null.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class InfoMessage$Builder extends Message.Builder<InfoMessage>{

    public String key;
    public String value;

    public InfoMessage$Builder() {
    }

    public InfoMessage$Builder(InfoMessage message) {
        super(message);
        if (message != null) {
            this.key = message.key;
            this.value = message.value;
        }
    }

    public final InfoMessage$Builder key(String key) {
        this.key = key;
        return this;
    }

    public final InfoMessage$Builder value(String value) {
        this.value = value;
        return this;
    }

    public final InfoMessage build() {
        this.checkRequiredFields();
        return new InfoMessage(this);
    }
}
