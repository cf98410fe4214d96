/*
 * Immutable message with three required fields: a float information value, an unsigned 64-bit time
 * window and a method. It can be created through the public constructor, where no required check
 * runs, or through Target$Builder, which enforces the required fields. equals and hashCode cover
 * all three fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Protobuf type {@code Target}
 */
public final class Target extends Message {

    public static final Float DEFAULT_INFORMATIONVALUE = 0.0F;
    public static final Long DEFAULT_TIMEWINDOW = 0L;
    public static final Target$Method DEFAULT_METHOD = Target$Method.Network;
    @ProtoField(tag = 1, label = Message.Label.REQUIRED, type = Message.Datatype.FLOAT)
    public final Float informationValue;
    /**
     * UINT64 is held in a signed Long, so values above Long.MAX_VALUE read back as negative
     * numbers.
     */
    @ProtoField(tag = 2, label = Message.Label.REQUIRED, type = Message.Datatype.UINT64)
    public final Long timeWindow;
    @ProtoField(tag = 3, label = Message.Label.REQUIRED, type = Message.Datatype.ENUM)
    public final Target$Method method;

    /**
     * This public constructor performs no required check, and null arguments are stored as they
     * are.
     */
    public Target(Float informationValue, Long timeWindow, Target$Method method) {
        this.informationValue = informationValue;
        this.timeWindow = timeWindow;
        this.method = method;
    }

    Target(Target$Builder builder) {
        this(builder.informationValue, builder.timeWindow, builder.method);
        setBuilder(builder);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Target)) return false;
        Target o = (Target) other;
        return equals(this.informationValue, o.informationValue)
                && equals(this.timeWindow, o.timeWindow)
                && equals(this.method, o.method);
    }

    @Override
    public final int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // With the defaults 0.0F and 0L, the first two terms both hash to 0, so the result
            // reduces to method.hashCode(). That enum hash is identity-based and may change
            // between JVM runs.
            result = informationValue != null ? informationValue.hashCode() : 0;
            result = result * 37 + (timeWindow != null ? timeWindow.hashCode() : 0);
            result = result * 37 + (method != null ? method.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
