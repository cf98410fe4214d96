/*
 * Enum of system message kinds, each carrying the number that is written on the wire.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.ProtoEnum;

public enum SystemMessage$Type implements ProtoEnum {
    LATENCY(1),
    CACHEPACKAGESIZE(2),
    TIMEBETWEENSENDS(3);

    private final int value;

    private SystemMessage$Type(int value) {
        this.value = value;
    }

    /**
     * Returns the declared number, not the ordinal: LATENCY has ordinal 0 but value 1.
     */
    @Override
    public final int getValue() {
        return value;
    }
}
