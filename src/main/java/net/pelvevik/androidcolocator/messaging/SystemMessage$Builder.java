/*
 * Mutable builder for SystemMessage: set type and value, optionally starting from an existing
 * message, then call build().
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class SystemMessage$Builder extends Message.Builder<SystemMessage> {

    public SystemMessage$Type type;
    public Long value;

    public SystemMessage$Builder() {
    }

    public SystemMessage$Builder(SystemMessage message) {
        super(message);
        if (message == null) return;
        this.type = message.type;
        this.value = message.value;
    }

    public final SystemMessage$Builder type(SystemMessage$Type type) {
        this.type = type;
        return this;
    }

    public final SystemMessage$Builder value(Long value) {
        this.value = value;
        return this;
    }

    /**
     * checkRequiredFields rejects the build when type, the only REQUIRED field, is unset. value
     * may stay null.
     */
    @Override
    public final SystemMessage build() {
        checkRequiredFields();
        return new SystemMessage(this);
    }
}
