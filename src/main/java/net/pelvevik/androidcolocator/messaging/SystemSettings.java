/*
 * Immutable message carrying an identifier in two optional forms, raw bytes and a string, with
 * equals and hashCode based on both values.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SystemSettings extends Message {

    /**
     * okio.ByteString.EMPTY and "" are defaults only; the constructor stores whatever it receives,
     * including null.
     */
    public static final okio.ByteString DEFAULT_ID = okio.ByteString.EMPTY;
    public static final String DEFAULT_IDSTRING = "";
    @ProtoField(tag = 1, type = Message.Datatype.BYTES)
    public final okio.ByteString id;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String idString;

    SystemSettings(SystemSettings$Builder builder) {
        this(builder.id, builder.idString);
        setBuilder(builder);
    }

    public SystemSettings(okio.ByteString id, String idString) {
        this.id = id;
        this.idString = idString;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SystemSettings)) return false;
        SystemSettings o = (SystemSettings) other;
        return equals(this.id, o.id)
                && equals(this.idString, o.idString);
    }

    @Override
    public final int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // With id null and idString "", both terms are 0, so the result is 0 and the cache
            // never fills. Each call then recomputes the same 0.
            result = id != null ? id.hashCode() : 0;
            result = result * 37 + (idString != null ? idString.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
