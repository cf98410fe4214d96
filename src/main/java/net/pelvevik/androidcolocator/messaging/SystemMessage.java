/*
 * Immutable message pairing a required enum type with an optional 64-bit value. It is built
 * directly or through SystemMessage$Builder, and equals and hashCode cover both fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Protobuf type {@code SystemMessage}
 */
public final class SystemMessage extends Message {

    /**
     * The constructors do not apply these defaults, so an unset field stays null.
     */
    public static final SystemMessage$Type DEFAULT_TYPE = SystemMessage$Type.LATENCY;
    public static final Long DEFAULT_VALUE = 0L;
    @ProtoField(tag = 1, label = Message.Label.REQUIRED, type = Message.Datatype.ENUM)
    public final SystemMessage$Type type;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public final Long value;

    SystemMessage(SystemMessage$Builder builder) {
        this(builder.type, builder.value);
        setBuilder(builder);
    }

    public SystemMessage(SystemMessage$Type type, Long value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SystemMessage)) return false;
        SystemMessage o = (SystemMessage) other;
        return equals(this.type, o.type)
                && equals(this.value, o.value);
    }

    @Override
    public final int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Enum hashCode is identity-based in Java, so this hash can differ between JVM runs,
            // though it stays stable within one run. Long.hashCode folds the high and low 32 bits
            // together, so a value of 5 adds 5.
            result = type != null ? type.hashCode() : 0;
            result = result * 37 + (value != null ? value.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
