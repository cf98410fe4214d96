/*
 * Builder for DeviceMessage, holding a required device id and server string plus repeated info,
 * alias and raw identifier lists. build refuses a builder that lacks either required string.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public final class DeviceMessage$Builder extends Message.Builder<DeviceMessage> {
    public String deviceId;
    public String server;
    public List<InfoMessage> info;
    public List<AliasMessage> alias;
    public List<ByteString> identifier;

    public DeviceMessage$Builder() {
    }

    /**
     * Copies the three lists into new ArrayLists and shares the two strings. A null message leaves
     * every field null.
     */
    public DeviceMessage$Builder(DeviceMessage message) {
        super(message);
        if(message != null) {
            this.deviceId = message.deviceId;
            this.server = message.server;
            this.info = new ArrayList<>(message.info);
            this.alias = new ArrayList<>(message.alias);
            this.identifier = new ArrayList<>(message.identifier);
        }

    }

    public final DeviceMessage$Builder deviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public final DeviceMessage$Builder server(String server) {
        this.server = server;
        return this;
    }

    /**
     * List setters run checkForNulls, so a list containing a null entry is refused. Assigning to
     * the public fields directly skips that check.
     */
    public final DeviceMessage$Builder info(List<InfoMessage> info) {
        this.info = checkForNulls(info);
        return this;
    }

    public final DeviceMessage$Builder alias(List<AliasMessage> alias) {
        this.alias = checkForNulls(alias);
        return this;
    }

    public final DeviceMessage$Builder identifier(List<ByteString> identifier) {
        this.identifier = checkForNulls(identifier);
        return this;
    }

    /**
     * checkRequiredFields fails if deviceId or server is null. An empty string passes, because
     * only presence is checked.
     */
    @Override
    public final DeviceMessage build() {
        checkRequiredFields();
        return new DeviceMessage(this);
    }
}
