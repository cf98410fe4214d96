/*
 * Builder for ConnectionMessage. Start empty or copy a message, set connect, info and timestamp
 * fluently, then call build, which checks that connect and timestamp are set before constructing
 * the message.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionMessage$Builder extends Message.Builder<ConnectionMessage> {
    public Boolean connect;
    public List<InfoMessage> info;
    public Long timestamp;

    public ConnectionMessage$Builder() {
    }

    /**
     * info is copied into a new ArrayList, so edits through the builder do not touch the source
     * message.
     */
    public ConnectionMessage$Builder(ConnectionMessage message) {
        super(message);
        if(message != null) {
            this.connect = message.connect;
            this.info = new ArrayList<>(message.info);
            this.timestamp = message.timestamp;
        }

    }

    public final ConnectionMessage$Builder connect(Boolean connect) {
        this.connect = connect;
        return this;
    }

    public final ConnectionMessage$Builder info(List<InfoMessage> info) {
        this.info = checkForNulls(info);
        return this;
    }

    public final ConnectionMessage$Builder timestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * checkRequiredFields fails when a REQUIRED field, here connect or timestamp, is still null.
     * Both must be set explicitly even when false or 0 is meant.
     */
    @Override
    public final ConnectionMessage build() {
        checkRequiredFields();
        return new ConnectionMessage(this);
    }
}
