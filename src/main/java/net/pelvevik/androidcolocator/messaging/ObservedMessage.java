/*
 * Immutable Wire protocol-buffer message for one observation: three required scalars (two UINT64
 * values and a string) plus four optional nested messages, each bound to a tag through ProtoField.
 * Instances come from the public all-fields constructor or from ObservedMessage$Builder.build,
 * whose constructor also keeps the builder's unknown fields via setBuilder. Equality and hashing
 * cover all seven fields, and the hash is cached in the inherited hashCode field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class ObservedMessage extends Message {

    public static final Long DEFAULT_TIMESTAMP = 0L;
    public static final String DEFAULT_DEVICEID = "";
    public static final Long DEFAULT_TIMEWRITTEN = 0L;

    @com.squareup.wire.ProtoField(tag = 1, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long timestamp;
    @com.squareup.wire.ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String deviceId;
    @com.squareup.wire.ProtoField(tag = 3, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long timeWritten;
    @com.squareup.wire.ProtoField(tag = 4)
    public final PositionMessage position;
    @com.squareup.wire.ProtoField(tag = 5)
    public final DeviceMessage device;
    @com.squareup.wire.ProtoField(tag = 6)
    public final MarkerMessage marker;
    @com.squareup.wire.ProtoField(tag = 7)
    public final ScalingMessage scale;

    /**
     * Stores the arguments as given and checks no required field; only the builder path validates.
     */
    public ObservedMessage(Long timestamp, String deviceId, Long timeWritten, PositionMessage position, DeviceMessage device, MarkerMessage marker, ScalingMessage scale) {
        this.timestamp = timestamp;
        this.deviceId = deviceId;
        this.timeWritten = timeWritten;
        this.position = position;
        this.device = device;
        this.marker = marker;
        this.scale = scale;
    }

    ObservedMessage(ObservedMessage$Builder builder) {
        this(builder.timestamp, builder.deviceId, builder.timeWritten, builder.position, builder.device, builder.marker, builder.scale);
        setBuilder(builder);
    }

    /**
     * The same instance is equal at once. Otherwise the other object must be an ObservedMessage,
     * and each field must match through the null-safe equals helper, in declaration order,
     * stopping at the first mismatch.
     */
    public final boolean equals(Object obj) {
        return obj != this ? !(obj instanceof ObservedMessage) ? false : equals(this.timestamp, ((ObservedMessage) obj).timestamp) && equals(this.deviceId, ((ObservedMessage) obj).deviceId) && equals(this.timeWritten, ((ObservedMessage) obj).timeWritten) && equals(this.position, ((ObservedMessage) obj).position) && equals(this.device, ((ObservedMessage) obj).device) && equals(this.marker, ((ObservedMessage) obj).marker) && equals(this.scale, ((ObservedMessage) obj).scale) : true;
    }

    /**
     * Folds the fields in tag order as h = h*37 + fieldHash, with 0 for a null field, and caches
     * the result; the locals i and hashCode take turns as the running total. With only timestamp =
     * 1 set, the value is 37^6 = 2565726409, which wraps in int arithmetic to -1729240887. A
     * result of 0 looks uncached, so it is recomputed on each call.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            int i;
            int hashCode = (this.timestamp != null ? this.timestamp.hashCode() : 0) * 37;
            if (this.deviceId != null) {
                i = this.deviceId.hashCode();
            } else {
                i = 0;
            }
            i = (hashCode + i) * 37;
            if (this.timeWritten != null) {
                hashCode = this.timeWritten.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode = (i + hashCode) * 37;
            if (this.position != null) {
                i = this.position.hashCode();
            } else {
                i = 0;
            }
            i = (hashCode + i) * 37;
            if (this.device != null) {
                hashCode = this.device.hashCode();
            } else {
                hashCode = 0;
            }
            hashCode = (i + hashCode) * 37;
            if (this.marker != null) {
                i = this.marker.hashCode();
            } else {
                i = 0;
            }
            hashCode = (hashCode + i) * 37;
            if (this.scale != null) {
                i = this.scale.hashCode();
            } else {
                i = 0;
            }
            result = hashCode + i;
            this.hashCode = result;
        }
        return result;
    }
}
