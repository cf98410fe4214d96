/*
 * Stand-in for GreenDroid's greendroid.widget.AsyncImageView (GreenDroid is on no registry), written from the app's
 * calls: an ImageView that shows its default image until the bitmap of its URL has loaded (from the image cache, or
 * through an ImageRequest). Inflated from layouts, it reads the attributes url, defaultSrc and inDensity.
 */
package greendroid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sybevo.android.greendroid.R;

import greendroid.image.ImageCache;
import greendroid.image.ImageRequest;

public class AsyncImageView extends ImageView implements ImageRequest.ImageRequestCallback {

	private String url;
	private boolean loaded;
	private ImageRequest request;
	private Drawable defaultDrawable;
	private int inDensity;

	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView, defStyle, 0);
		inDensity = a.getInt(R.styleable.AsyncImageView_inDensity, 0);
		Drawable defaultSrc = a.getDrawable(R.styleable.AsyncImageView_defaultSrc);
		String xmlUrl = a.getString(R.styleable.AsyncImageView_url);
		a.recycle();
		if (defaultSrc != null) {
			setDefaultImageDrawable(defaultSrc);
		}
		if (xmlUrl != null) {
			setUrl(xmlUrl);
		}
	}

	/** Shows the image of the URL: at once when cached, else the default image until it has loaded. */
	public void setUrl(String url) {
		if (url != null && url.equals(this.url) && (loaded || request != null)) {
			return;
		}
		this.url = url;
		loaded = false;
		request = null;
		Bitmap cached = url == null ? null : ImageCache.from(getContext()).get(url);
		if (cached != null) {
			showBitmap(cached);
			return;
		}
		setImageDrawable(defaultDrawable);
		if (url != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = inDensity;
			request = new ImageRequest(url, this, options);
			request.load(getContext());
		}
	}

	public void setDefaultImageDrawable(Drawable drawable) {
		defaultDrawable = drawable;
		if (!loaded) {
			setImageDrawable(drawable);
		}
	}

	public void setDefaultImageResource(int resId) {
		setDefaultImageDrawable(resId == 0 ? null : getContext().getDrawable(resId));
	}

	/** The density the images of the URLs were made for (0: the default). */
	public void setInDensity(int inDensity) {
		this.inDensity = inDensity;
	}

	private void showBitmap(Bitmap bitmap) {
		loaded = true;
		setImageBitmap(bitmap);
	}

	@Override
	public void onImageRequestStarted(ImageRequest request) {
	}

	@Override
	public void onImageRequestFailed(ImageRequest request, Throwable error) {
		if (request == this.request) {
			this.request = null;
		}
	}

	@Override
	public void onImageRequestEnded(ImageRequest request, Bitmap bitmap) {
		if (request == this.request) {
			this.request = null;
			showBitmap(bitmap);
		}
	}

	@Override
	public void onImageRequestCancelled(ImageRequest request) {
		if (request == this.request) {
			this.request = null;
		}
	}
}
