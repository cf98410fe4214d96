/*
 * Collects the seven values of an IBeacon message through chainable setters and produces the
 * immutable message in build. The message marks every field as required, so build succeeds only
 * once all seven are non-null. The copy constructor lets a caller start from an existing message
 * and change a few fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class IBeacon$Builder extends Message.Builder<IBeacon> {

    public okio.ByteString uuid;
    public Integer major;
    public Integer minor;
    public Integer rssi;
    public Integer proximity;
    public Double accuracy;
    public Long timestamp;

    public IBeacon$Builder() {
    }

    public IBeacon$Builder(IBeacon message) {
        super(message);
        if (message != null) {
            this.uuid = message.uuid;
            this.major = message.major;
            this.minor = message.minor;
            this.rssi = message.rssi;
            this.proximity = message.proximity;
            this.accuracy = message.accuracy;
            this.timestamp = message.timestamp;
        }
    }

    public final IBeacon$Builder uuid(okio.ByteString uuid) {
        this.uuid = uuid;
        return this;
    }

    public final IBeacon$Builder major(Integer major) {
        this.major = major;
        return this;
    }

    public final IBeacon$Builder minor(Integer minor) {
        this.minor = minor;
        return this;
    }

    public final IBeacon$Builder rssi(Integer rssi) {
        this.rssi = rssi;
        return this;
    }

    public final IBeacon$Builder proximity(Integer proximity) {
        this.proximity = proximity;
        return this;
    }

    public final IBeacon$Builder accuracy(Double accuracy) {
        this.accuracy = accuracy;
        return this;
    }

    public final IBeacon$Builder timestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * checkRequiredFields runs before construction, so a half-filled builder fails here instead of
     * yielding a message with a null required field.
     */
    public final IBeacon build() {
        this.checkRequiredFields();
        return new IBeacon(this);
    }
}
