/*
 * Closes the activity when the device is tilted to landscape and then back to portrait. An
 * orientation listener is enabled on resume and disabled on pause. A flag records whether the
 * landscape band has been reached, and resume clears it, so each visit must tilt to landscape
 * again before a return to portrait counts.
 */
package com.allevan.android.goevent.modules.timeline;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;

import com.allevan.android.goevent.goframework.GOOneFragmentActivity;

public class TimelineActivity extends GOOneFragmentActivity 
{
	OrientationListener orientationListener;
	private boolean landscapeReached;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		orientationListener = new OrientationListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Cleared here so that a landscape pose from an earlier visit does not close the activity
		// at once.
		landscapeReached = false;
		orientationListener.enable();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		orientationListener.disable();
	}
	
	private class OrientationListener extends OrientationEventListener 
	{
		public OrientationListener(Context context)
		{
			super(context, SensorManager.SENSOR_DELAY_NORMAL);
		}

		@Override
		public void onOrientationChanged(int orientation)
		{
			// The landscape band is 251–289 degrees and the portrait band is above 340 or below
			// 20. Readings in between change nothing, so small wobbles near landscape never
			// trigger finish.
			if (orientation != ORIENTATION_UNKNOWN)
			{
				// The phone has been in landscape orientation and has become portrait again
				if (landscapeReached && (orientation > 340 || orientation < 20))
				{
					finish();
				}
				else if (orientation > 250 && orientation < 290)
				{
					landscapeReached = true;
				}
			}
		}
	}
}
