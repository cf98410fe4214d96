package com.allevan.android.goevent.modules.photobooth;

/**
 * Thrown when there is a hardware exception to the camera.
 */
public class CameraHardwareException extends Exception {
    /**
     * Keeps the underlying camera failure as the cause.
     */
    public CameraHardwareException(Throwable t) {
        super(t);
    }
}
