/*
 * Mutable builder that collects the seven fields of an ObservedMessage through chained setters and
 * turns them into an immutable message in build. It can start empty or be seeded from an existing
 * message to make a modified copy. build checks the required fields and then hands the builder
 * itself to the message's package-private constructor.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class ObservedMessage$Builder extends Message.Builder<ObservedMessage> {
    public DeviceMessage device;
    public String deviceId;
    public MarkerMessage marker;
    public PositionMessage position;
    public ScalingMessage scale;
    public Long timeWritten;
    public Long timestamp;

    public ObservedMessage$Builder() {
    }

    /**
     * Seeds each field from message by reference, so nested messages are shared with the source
     * rather than copied. A null message leaves every field null, just as the no-argument
     * constructor does.
     */
    public ObservedMessage$Builder(ObservedMessage message) {
        super(message);
        if (message != null) {
            this.timestamp = message.timestamp;
            this.deviceId = message.deviceId;
            this.timeWritten = message.timeWritten;
            this.position = message.position;
            this.device = message.device;
            this.marker = message.marker;
            this.scale = message.scale;
        }
    }

    public final ObservedMessage$Builder timestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public final ObservedMessage$Builder deviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public final ObservedMessage$Builder timeWritten(Long timeWritten) {
        this.timeWritten = timeWritten;
        return this;
    }

    public final ObservedMessage$Builder position(PositionMessage position) {
        this.position = position;
        return this;
    }

    public final ObservedMessage$Builder device(DeviceMessage device) {
        this.device = device;
        return this;
    }

    public final ObservedMessage$Builder marker(MarkerMessage marker) {
        this.marker = marker;
        return this;
    }

    public final ObservedMessage$Builder scale(ScalingMessage scale) {
        this.scale = scale;
        return this;
    }

    /**
     * checkRequiredFields rejects the build while timestamp, deviceId or timeWritten is null,
     * since the message declares those REQUIRED. The four nested messages may stay null.
     */
    public final ObservedMessage build() {
        checkRequiredFields();
        return new ObservedMessage(this);
    }
}
