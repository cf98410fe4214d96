/*
 * Mutable holder for a Bluetooth record, with version set to 1 on construction.
 */
package net.pelvevik.androidcolocator.observer.bluetooth;

import java.util.HashSet;
import java.util.Set;

import okio.ByteString;

public final class BluetoothRecord {


    public int type;
    public int version;
    public Integer index;
    public long timestamp;
    public byte[] data;
    public Set<ByteString> digests;

    public BluetoothRecord(int type, Integer index, long timestamp, byte[] data, byte[] digest) {
        this.type = type;
        this.version = 1;
        this.index = index;
        this.timestamp = timestamp;
        this.data = data;

        this.digests = new HashSet<>();
        // Wrapping in ByteString makes the set compare digest contents, not array identity; a null
        // or empty digest leaves the set empty.
        if (digest != null && digest.length != 0) {
            digests.add(ByteString.of(digest));
        }
    }
}
