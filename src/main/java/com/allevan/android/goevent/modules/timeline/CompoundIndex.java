package com.allevan.android.goevent.modules.timeline;

/**
 * Stores a two-level index (index and innerIndex) that can be packed into a single int.
 * 
 */
public class CompoundIndex {

    public int index;
    public int innerIndex;

    public CompoundIndex() {

    }

    public CompoundIndex(int serialIndex) {
        fromInt(serialIndex);
    }

    /**
     * Packs the index in the low 16 bits and the inner index in the high 16 bits.
     *
     * @return the packed index
     */
    public int toInt() {
        // ---------- 31............16 15..............0
        int serialIndex = index;
        // Both parts must fit in 16 bits, since index is not masked. Example: index 3, innerIndex
        // 2 gives 0x00020003 = 131075.
        serialIndex |= (innerIndex << 16);

        return serialIndex;
    }

    /**
     * Unpacks a value built by {@link #toInt()}.
     *
     * @param serial the packed index
     */
    public void fromInt(int serial) {
        this.index = serial & 0x0000FFFF;
        // Reverses toInt(): 131075 gives index 3 and innerIndex 2.
        this.innerIndex = (serial & 0xFFFF0000) >> 16;
    }

    @Override
    public String toString() {
        return this.index + ", " + this.innerIndex;
    }
}
