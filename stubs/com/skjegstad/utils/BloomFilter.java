package com.skjegstad.utils;

import java.util.BitSet;

/**
 * Stand-in for the customised skjegstad Bloom filter that the colocator's BluetoothScanner keeps of the device
 * addresses it has seen (not served by any registry). Written from its callers: ScanProcessTask tests and sets the
 * bits itself through the fields below, with the hashes of {@link a#a(byte[], int)}.
 */
public class BloomFilter<E> {

    /** Sized for the 1600 distinct addresses after which the scanner starts over, at about 1% false positives. */
    private static final int EXPECTED = 1600;

    /** The bits. */
    public final BitSet a;
    /** Number of bits. */
    public final int b;
    /** Number of additions. */
    public int c;
    /** Number of additions that set a new bit, i.e. distinct elements. */
    public int d;
    /** Number of hashes per element. */
    public final int e;

    public BloomFilter() {
        b = (int) Math.ceil(-EXPECTED * Math.log(0.01) / (Math.log(2) * Math.log(2)));
        e = (int) Math.round((double) b / EXPECTED * Math.log(2));
        a = new BitSet(b);
    }

    public void clear() {
        a.clear();
        c = 0;
        d = 0;
    }
}
