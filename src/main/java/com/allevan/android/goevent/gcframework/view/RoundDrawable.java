/*
 * Draws a bitmap as a circle of the given width. A clamped BitmapShader, scaled so the bitmap's
 * width matches, fills a square whose corner radius is half its side.
 */
package com.allevan.android.goevent.gcframework.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundDrawable extends Drawable {

	private final BitmapShader shader;
	private final Paint paint = new Paint();
	private final RectF bounds;
	private final float radius;

	public RoundDrawable(Bitmap bitmap, int width) {
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(createScaleMatrix(bitmap, width));
		paint.setAntiAlias(true);
		paint.setShader(shader);
		bounds = new RectF(0, 0, width, width);
		radius = width / 2f;
	}
	
	/**
	 * Scales both axes by width over bitmap width, so a 200-wide bitmap drawn at 100 gets 0.5. The
	 * square crops the bottom of a taller bitmap, and CLAMP stretches the edge pixels of a shorter
	 * one.
	 */
	private Matrix createScaleMatrix(Bitmap bitmap, int width) {
		Matrix matrix = new Matrix();
		float scale = (float) width / (float) bitmap.getWidth();
		matrix.setScale(scale, scale);
		return matrix;
	}

	@Override
	public void draw(Canvas canvas) {
		// Draws at the fixed square from the origin set in the constructor, not at getBounds().
		canvas.drawRoundRect(bounds, radius, radius, paint);
	}

	@Override
	public int getOpacity() {
		return paint.getAlpha();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

}
