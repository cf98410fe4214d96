/*
 * Records the wall-clock time at construction so later calls report milliseconds elapsed since
 * then, shared through a static instance.
 */
package net.pelvevik.androidcolocator.connector;

public final class ElapsedClock {
    public static ElapsedClock instance;
    public final long startTime;

    ElapsedClock() {
        this.startTime = System.currentTimeMillis();
    }

    public final long elapsedMillis() {
        return System.currentTimeMillis() - this.startTime;
    }
}
