package com.allevan.android.goevent.modules;

import com.allevan.android.goevent.AppRun;
import com.allevan.android.goevent.root.GoeventApplication;

/**
 * The app's application, started as the manifest's is, after dropping the singletons that an earlier test's
 * application left in the sandbox (see AppRun.leave): its managers are its own, as on a device.
 */
public class FreshApplication extends GoeventApplication {

	@Override
	public void onCreate() {
		try {
			AppRun.leave();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
