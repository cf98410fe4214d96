/*
 * Stand-in for GreenDroid's greendroid.util.GDUtils (GreenDroid is on no registry): only the call the app makes.
 */
package greendroid.util;

import android.content.Context;

import greendroid.image.ImageCache;

public class GDUtils {

	public static ImageCache getImageCache(Context context) {
		return ImageCache.from(context);
	}
}
