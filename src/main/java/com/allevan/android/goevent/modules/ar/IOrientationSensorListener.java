/*
 * Contract for an orientation source that attaches to a SensorManager and passes its readings to
 * an OrientationChangeListener.
 */
package com.allevan.android.goevent.modules.ar;

import android.hardware.SensorManager;

public interface IOrientationSensorListener {

	void unregisterListener(SensorManager sensorManager);

	boolean registerListener(SensorManager sensorManager);

	void setOrientationChangeListener(OrientationChangeListener predictionPipeListener);

}
