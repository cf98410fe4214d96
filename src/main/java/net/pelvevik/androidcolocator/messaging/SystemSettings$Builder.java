/*
 * Mutable builder for SystemSettings, holding one id as a byte string and one as a string.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class SystemSettings$Builder extends Message.Builder<SystemSettings> {

    public okio.ByteString id;
    public String idString;

    public SystemSettings$Builder() {
    }

    public SystemSettings$Builder(SystemSettings settings) {
        super(settings);
        if (settings == null) return;
        this.id = settings.id;
        this.idString = settings.idString;
    }

    public final SystemSettings$Builder id(okio.ByteString id) {
        this.id = id;
        return this;
    }

    public final SystemSettings$Builder idString(String idString) {
        this.idString = idString;
        return this;
    }

    /**
     * Both fields are optional, so build() skips checkRequiredFields, and any combination builds,
     * including both fields null.
     */
    @Override
    public final SystemSettings build() {
        return new SystemSettings(this);
    }
}
