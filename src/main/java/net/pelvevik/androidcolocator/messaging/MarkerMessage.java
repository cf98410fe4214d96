/*
 * Defines an immutable protobuf message of a required string and a required unsigned 64-bit time,
 * with value equality and a cached hash over both.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MarkerMessage extends Message {

    public static final String DEFAULT_DATA = "";
    public static final Long DEFAULT_TIME = 0L;
    @ProtoField(
            tag = 1,
            type = Message.Datatype.STRING,
            label = Message.Label.REQUIRED
    )
    public final String data;
    @ProtoField(
            tag = 2,
            type = Message.Datatype.UINT64,
            label = Message.Label.REQUIRED
    )
    public final Long time;

    /**
     * Unlike the builder path, this constructor performs no required-field check, so null
     * arguments yield a message with missing required values.
     */
    public MarkerMessage(String data, Long time) {
        this.data = data;
        this.time = time;
    }

    MarkerMessage(MarkerMessage$Builder builder) {
        this(builder.data, builder.time);
        this.setBuilder(builder);
    }

    public final boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof MarkerMessage)) {
            return false;
        } else {
            MarkerMessage o = (MarkerMessage)other;
            return this.equals(this.data, o.data) && this.equals(this.time, o.time);
        }
    }

    /**
     * Example: a null data and time 7 give 0 * 37 + 7 = 7. The value cached in the inherited
     * hashCode field is reused on later calls unless it is 0.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.data != null?this.data.hashCode():0;
            result = result * 37 + (this.time != null?this.time.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }
}
