/*
 * Defines an immutable protobuf message with seven required fields: a byte string, three unsigned
 * 32-bit integers, a zigzag-encoded signed integer, a double and an unsigned 64-bit integer.
 * Instances come from IBeacon$Builder, which checks that every field is set, or from the public
 * constructor, which does no checks. equals and hashCode cover all seven fields in declaration
 * order.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IBeacon extends Message {

    /**
     * These are fallback values for readers; the fields themselves stay null when unset, and the
     * uuid default is the empty byte string.
     */
    public static final okio.ByteString DEFAULT_UUID = okio.ByteString.EMPTY;
    public static final Integer DEFAULT_MAJOR = 0;
    public static final Integer DEFAULT_MINOR = 0;
    public static final Integer DEFAULT_RSSI = 0;
    public static final Integer DEFAULT_PROXIMITY = 0;
    public static final Double DEFAULT_ACCURACY = 0.0D;
    public static final Long DEFAULT_TIMESTAMP = 0L;
    @ProtoField(
            tag = 1,
            type = Message.Datatype.BYTES,
            label = Message.Label.REQUIRED
    )
    public final okio.ByteString uuid;
    /**
     * UINT32 values are unsigned on the wire but held in a signed Integer, so a wire value above
     * 2147483647 reads back as negative here.
     */
    @ProtoField(
            tag = 2,
            type = Message.Datatype.UINT32,
            label = Message.Label.REQUIRED
    )
    public final Integer major;
    @ProtoField(
            tag = 3,
            type = Message.Datatype.UINT32,
            label = Message.Label.REQUIRED
    )
    public final Integer minor;
    /**
     * SINT32 uses zigzag encoding, so small negative values stay short on the wire: -1 encodes as
     * 1 and -2 as 3.
     */
    @ProtoField(
            tag = 4,
            type = Message.Datatype.SINT32,
            label = Message.Label.REQUIRED
    )
    public final Integer rssi;
    @ProtoField(
            tag = 5,
            type = Message.Datatype.UINT32,
            label = Message.Label.REQUIRED
    )
    public final Integer proximity;
    @ProtoField(
            tag = 6,
            type = Message.Datatype.DOUBLE,
            label = Message.Label.REQUIRED
    )
    public final Double accuracy;
    /**
     * UINT64 is held in a Long, so values above Long.MAX_VALUE appear negative.
     */
    @ProtoField(
            tag = 7,
            type = Message.Datatype.UINT64,
            label = Message.Label.REQUIRED
    )
    public final Long timestamp;

    IBeacon(IBeacon$Builder builder) {
        this(builder.uuid, builder.major, builder.minor, builder.rssi, builder.proximity, builder.accuracy, builder.timestamp);
        this.setBuilder(builder);
    }

    /**
     * Stores the arguments as given with no required-field check, so nulls passed here produce a
     * message with missing required fields.
     */
    public IBeacon(okio.ByteString uuid, Integer major, Integer minor, Integer rssi, Integer proximity, Double accuracy, Long timestamp) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.proximity = proximity;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
    }

    public final boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof IBeacon)) {
            return false;
        } else {
            IBeacon o = (IBeacon)other;
            return this.equals(this.uuid, o.uuid) && this.equals(this.major, o.major) && this.equals(this.minor, o.minor) && this.equals(this.rssi, o.rssi) && this.equals(this.proximity, o.proximity) && this.equals(this.accuracy, o.accuracy) && this.equals(this.timestamp, o.timestamp);
        }
    }

    /**
     * The result is cached in the inherited hashCode field, where 0 means not yet computed. Each
     * field is folded in as result * 37 plus its hash, with null counted as 0, in the same order
     * that equals compares them.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.uuid != null?this.uuid.hashCode():0;
            result = result * 37 + (this.major != null?this.major.hashCode():0);
            result = result * 37 + (this.minor != null?this.minor.hashCode():0);
            result = result * 37 + (this.rssi != null?this.rssi.hashCode():0);
            result = result * 37 + (this.proximity != null?this.proximity.hashCode():0);
            result = result * 37 + (this.accuracy != null?this.accuracy.hashCode():0);
            result = result * 37 + (this.timestamp != null?this.timestamp.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }
}
