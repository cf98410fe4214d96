/*
 * Builds a blurred, darkened screenshot backdrop for a view in two steps. copyCurrentScreen
 * snapshots the activity's decor view into the ImageCache under "background_blurred";
 * executeBlurAsyncTask later takes that bitmap off the UI thread, blurs it with RenderScript,
 * crops off the status bar and draws it at low opacity over black. The view then gets this as
 * background, fading in from plain black over one second. Both steps do nothing on Jelly Bean or
 * earlier, and without a prior snapshot the background is just black.
 */
package com.allevan.android.goevent.gcframework.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import greendroid.image.ImageCache;

import java.lang.ref.WeakReference;

public class GCBlurEffectUtils {
	
	public static final int DEFAULT_BLUR_RADIUS = 25;
	
	/**
	 * The drawing-cache bitmap is copied before it is recycled and the cache disabled, so the
	 * stored copy stays usable.
	 */
	public static void copyCurrentScreen(Activity activity) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

			View v = activity.getWindow().getDecorView();
			v.setDrawingCacheEnabled(true);
			v.buildDrawingCache();
			Bitmap b = v.getDrawingCache();
			if (b != null) {
				Bitmap copy = b.copy(b.getConfig(), true);
				ImageCache.from(activity.getWindow().getContext().getApplicationContext()).put("background_blurred", copy);
				b.recycle();
			}
			v.setDrawingCacheEnabled(false);
		}
	}
	
	private static Bitmap blurWithDefaultRadius(Context context, Bitmap bitmap) {
		return blurBitmap(context, bitmap, DEFAULT_BLUR_RADIUS);
	}

    /**
     * Returns null on Jelly Bean or earlier; the source bitmap is left as is, the blur is written
     * into a mutable copy, and every RenderScript object is destroyed after use. The default
     * radius 25 is the largest ScriptIntrinsicBlur accepts.
     */
    @SuppressLint("NewApi")
	private static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        Bitmap result = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
        	
            result = bitmap.copy(bitmap.getConfig(), true);
            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());

            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(result);
            script.destroy();
            input.destroy();
            output.destroy();
            rs.destroy();
        }
        return result;
    }

	public static void executeBlurAsyncTask(View view) {
    	 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
    		 new BlurredAsyncTask(view).execute();
    	 }
    }

	public static class BlurredAsyncTask extends AsyncTask<Void, Void, Drawable> {

		/**
		 * Weak so a pending task does not keep the view alive; if it is cleared, doInBackground
		 * returns null and nothing is applied.
		 */
		private WeakReference<View> viewRef;

		public BlurredAsyncTask(View view) {
			this.viewRef = new WeakReference<View>(view);
		}
		@Override
		protected Drawable doInBackground(Void... params) {

			Drawable result = null;

			View view = viewRef.get();
			if (view != null) {
				ColorDrawable backgroundColorDrawable = new ColorDrawable(Color.BLACK);
				result = backgroundColorDrawable;

				// The entry is overwritten with null right after reading, so a later task without
				// a new snapshot falls back to black.
				ImageCache cache = ImageCache.from(view.getContext());
				Bitmap temp = cache.get("background_blurred");
				cache.put("background_blurred", null);
				if (temp != null) {
					Bitmap blurredBitmap = blurWithDefaultRadius(view.getContext(), temp);
					temp.recycle();

					if (blurredBitmap != null) {

						// remove status bar from background
						int offSet = GCDecorViewHack.getStatusBarHeight(view.getContext());
						// Drops the top offSet rows; a 1080x1920 blur with a 72-pixel status bar
						// becomes 1080x1848.
						Bitmap croppedPicture = Bitmap.createBitmap(blurredBitmap, 0, offSet, blurredBitmap.getWidth(),  blurredBitmap.getHeight() - offSet);
						blurredBitmap.recycle();

						// draw the blurred image faded over a black layer
						Bitmap filteredBitmap = Bitmap.createBitmap(croppedPicture.getWidth(), croppedPicture.getHeight(), croppedPicture.getConfig());
						BitmapDrawable drawableBitmap = new BitmapDrawable(view.getContext().getResources(), croppedPicture);
						// Alpha 40 of 255 lets about 16% of the picture show over the black layer.
						drawableBitmap.setAlpha(40);
						LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{new ColorDrawable(Color.BLACK),drawableBitmap});
						layerDrawable.setBounds(0, 0, blurredBitmap.getWidth(), blurredBitmap.getHeight());
						Canvas canvas = new Canvas(filteredBitmap);
						layerDrawable.draw(canvas);
						croppedPicture.recycle();


						// Starting from the plain black layer makes the transition fade from black
						// into the darkened blur.
						TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
								backgroundColorDrawable,
								new BitmapDrawable(view.getContext().getResources(), filteredBitmap)
						});

						result = drawable;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			// Runs on the UI thread; only the TransitionDrawable is animated, while the plain
			// black fallback is just set.
			if (drawable != null) {
				View view = viewRef.get();
				if (view != null) {
					GCViewUtils.setBackground(view, drawable);

					if (drawable instanceof TransitionDrawable) {
						((TransitionDrawable) drawable).startTransition(1000);
					}
				}
			}
		}
	}
}
