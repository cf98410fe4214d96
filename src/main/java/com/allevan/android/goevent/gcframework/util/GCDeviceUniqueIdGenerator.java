package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.UUID;

public class GCDeviceUniqueIdGenerator {

	/** Stores a unique device ID for the current device. */
	protected static String sDeviceId = null;
	
	/**
	 * Retrieve the device unique identifier. This value is based on the ANDROID_ID.
	 *
	 * This method caches the value, in memory and in the application preferences. In the case
	 * the Android ID changes, you must reset the sDeviceId value.
	 * On emulators, the ANDROID_ID is a static value, so when that value is retrieved,
	 * a random ID prefixed with "FAKE-" is generated instead.
	 *
	 * @param context The context used to retrieve the current device unique ID.
	 * @return the device unique identifier.
	 */
	public static String getDeviceUuid(Context context) {
		if (sDeviceId == null) {
			// sDeviceId is read again from preferences inside the lock, so a thread that waited
			// reuses the stored ID instead of making another.
			synchronized (GCDeviceUniqueIdGenerator.class) {
				SharedPreferences publicPrefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
				sDeviceId = publicPrefs.getString(GOUtils.getDeviceId(), null);
				if (sDeviceId == null) {
					sDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

					final String ANDROID_ID = "9774d56d682e549c";
					// Calling equals on the constant also copes with a null ANDROID_ID.
					if (ANDROID_ID.equals(sDeviceId)) {
						// Emulators all send the same ANDROID_ID,
						// so here we generate one in order to tell them apart.
						sDeviceId = "FAKE-" + UUID.randomUUID().toString();
					}

					// commit() writes synchronously, so the ID, including a generated FAKE- one,
					// is stored before it is returned and survives restarts.
					publicPrefs.edit().putString(GOUtils.getDeviceId(), sDeviceId).commit();
				}
	        }
		}
		
		return sDeviceId;
	}
}
