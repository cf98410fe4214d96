/*
 * Enum of target methods with wire numbers 1 to 4. getValue returns that number, so Network is 1
 * even though its ordinal is 0.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.ProtoEnum;

public enum Target$Method implements ProtoEnum {
    Network(1),
    Gps(2),
    Btle(3),
    Btc(4);

    private final int value;

    private Target$Method(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return value;
    }
}
