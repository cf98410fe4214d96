/*
 * Stand-in for GreenDroid's greendroid.image.ImageRequest (GreenDroid is on no registry), written from the app's calls:
 * loads the bitmap of a URL off the main thread, through the application's ImageCache, and tells its callback on the
 * main thread how it went.
 */
package greendroid.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageRequest {

	public interface ImageRequestCallback {
		void onImageRequestStarted(ImageRequest request);

		void onImageRequestFailed(ImageRequest request, Throwable error);

		void onImageRequestEnded(ImageRequest request, Bitmap bitmap);

		void onImageRequestCancelled(ImageRequest request);
	}

	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "greendroid-image");
			t.setDaemon(true);
			return t;
		}
	});

	private final String url;
	private final ImageRequestCallback callback;
	private final BitmapFactory.Options options;

	public ImageRequest(String url, ImageRequestCallback callback) {
		this(url, callback, null);
	}

	/** With decoding options, such as the density the image was made for. */
	public ImageRequest(String url, ImageRequestCallback callback, BitmapFactory.Options options) {
		this.url = url;
		this.callback = callback;
		this.options = options;
	}

	public void load(Context context) {
		final ImageCache cache = ImageCache.from(context);
		final Handler mainThread = new Handler(Looper.getMainLooper());
		LOADERS.execute(new Runnable() {
			@Override
			public void run() {
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageRequestStarted(ImageRequest.this);
					}
				});
				Bitmap bitmap = cache.get(url);
				Throwable error = null;
				if (bitmap == null) {
					try (InputStream in = new URL(url).openStream()) {
						bitmap = BitmapFactory.decodeStream(in, null, options);
						if (bitmap == null) {
							error = new IOException("Not an image: " + url);
						} else {
							cache.put(url, bitmap);
						}
					} catch (IOException | RuntimeException e) {
						error = e;
					}
				}
				final Bitmap loaded = bitmap;
				final Throwable failure = error;
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (failure != null) {
							callback.onImageRequestFailed(ImageRequest.this, failure);
						} else {
							callback.onImageRequestEnded(ImageRequest.this, loaded);
						}
					}
				});
			}
		});
	}
}
