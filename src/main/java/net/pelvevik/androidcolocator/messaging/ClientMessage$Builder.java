/*
 * Mutable, chainable builder for ClientMessage, with one public field per message field. Callers
 * start empty or copy an existing message, set fields through the fluent setters, and call build,
 * which hands every field to the ClientMessage constructor. Repeated fields are held as lists and
 * pass through checkForNulls when set by a setter. Every other field is a plain reference. No
 * field is required, so build runs no required-field check.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public final class ClientMessage$Builder extends Message.Builder<ClientMessage> {
    /**
     * Public and mutable, so assigning a list field directly skips the null-element check that the
     * list setters apply.
     */
    public List<LocationMessage> locationMessage;
    public List<Bluetooth> bluetoothMessage;
    public List<IBeacon> ibeaconMessage;
    public List<WifiMessage> wifiMessage;
    public Latency latencyMessage;
    public List<AliasMessage> alias;
    public Capability capability;
    public MarkerMessage marker;
    public ByteString deviceId;
    public Long offset;
    public Long recievedTimestamp;
    public ConnectionMessage connectionMessage;
    public String clientKey;
    public PosRequestMessage requestMessage;
    public Acknowledgement ack;
    public Integer ping;

    public ClientMessage$Builder() {
    }

    /**
     * Copies every field of message. Repeated fields go into fresh ArrayLists, so editing the
     * builder's lists leaves the source message untouched. Nested messages, the ByteString and
     * boxed values are shared by reference. With a null message every field stays null.
     */
    public ClientMessage$Builder(ClientMessage message) {
        super(message);
        if(message != null) {
            this.locationMessage = new ArrayList<>(message.locationMessage);
            this.bluetoothMessage = new ArrayList<>(message.bluetoothMessage);
            this.ibeaconMessage = new ArrayList<>(message.ibeaconMessage);
            this.wifiMessage = new ArrayList<>(message.wifiMessage);
            this.latencyMessage = message.latencyMessage;
            this.alias = new ArrayList<>(message.alias);
            this.capability = message.capability;
            this.marker = message.marker;
            this.deviceId = message.deviceId;
            this.offset = message.offset;
            this.recievedTimestamp = message.recievedTimestamp;
            this.connectionMessage = message.connectionMessage;
            this.clientKey = message.clientKey;
            this.requestMessage = message.requestMessage;
            this.ack = message.ack;
            this.ping = message.ping;
        }

    }

    /**
     * List setters pass the argument through checkForNulls, which refuses a list holding a null
     * element. Every setter returns this so calls can be chained.
     */
    public final ClientMessage$Builder locationMessage(List<LocationMessage> locationMessage) {
        this.locationMessage = checkForNulls(locationMessage);
        return this;
    }

    public final ClientMessage$Builder bluetoothMessage(List<Bluetooth> bluetoothMessage) {
        this.bluetoothMessage = checkForNulls(bluetoothMessage);
        return this;
    }

    public final ClientMessage$Builder ibeaconMessage(List<IBeacon> ibeaconMessage) {
        this.ibeaconMessage = checkForNulls(ibeaconMessage);
        return this;
    }

    public final ClientMessage$Builder wifiMessage(List<WifiMessage> wifiMessage) {
        this.wifiMessage = checkForNulls(wifiMessage);
        return this;
    }

    /**
     * Singular setters store the value as given; passing null clears the field.
     */
    public final ClientMessage$Builder latencyMessage(Latency latencyMessage) {
        this.latencyMessage = latencyMessage;
        return this;
    }

    public final ClientMessage$Builder alias(List<AliasMessage> alias) {
        this.alias = checkForNulls(alias);
        return this;
    }

    public final ClientMessage$Builder capability(Capability capability) {
        this.capability = capability;
        return this;
    }

    public final ClientMessage$Builder marker(MarkerMessage marker) {
        this.marker = marker;
        return this;
    }

    public final ClientMessage$Builder deviceId(ByteString deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public final ClientMessage$Builder offset(Long offset) {
        this.offset = offset;
        return this;
    }

    public final ClientMessage$Builder recievedTimestamp(Long recievedTimestamp) {
        this.recievedTimestamp = recievedTimestamp;
        return this;
    }

    public final ClientMessage$Builder connectionMessage(ConnectionMessage connectionMessage) {
        this.connectionMessage = connectionMessage;
        return this;
    }

    public final ClientMessage$Builder clientKey(String clientKey) {
        this.clientKey = clientKey;
        return this;
    }

    public final ClientMessage$Builder requestMessage(PosRequestMessage requestMessage) {
        this.requestMessage = requestMessage;
        return this;
    }

    public final ClientMessage$Builder ack(Acknowledgement ack) {
        this.ack = ack;
        return this;
    }

    public final ClientMessage$Builder ping(Integer ping) {
        this.ping = ping;
        return this;
    }

    /**
     * Builds without checkRequiredFields because ClientMessage declares no REQUIRED field. Nothing
     * is reset afterwards, so the same builder can be changed and built again.
     */
    @Override
    public final ClientMessage build() {
        return new ClientMessage(this);
    }
}
