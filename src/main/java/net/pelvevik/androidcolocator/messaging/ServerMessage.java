/*
 * Immutable message holding eight repeated fields (system messages, beacons, several kinds of
 * settings, targets and transmit entries) plus an optional text-message wrapper and position
 * response. Instances come from the public all-fields constructor or from
 * ServerMessage$Builder.build(), which goes through the package-private builder constructor. The
 * @ProtoField annotations give each field's wire tag and label for Wire's serializer. equals and
 * hashCode cover all ten fields, and the hash is cached in the hashCode field of the Message base
 * class.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * Protobuf type {@code ServerMessage}
 */
public final class ServerMessage extends Message {

    /**
     * These empty-list defaults are never read by the constructors here.
     */
    public static final List<SystemMessage> DEFAULT_SYSTEMMESSAGE = Collections.emptyList();
    public static final List<Beacon> DEFAULT_BEACON = Collections.emptyList();
    public static final List<GeoSettings> DEFAULT_GEOSETTINGS = Collections.emptyList();
    public static final List<BTSettings> DEFAULT_BTSETTINGS = Collections.emptyList();
    public static final List<SystemSettings> DEFAULT_SYSTEMSETTINGS = Collections.emptyList();
    public static final List<Target> DEFAULT_TARGET = Collections.emptyList();
    public static final List<Transmit> DEFAULT_TRANSMIT = Collections.emptyList();
    public static final List<WifiSettings> DEFAULT_WIFISETTINGS = Collections.emptyList();
    @ProtoField(tag = 1, label = Message.Label.REPEATED, messageType = SystemMessage.class)
    public final List<SystemMessage> systemMessage;
    @ProtoField(tag = 2, label = Message.Label.REPEATED, messageType = Beacon.class)
    public final List<Beacon> beacon;
    @ProtoField(tag = 3, label = Message.Label.REPEATED, messageType = GeoSettings.class)
    public final List<GeoSettings> geoSettings;
    @ProtoField(tag = 4, label = Message.Label.REPEATED, messageType = BTSettings.class)
    public final List<BTSettings> btSettings;
    @ProtoField(tag = 5, label = Message.Label.REPEATED, messageType = SystemSettings.class)
    public final List<SystemSettings> systemSettings;
    @ProtoField(tag = 6, label = Message.Label.REPEATED, messageType = Target.class)
    public final List<Target> target;
    @ProtoField(tag = 7, label = Message.Label.REPEATED, messageType = Transmit.class)
    public final List<Transmit> transmit;
    @ProtoField(tag = 8, label = Message.Label.REPEATED, messageType = WifiSettings.class)
    public final List<WifiSettings> wifiSettings;
    /**
     * Tags are not in field order: message uses tag 10 and response uses tag 9. The wire format
     * follows these numbers, not the order of declaration.
     */
    @ProtoField(tag = 10)
    public final TextMessageWrapper message;
    @ProtoField(tag = 9)
    public final PosResponseMessage response;

    /**
     * Lists pass through immutableCopyOf, so later changes to the caller's or a builder's lists do
     * not reach this message. The two single-message fields are stored as given.
     */
    public ServerMessage(List<SystemMessage> systemMessage, List<Beacon> beacon, List<GeoSettings> geoSettings, List<BTSettings> btSettings, List<SystemSettings> systemSettings, List<Target> target, List<Transmit> transmit, List<WifiSettings> wifiSettings, TextMessageWrapper message, PosResponseMessage response) {
        this.systemMessage = immutableCopyOf(systemMessage);
        this.beacon = immutableCopyOf(beacon);
        this.geoSettings = immutableCopyOf(geoSettings);
        this.btSettings = immutableCopyOf(btSettings);
        this.systemSettings = immutableCopyOf(systemSettings);
        this.target = immutableCopyOf(target);
        this.transmit = immutableCopyOf(transmit);
        this.wifiSettings = immutableCopyOf(wifiSettings);
        this.message = message;
        this.response = response;
    }

    /**
     * Reads the builder's public fields, then setBuilder hands the builder to the Message base
     * class.
     */
    ServerMessage(ServerMessage$Builder builder) {
        this(builder.systemMessage, builder.beacon, builder.geoSettings, builder.btSettings, builder.systemSettings, builder.target, builder.transmit, builder.wifiSettings, builder.message, builder.response);
        setBuilder(builder);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ServerMessage)) return false;
        ServerMessage o = (ServerMessage) other;
        // Compares field by field with the base class's equals helper, and all ten fields must
        // match for the messages to be equal.
        return equals(this.systemMessage, o.systemMessage)
                && equals(this.beacon, o.beacon)
                && equals(this.geoSettings, o.geoSettings)
                && equals(this.btSettings, o.btSettings)
                && equals(this.systemSettings, o.systemSettings)
                && equals(this.target, o.target)
                && equals(this.transmit, o.transmit)
                && equals(this.wifiSettings, o.wifiSettings)
                && equals(this.message, o.message)
                && equals(this.response, o.response);
    }

    @Override
    public final int hashCode() {
        // hashCode is a cache in the base class, where 0 means "not yet computed". A message whose
        // hash really comes out as 0 is recomputed on every call, with the same result each time.
        int result = hashCode;
        if (result == 0) {
            // A null list contributes 1, the same value List.hashCode gives an empty list, so null
            // and empty lists hash alike. With all eight lists empty, the running value goes 1,
            // 38, 1407, 52060, and so on, and wraps past the int range at the seventh list as
            // ordinary int arithmetic.
            result = systemMessage != null ? systemMessage.hashCode() : 1;
            result = result * 37 + (beacon != null ? beacon.hashCode() : 1);
            result = result * 37 + (geoSettings != null ? geoSettings.hashCode() : 1);
            result = result * 37 + (btSettings != null ? btSettings.hashCode() : 1);
            result = result * 37 + (systemSettings != null ? systemSettings.hashCode() : 1);
            result = result * 37 + (target != null ? target.hashCode() : 1);
            result = result * 37 + (transmit != null ? transmit.hashCode() : 1);
            result = result * 37 + (wifiSettings != null ? wifiSettings.hashCode() : 1);
            result = result * 37 + (message != null ? message.hashCode() : 0);
            result = result * 37 + (response != null ? response.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
