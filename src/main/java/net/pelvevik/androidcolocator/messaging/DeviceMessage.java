/*
 * Immutable message describing a device by a required string id and a required server name, plus
 * repeated InfoMessage, AliasMessage and raw byte identifier entries. It is created through
 * DeviceMessage$Builder, whose build enforces the two required strings, or through the public
 * constructor, which enforces nothing. equals compares all five fields, and hashCode folds them
 * together with multiplier 37 and caches the result.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class DeviceMessage extends Message {

    /**
     * The constructor does not apply these defaults. An empty string here is distinct from null,
     * which is what an unset field holds.
     */
    public static final String DEFAULT_DEVICEID = "";
    public static final String DEFAULT_SERVER = "";
    public static final List<InfoMessage> DEFAULT_INFO = Collections.emptyList();
    public static final List<AliasMessage> DEFAULT_ALIAS = Collections.emptyList();
    public static final List<ByteString> DEFAULT_IDENTIFIER = Collections.emptyList();

    /**
     * deviceId is a STRING in this message but BYTES in ClientMessage, so moving a value between
     * the two needs an explicit conversion.
     */
    @com.squareup.wire.ProtoField(
            tag = 1,
            type = Message.Datatype.STRING,
            label = Message.Label.REQUIRED
    )
    public final String deviceId;
    @com.squareup.wire.ProtoField(
            tag = 2,
            type = Message.Datatype.STRING,
            label = Message.Label.REQUIRED
    )
    public final String server;
    @com.squareup.wire.ProtoField(
            tag = 3,
            label = Message.Label.REPEATED,
            messageType = InfoMessage.class
    )
    public final List<InfoMessage> info;
    @com.squareup.wire.ProtoField(
            tag = 4,
            label = Message.Label.REPEATED,
            messageType = AliasMessage.class
    )
    public final List<AliasMessage> alias;
    /**
     * Repeated BYTES needs no messageType, since each element is a plain ByteString.
     */
    @com.squareup.wire.ProtoField(
            tag = 5,
            type = Message.Datatype.BYTES,
            label = Message.Label.REPEATED
    )
    public final List<ByteString> identifier;

    /**
     * Lists pass through immutableCopyOf, while the two strings are kept as given. No required
     * check runs on this path.
     */
    public DeviceMessage(String deviceId, String server, List<InfoMessage> info, List<AliasMessage> alias, List<ByteString> identifier) {
        this.deviceId = deviceId;
        this.server = server;
        this.info = immutableCopyOf(info);
        this.alias = immutableCopyOf(alias);
        this.identifier = immutableCopyOf(identifier);
    }

    DeviceMessage(DeviceMessage$Builder builder) {
        this(builder.deviceId, builder.server, builder.info, builder.alias, builder.identifier);
        this.setBuilder(builder);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof DeviceMessage)) {
            return false;
        } else {
            DeviceMessage o = (DeviceMessage)other;
            // Fields are compared in declaration order, stopping at the first mismatch.
            return this.equals(this.deviceId, o.deviceId) && this.equals(this.server, o.server) && this.equals(this.info, o.info) && this.equals(this.alias, o.alias) && this.equals(this.identifier, o.identifier);
        }
    }

    @Override
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // The first field seeds the hash. A null string adds 0 while a null list adds 1. For
            // deviceId "a", server "b" and three empty lists the steps give 97, then 97 times 37
            // plus 98 is 3687, then 136420, 5047541 and 186759018.
            int result1 = this.deviceId != null?this.deviceId.hashCode():0;
            result1 = result1 * 37 + (this.server != null?this.server.hashCode():0);
            result1 = result1 * 37 + (this.info != null?this.info.hashCode():1);
            result1 = result1 * 37 + (this.alias != null?this.alias.hashCode():1);
            result1 = result1 * 37 + (this.identifier != null?this.identifier.hashCode():1);
            this.hashCode = result1;
            result = result1;
        }

        return result;
    }
}
