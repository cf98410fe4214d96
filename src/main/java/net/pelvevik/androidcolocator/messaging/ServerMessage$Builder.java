/*
 * Mutable builder that collects the parts of a ServerMessage (eight repeated lists, a text-message
 * wrapper and a position response) and turns them into an immutable message. A caller either
 * starts empty or seeds the builder from an existing message, chains the setters, and then calls
 * build(). build() passes this builder to the package-private ServerMessage constructor, which
 * reads every public field directly.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

public final class ServerMessage$Builder extends Message.Builder<ServerMessage> {

    public List<SystemMessage> systemMessage;
    public List<Beacon> beacon;
    public List<GeoSettings> geoSettings;
    public List<BTSettings> btSettings;
    public List<SystemSettings> systemSettings;
    public List<Target> target;
    public List<Transmit> transmit;
    public List<WifiSettings> wifiSettings;
    public TextMessageWrapper message;
    public PosResponseMessage response;

    public ServerMessage$Builder() {
    }

    /**
     * Seeds the builder from an existing message. Each list is copied into a fresh ArrayList, so
     * adding to the builder's lists never changes the source message. A null argument leaves every
     * field null.
     */
    public ServerMessage$Builder(ServerMessage message) {
        super(message);
        if (message == null) return;
        this.systemMessage = new ArrayList<>(message.systemMessage);
        this.beacon = new ArrayList<>(message.beacon);
        this.geoSettings = new ArrayList<>(message.geoSettings);
        this.btSettings = new ArrayList<>(message.btSettings);
        this.systemSettings = new ArrayList<>(message.systemSettings);
        this.target = new ArrayList<>(message.target);
        this.transmit = new ArrayList<>(message.transmit);
        this.wifiSettings = new ArrayList<>(message.wifiSettings);
        this.message = message.message;
        this.response = message.response;
    }

    /**
     * Each list setter runs checkForNulls on its argument and stores what that call returns. The
     * message and response setters store their argument as given.
     */
    public final ServerMessage$Builder systemMessage(List<SystemMessage> systemMessage) {
        this.systemMessage = checkForNulls(systemMessage);
        return this;
    }

    public final ServerMessage$Builder beacon(List<Beacon> beacon) {
        this.beacon = checkForNulls(beacon);
        return this;
    }

    public final ServerMessage$Builder geoSettings(List<GeoSettings> geoSettings) {
        this.geoSettings = checkForNulls(geoSettings);
        return this;
    }

    public final ServerMessage$Builder btSettings(List<BTSettings> btSettings) {
        this.btSettings = checkForNulls(btSettings);
        return this;
    }

    public final ServerMessage$Builder systemSettings(List<SystemSettings> systemSettings) {
        this.systemSettings = checkForNulls(systemSettings);
        return this;
    }

    public final ServerMessage$Builder target(List<Target> target) {
        this.target = checkForNulls(target);
        return this;
    }

    public final ServerMessage$Builder transmit(List<Transmit> transmit) {
        this.transmit = checkForNulls(transmit);
        return this;
    }

    public final ServerMessage$Builder wifiSettings(List<WifiSettings> wifiSettings) {
        this.wifiSettings = checkForNulls(wifiSettings);
        return this;
    }

    public final ServerMessage$Builder message(TextMessageWrapper message) {
        this.message = message;
        return this;
    }

    public final ServerMessage$Builder response(PosResponseMessage response) {
        this.response = response;
        return this;
    }

    /**
     * Unlike the other builders, this one makes no required-field check, because none of
     * ServerMessage's fields is marked REQUIRED.
     */
    @Override
    public final ServerMessage build() {
        return new ServerMessage(this);
    }
}
