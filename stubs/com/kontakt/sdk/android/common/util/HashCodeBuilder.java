package com.kontakt.sdk.android.common.util;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * Builds a hash code from the values appended, in order.
 */
public final class HashCodeBuilder {

    private int hash = 17;

    private HashCodeBuilder() {
    }

    public static HashCodeBuilder init() {
        return new HashCodeBuilder();
    }

    public HashCodeBuilder append(int value) {
        hash = 31 * hash + value;
        return this;
    }

    public int toHashCode() {
        return hash;
    }
}
