package com.skjegstad.utils;

/**
 * Stand-in for the hash helper of the customised skjegstad Bloom filter (see {@link BloomFilter}); its obfuscated
 * name is the one its caller, the colocator's ScanProcessTask, uses.
 */
public final class a {

    private a() {
    }

    /** Returns {@code hashes} hashes of {@code data}, each h1 + i * h2 from two independent 32-bit hashes. */
    public static int[] a(byte[] data, int hashes) {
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
}
