package net.pelvevik.androidcolocator.observer;

import java.util.Random;

public final class JitterTable {

    private final Random random;
    public final int[] slots;

    public JitterTable(int nrSlots) {
        slots = new int[nrSlots];
        random = new Random();
    }

    // Adds a random jitter of up to 1% to the slot's value; empty slots stay 0.
    public final int withJitter(int id) {
        // For 250, nextInt(2) adds 0 or 1, so the jitter stays below 1%; any value under 200 gets
        // nextInt(1) and is unchanged.
        return slots[id] == 0 ? 0 : slots[id] + random.nextInt(Math.max(1, slots[id] / 100));
    }

    public final void setWindow(int id, int value) {
        slots[id] = value;
    }

    // Next non-empty slot after id, wrapping around; id itself if no other slot is set.
    public final int nextFilledIndex(int id) {
        // With zero slots the modulo throws ArithmeticException.
        int nextId = (id + 1) % slots.length;
        while (nextId != id && slots[nextId] == 0) {
            nextId = (nextId + 1) % slots.length;
        }
        return nextId;
    }
}
