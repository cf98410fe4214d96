package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class PosRequestMessage$Builder extends Message.Builder<PosRequestMessage> {
    public Long interval;

    public PosRequestMessage$Builder() {
    }

    public PosRequestMessage$Builder(PosRequestMessage message) {
        super(message);
        if (message != null) {
            this.interval = message.interval;
        }
    }

    public final PosRequestMessage$Builder interval(Long interval) {
        this.interval = interval;
        return this;
    }

    public final PosRequestMessage build() {
        checkRequiredFields();
        return new PosRequestMessage(this);
    }
}
