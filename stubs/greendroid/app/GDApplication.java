/*
 * Stand-in for GreenDroid's greendroid.app.GDApplication (GreenDroid is on no registry), written from the app's calls:
 * the Application that GoeventApplication extends, and the owner of the process-wide image cache.
 */
package greendroid.app;

import android.app.Application;

import greendroid.image.ImageCache;

public class GDApplication extends Application {

	private ImageCache imageCache;

	/** The activity the Up button of the action bar leads to; none unless the application names one. */
	public Class<?> getHomeActivityClass() {
		return null;
	}

	public synchronized ImageCache getImageCache() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}
}
