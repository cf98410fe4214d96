/*
 * Snaps an orientation in degrees to the nearest multiple of 90, treating -1 as 0.
 */
package com.allevan.android.goevent.modules.photobooth;

public class OrientationUtils{

    /**
     * A class containing only static methods, therefore preventing instantiation.
     */
    private OrientationUtils () {
        // Class is not instantiable
    }
    public static int roundOrientation(int orientation) {
        int orientationHal = 0;
        if (orientation == -1) {
            orientation = 0;
        }
        // Examples: 44 gives 0, 45 gives 90 and 200 gives 180; 315 and above match no bound and
        // return 0, and negatives below 45 also give 0.
        orientation = orientation % 360;
        if (orientation < (0 * 90) + 45) {
            orientationHal = 0;
        } else if (orientation < (1 * 90) + 45) {
            orientationHal = 90;
        } else if (orientation < (2 * 90) + 45) {
            orientationHal = 180;
        } else if (orientation < (3 * 90) + 45) {
            orientationHal = 270;
        }
        return orientationHal;
    }
}
