package com.allevan.android.goevent.gcframework.util;

import android.hardware.Camera;

public class GCCameraUtils {

	private GCCameraUtils() { }

	/**
	 * @param cameraFacing {@link Camera.CameraInfo#CAMERA_FACING_BACK} or {@link Camera.CameraInfo#CAMERA_FACING_FRONT}
	 * @return true if the device has a camera facing that way
	 */
	public static boolean checkCameraAvailable(int cameraFacing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == cameraFacing)
				return true;
		}
		return false;
	}
}
