/*
 * Immutable message pairing a required connect flag and a required UINT64 timestamp with a
 * repeated list of InfoMessage entries. It is built by ConnectionMessage$Builder and appears
 * nested in ClientMessage. Equality and hashing cover the three fields, and the hash is cached
 * after the first call.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

import java.util.Collections;
import java.util.List;

public final class ConnectionMessage extends Message {

    /**
     * DEFAULT_CONNECT is false, yet connect is REQUIRED, so the builder does not fall back to this
     * value when connect is unset.
     */
    public static final Boolean DEFAULT_CONNECT = false;
    public static final List<InfoMessage> DEFAULT_INFO = Collections.emptyList();
    public static final Long DEFAULT_TIMESTAMP = 0L;

    @com.squareup.wire.ProtoField(
            tag = 1,
            type = Message.Datatype.BOOL,
            label = Message.Label.REQUIRED
    )
    public final Boolean connect;
    @com.squareup.wire.ProtoField(
            tag = 2,
            label = Message.Label.REPEATED,
            messageType = InfoMessage.class
    )
    public final List<InfoMessage> info;
    @com.squareup.wire.ProtoField(
            tag = 3,
            type = Message.Datatype.UINT64,
            label = Message.Label.REQUIRED
    )
    public final Long timestamp;

    /**
     * The public constructor runs no required-field check, so it can create a message with a null
     * connect or timestamp that the builder path would refuse.
     */
    public ConnectionMessage(Boolean connect, List<InfoMessage> info, Long timestamp) {
        this.connect = connect;
        this.info = immutableCopyOf(info);
        this.timestamp = timestamp;
    }

    ConnectionMessage(ConnectionMessage$Builder builder) {
        this(builder.connect, builder.info, builder.timestamp);
        this.setBuilder(builder);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof ConnectionMessage)) {
            return false;
        } else {
            ConnectionMessage o = (ConnectionMessage)other;
            return this.equals(this.connect, o.connect) && this.equals(this.info, o.info) && this.equals(this.timestamp, o.timestamp);
        }
    }

    @Override
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // Worked example: connect false, info empty, timestamp 0 gives 1237 first, then 1237
            // times 37 plus 1 is 45770, then 45770 times 37 plus 0 is 1693490. That value is
            // cached in the inherited hashCode field.
            result = this.connect != null?this.connect.hashCode():0;
            result = result * 37 + (this.info != null?this.info.hashCode():1);
            result = result * 37 + (this.timestamp != null?this.timestamp.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }
}
