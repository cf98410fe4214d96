package com.allevan.android.goevent.modules.timeline;

/**
 * This class provides a way to store a range and change its limits.
 * 
 */
public class Range {

    private int min;
    private int max;

    /**
     * Constructor. Per default, {@link #min} and {@link #max} will be set to {@link Integer#MIN_VALUE} and {@link Integer#MAX_VALUE}.
     */
    public Range() {
        min = Integer.MIN_VALUE;
        max = Integer.MAX_VALUE;
    }

    /**
     * Constructor.
     * 
     * @param min The range minimum.
     * @param max The range maximum.
     */
    public Range(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * @return {@link #min}
     */
    public int getMin() {
        return min;
    }

    /**
     * @return {@link #max}
     */
    public int getMax() {
        return max;
    }

    /**
     * Allow to safely increase {@link #min}. The new minimum will be set to {@link #max} if superior.
     * If not greater than {@link #min}, then the value won't be changed.
     * 
     * @param newMinimum The new minimum.
     */
    public void safelyIncreaseMin(int newMinimum) {
        if (newMinimum > min) {
            // Clamped to max, so min never passes max: on Range(0, 10), safelyIncreaseMin(15) sets
            // min to 10.
            min = Math.min(newMinimum, max);
        }
    }

    /**
     * Allow to safely decrease {@link #max}. The new maximum will be set to {@link #min} if inferior.
     * If not lower than {@link #max}, then the value won't be changed.
     * 
     * @param newMaximum The new maximum.
     */
    public void safelyDecreaseMax(int newMaximum) {
        if (newMaximum < max) {
            // Clamped to min: on Range(0, 10), safelyDecreaseMax(-5) sets max to 0.
            max = Math.max(newMaximum, min);
        }
    }

    /**
     * @param newMaximum
     *          The new value for the property {@link #max}
     */
    public void setMax(int newMaximum) {
        // Unchecked. If max drops below min, getValueInRange returns max for every value.
        max = newMaximum;
    }

    /**
     * @param newMinimum
     *          The new value for the property {@link #min}
     */
    public void setMin(int newMinimum) {
        // Unchecked. If min rises above max, getValueInRange returns max for every value.
        min = newMinimum;
    }

    /**
     * Stop the value being set outside the range.
     * 
     * @param value Value to check
     * @return The value required if within range, closest limit otherwise
     */
    public int getValueInRange(int value) {
        // For Range(0, 10), -3 gives 0, 12 gives 10 and 4 stays 4.
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Display the range in a JSON-like format.
     * 
     * @return A String representing the range.
     */
    @Override
    public String toString() {
        return "{ " + min + ", " + max + " }";
    }

}
