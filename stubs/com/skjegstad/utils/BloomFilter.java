package com.skjegstad.utils;

import java.util.BitSet;

/**
 * Stand-in for the customised skjegstad Bloom filter that the colocator's BluetoothScanner keeps of the device
 * addresses it has seen (not served by any registry). Written from its callers: ScanProcessTask tests and sets the
 * bits itself through the fields below, with the hashes of {@link #createHashes(byte[], int)}.
 */
public class BloomFilter<E> {

    /** Sized for the 1600 distinct addresses after which the scanner starts over, at about 1% false positives. */
    private static final int EXPECTED = 1600;

    /** The bits. */
    public final BitSet bitset;
    /** Number of bits. */
    public final int bitSetSize;
    /** Number of additions. */
    public int numberOfAddedElements;
    /** Number of additions that set a new bit, i.e. distinct elements. */
    public int numberOfDistinctElements;
    /** Number of hashes per element. */
    public final int k;

    public BloomFilter() {
        bitSetSize = (int) Math.ceil(-EXPECTED * Math.log(0.01) / (Math.log(2) * Math.log(2)));
        k = (int) Math.round((double) bitSetSize / EXPECTED * Math.log(2));
        bitset = new BitSet(bitSetSize);
    }

    /** Returns {@code hashes} hashes of {@code data}, each h1 + i * h2 from two independent 32-bit hashes. */
    public static int[] createHashes(byte[] data, int hashes) {
        int h1 = java.util.Arrays.hashCode(data);
        int h2 = 0x811c9dc5;                                                                        // FNV-1a
        for (byte x : data) {
            h2 = (h2 ^ (x & 0xff)) * 0x01000193;
        }
        int[] result = new int[hashes];
        for (int i = 0; i < hashes; i++) {
            result[i] = h1 + i * h2;
        }
        return result;
    }

    public void clear() {
        bitset.clear();
        numberOfAddedElements = 0;
        numberOfDistinctElements = 0;
    }
}
