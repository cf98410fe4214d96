/*
 * Defines an immutable protobuf message of four doubles and an unsigned 64-bit timestamp, in which
 * only altitude is optional. Instances come from LocationMessage$Builder after its required-field
 * check, or directly from the public constructor. equals and hashCode both cover all five fields
 * in declaration order.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class LocationMessage extends Message {

    public static final Double DEFAULT_LATITUDE = 0.0D;
    public static final Double DEFAULT_LONGITUDE = 0.0D;
    public static final Double DEFAULT_ALTITUDE = 0.0D;
    public static final Double DEFAULT_ACCURACY = 0.0D;
    public static final Long DEFAULT_TIMESTAMP = 0L;
    @ProtoField(
            tag = 1,
            type = Message.Datatype.DOUBLE,
            label = Message.Label.REQUIRED
    )
    public final Double latitude;
    @ProtoField(
            tag = 2,
            type = Message.Datatype.DOUBLE,
            label = Message.Label.REQUIRED
    )
    public final Double longitude;
    /**
     * This field is declared third but carries tag 5, after accuracy (3) and timestamp (4). The
     * encoding follows the tags, not the field order, so keep the numbers unchanged when
     * reordering declarations.
     */
    @ProtoField(
            tag = 5,
            type = Message.Datatype.DOUBLE
    )
    public final Double altitude;
    @ProtoField(
            tag = 3,
            type = Message.Datatype.DOUBLE,
            label = Message.Label.REQUIRED
    )
    public final Double accuracy;
    @ProtoField(
            tag = 4,
            type = Message.Datatype.UINT64,
            label = Message.Label.REQUIRED
    )
    public final Long timestamp;

    /**
     * Parameter order follows field declaration, not tag order, so altitude is the third argument
     * even though its tag is 5.
     */
    public LocationMessage(Double latitude, Double longitude, Double altitude, Double accuracy, Long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
    }

    LocationMessage(LocationMessage$Builder builder) {
        this(builder.latitude, builder.longitude, builder.altitude, builder.accuracy, builder.timestamp);
        this.setBuilder(builder);
    }

    public final boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof LocationMessage)) {
            return false;
        } else {
            LocationMessage o = (LocationMessage)other;
            return this.equals(this.latitude, o.latitude) && this.equals(this.longitude, o.longitude) && this.equals(this.altitude, o.altitude) && this.equals(this.accuracy, o.accuracy) && this.equals(this.timestamp, o.timestamp);
        }
    }

    /**
     * Double hashes are derived from the bit pattern, so 0.0 and -0.0 hash differently, and equals
     * treats them as unequal too, as Double.equals does. The result is cached in the inherited
     * field, and a result of 0 is recomputed on every call.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.latitude != null?this.latitude.hashCode():0;
            result = result * 37 + (this.longitude != null?this.longitude.hashCode():0);
            result = result * 37 + (this.altitude != null?this.altitude.hashCode():0);
            result = result * 37 + (this.accuracy != null?this.accuracy.hashCode():0);
            result = result * 37 + (this.timestamp != null?this.timestamp.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }
}
