/*
 * Stand-in for GreenDroid's greendroid.image.ImageCache (GreenDroid is on no registry), written from the app's calls:
 * the bitmaps of the process by key (an image URL or a design name), held softly so that memory pressure can drop them.
 */
package greendroid.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import greendroid.app.GDApplication;

public class ImageCache {

	private final HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap<>();

	/** The cache of the application, which must be a {@link GDApplication}. */
	public static ImageCache from(Context context) {
		return ((GDApplication) context.getApplicationContext()).getImageCache();
	}

	public synchronized Bitmap get(String key) {
		SoftReference<Bitmap> ref = bitmaps.get(key);
		return ref == null ? null : ref.get();
	}

	/** Keeps the bitmap under the key; a null bitmap forgets the key. */
	public synchronized void put(String key, Bitmap bitmap) {
		if (bitmap == null) {
			bitmaps.remove(key);
		} else {
			bitmaps.put(key, new SoftReference<>(bitmap));
		}
	}

	public synchronized void flush() {
		bitmaps.clear();
	}
}
