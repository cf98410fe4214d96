/*
 * Immutable protobuf message carrying repeated location, Bluetooth, iBeacon, Wi-Fi and alias
 * entries alongside optional singular fields such as latency, capability, device id, offset,
 * timestamp, connection state, key, request, acknowledgement and ping. Instances come from
 * ClientMessage$Builder.build or from the public all-fields constructor. Each field's ProtoField
 * tag, label and datatype tell Wire how to encode it. equals and hashCode cover all sixteen
 * fields, and the hash is computed once and then cached.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class ClientMessage extends Message {

    /**
     * Defaults for absent fields. The constructor never applies them, so an unset singular field
     * stays null, and code that wants the protobuf default must fall back to these constants
     * itself.
     */
    public static final String DEFAULT_CLIENTKEY = "";
    public static final List<LocationMessage> DEFAULT_LOCATIONMESSAGE = Collections.emptyList();
    public static final List<Bluetooth> DEFAULT_BLUETOOTHMESSAGE = Collections.emptyList();
    public static final List<IBeacon> DEFAULT_IBEACONMESSAGE = Collections.emptyList();
    public static final List<WifiMessage> DEFAULT_WIFIMESSAGE = Collections.emptyList();
    public static final List<AliasMessage> DEFAULT_ALIAS = Collections.emptyList();
    public static final ByteString DEFAULT_DEVICEID = ByteString.EMPTY;

    /**
     * The numeric defaults are boxed zero. Message-typed fields such as latencyMessage or ack have
     * no default constant here.
     */
    public static final Long DEFAULT_OFFSET = 0L;
    public static final Long DEFAULT_RECIEVEDTIMESTAMP = 0L;
    public static final Integer DEFAULT_PING = 0;

    /**
     * Declaration order differs from tag order. The tag number, not the Java position, identifies
     * a field on the wire, so changing a tag breaks decoding against peers that still use the old
     * one.
     */
    @com.squareup.wire.ProtoField(
            tag = 1,
            label = Message.Label.REPEATED,
            messageType = LocationMessage.class
    )
    public final List<LocationMessage> locationMessage;
    @com.squareup.wire.ProtoField(
            tag = 2,
            label = Message.Label.REPEATED,
            messageType = Bluetooth.class
    )
    public final List<Bluetooth> bluetoothMessage;
    @com.squareup.wire.ProtoField(
            tag = 8,
            label = Message.Label.REPEATED,
            messageType = IBeacon.class
    )
    public final List<IBeacon> ibeaconMessage;
    @com.squareup.wire.ProtoField(
            tag = 15,
            label = Message.Label.REPEATED,
            messageType = WifiMessage.class
    )
    public final List<WifiMessage> wifiMessage;
    @com.squareup.wire.ProtoField(
            tag = 3
    )
    public final Latency latencyMessage;
    @com.squareup.wire.ProtoField(
            tag = 6,
            label = Message.Label.REPEATED,
            messageType = AliasMessage.class
    )
    public final List<AliasMessage> alias;
    @com.squareup.wire.ProtoField(
            tag = 7
    )
    public final Capability capability;
    @com.squareup.wire.ProtoField(
            tag = 9
    )
    public final MarkerMessage marker;
    /**
     * Raw bytes here, whereas DeviceMessage keeps its deviceId as a String.
     */
    @com.squareup.wire.ProtoField(
            tag = 10,
            type = Message.Datatype.BYTES
    )
    public final ByteString deviceId;
    /**
     * UINT64 maps to a signed Long, so an encoded value above Long.MAX_VALUE reads back as a
     * negative number; the same holds for recievedTimestamp.
     */
    @com.squareup.wire.ProtoField(
            tag = 11,
            type = Message.Datatype.UINT64
    )
    public final Long offset;
    @com.squareup.wire.ProtoField(
            tag = 12,
            type = Message.Datatype.UINT64
    )
    public final Long recievedTimestamp;
    @com.squareup.wire.ProtoField(
            tag = 13
    )
    public final ConnectionMessage connectionMessage;
    @com.squareup.wire.ProtoField(
            tag = 14,
            type = Message.Datatype.STRING
    )
    public final String clientKey;
    @com.squareup.wire.ProtoField(
            tag = 16
    )
    public final PosRequestMessage requestMessage;
    @com.squareup.wire.ProtoField(
            tag = 17
    )
    public final Acknowledgement ack;
    @com.squareup.wire.ProtoField(
            tag = 18,
            type = Message.Datatype.INT32
    )
    public final Integer ping;

    /**
     * Stores the arguments in field order. Repeated fields go through immutableCopyOf, and all
     * other fields keep the given references. No required-field check runs here, and unlike the
     * builder path no builder is attached.
     */
    public ClientMessage(List<LocationMessage> locationMessage, List<Bluetooth> bluetoothMessage, List<IBeacon> ibeaconMessage, List<WifiMessage> wifiMessage, Latency latencyMessage, List<AliasMessage> alias, Capability capability, MarkerMessage marker, ByteString deviceId, Long offset, Long recievedTimestamp, ConnectionMessage connectionMessage, String clientKey, PosRequestMessage requestMessage, Acknowledgement ack, Integer ping) {
        this.locationMessage = immutableCopyOf(locationMessage);
        this.bluetoothMessage = immutableCopyOf(bluetoothMessage);
        this.ibeaconMessage = immutableCopyOf(ibeaconMessage);
        this.wifiMessage = immutableCopyOf(wifiMessage);
        this.latencyMessage = latencyMessage;
        this.alias = immutableCopyOf(alias);
        this.capability = capability;
        this.marker = marker;
        this.deviceId = deviceId;
        this.offset = offset;
        this.recievedTimestamp = recievedTimestamp;
        this.connectionMessage = connectionMessage;
        this.clientKey = clientKey;
        this.requestMessage = requestMessage;
        this.ack = ack;
        this.ping = ping;
    }

    /**
     * Builder path: forwards every builder field to the main constructor, then setBuilder lets the
     * Message base take over whatever the builder carries beyond these sixteen fields.
     */
    ClientMessage(ClientMessage$Builder builder) {
        this(builder.locationMessage, builder.bluetoothMessage, builder.ibeaconMessage, builder.wifiMessage, builder.latencyMessage, builder.alias, builder.capability, builder.marker, builder.deviceId, builder.offset, builder.recievedTimestamp, builder.connectionMessage, builder.clientKey, builder.requestMessage, builder.ack, builder.ping);
        this.setBuilder(builder);
    }

    /**
     * Two messages are equal when each of the sixteen fields matches under the inherited
     * two-argument equals. Fields are compared in declaration order, stopping at the first
     * mismatch. The instanceof test is exact because the class is final.
     */
    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof ClientMessage)) {
            return false;
        } else {
            ClientMessage o = (ClientMessage)other;
            return this.equals(this.locationMessage, o.locationMessage) && this.equals(this.bluetoothMessage, o.bluetoothMessage) && this.equals(this.ibeaconMessage, o.ibeaconMessage) && this.equals(this.wifiMessage, o.wifiMessage) && this.equals(this.latencyMessage, o.latencyMessage) && this.equals(this.alias, o.alias) && this.equals(this.capability, o.capability) && this.equals(this.marker, o.marker) && this.equals(this.deviceId, o.deviceId) && this.equals(this.offset, o.offset) && this.equals(this.recievedTimestamp, o.recievedTimestamp) && this.equals(this.connectionMessage, o.connectionMessage) && this.equals(this.clientKey, o.clientKey) && this.equals(this.requestMessage, o.requestMessage) && this.equals(this.ack, o.ack) && this.equals(this.ping, o.ping);
        }
    }

    /**
     * Lazily computes the hash and caches it in the inherited hashCode field, where 0 means not
     * yet computed, so a message whose hash really is 0 is recomputed on every call. Each step
     * multiplies the running total by 37 and adds the next field's hash. For example, with only
     * ping set to 5, every list contributes 1, whether empty or null, and every other field
     * contributes 0. The last step then adds 5 to the running total times 37.
     */
    @Override
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // The first list seeds the chain directly rather than being added to 0 times 37. A
            // null list counts as 1 and a null singular field as 0.
            int result1 = this.locationMessage != null?this.locationMessage.hashCode():1;
            result1 = result1 * 37 + (this.bluetoothMessage != null?this.bluetoothMessage.hashCode():1);
            result1 = result1 * 37 + (this.ibeaconMessage != null?this.ibeaconMessage.hashCode():1);
            result1 = result1 * 37 + (this.wifiMessage != null?this.wifiMessage.hashCode():1);
            result1 = result1 * 37 + (this.latencyMessage != null?this.latencyMessage.hashCode():0);
            result1 = result1 * 37 + (this.alias != null?this.alias.hashCode():1);
            result1 = result1 * 37 + (this.capability != null?this.capability.hashCode():0);
            result1 = result1 * 37 + (this.marker != null?this.marker.hashCode():0);
            result1 = result1 * 37 + (this.deviceId != null?this.deviceId.hashCode():0);
            result1 = result1 * 37 + (this.offset != null?this.offset.hashCode():0);
            result1 = result1 * 37 + (this.recievedTimestamp != null?this.recievedTimestamp.hashCode():0);
            result1 = result1 * 37 + (this.connectionMessage != null?this.connectionMessage.hashCode():0);
            result1 = result1 * 37 + (this.clientKey != null?this.clientKey.hashCode():0);
            result1 = result1 * 37 + (this.requestMessage != null?this.requestMessage.hashCode():0);
            result1 = result1 * 37 + (this.ack != null?this.ack.hashCode():0);
            result1 = result1 * 37 + (this.ping != null?this.ping.hashCode():0);
            // Caching relies on every field being final. The write is unsynchronized, so
            // concurrent callers may each compute the hash, but they all store the same value.
            this.hashCode = result1;
            result = result1;
        }

        return result;
    }
}
