/*
 * Receives azimuth, pitch and roll updates and sensor accuracy changes.
 */
package com.allevan.android.goevent.modules.ar;

public interface OrientationChangeListener {

    void onSensorUpdate(float azimuth, float pitch, float roll);

    void onAccuraryChanged(int accuracy);
}
