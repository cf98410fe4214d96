/*
 * Shows custom toasts built from the go_toast layout, with an optional picture, an optional
 * message and a rounded colored background. The public overloads only fill in defaults (picture 0,
 * message null, short or long duration), and each one ends in showToast, which returns the toast
 * after showing it.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.ixbetra.R;

public class GCToastUtils {
	
	/**
	 * Special colorBackground values: DEFAULT_BACKGROUND selects a fixed dark grey and
	 * ERROR_DEFAULT selects red; any other string is treated as a color name for GOColorManager.
	 */
	public static final String DEFAULT_BACKGROUND = "DEFAULT_BACKGROUND";
	public static final String ERROR_DEFAULT = "ERROR_DEFAULT";
	
	private GCToastUtils() {}

	public static final Toast showShortToast(Context context, String message, String colorBackground) {
		return showShortToast(context, message, 0, colorBackground);
	}
	
	public static final Toast showLongToast(Context context, String message, String colorBackground) {
		return showLongToast(context, message, 0, colorBackground);
	}
	
	public static final Toast showShortToast(Context context, int picto, String colorBackground) {
		return showShortToast(context, null, picto, colorBackground);
	}
	
	public static final Toast showLongToast(Context context, int picto, String colorBackground) {
		return showLongToast(context, null, picto, colorBackground);
	}
	
	public static final Toast showShortToast(Context context, String message, int picto, String colorBackground) {
		return showToast(context, message, picto, Toast.LENGTH_SHORT, colorBackground);
	}

	public static final Toast showLongToast(Context context, String message, int picto, String colorBackground) {
		return showToast(context, message, picto, Toast.LENGTH_LONG, colorBackground);
	}

	private static final Toast showToast(Context context, String message, int picto, int duration, String colorBackground) {
		// Inflated without a parent because the view becomes the toast's own content view.
		View v = LayoutInflater.from(context).inflate(R.layout.go_toast, null);
		Resources r = context.getResources();
		
		// Each branch sets exactly one background; the drawables differ only in color.
		if (!DEFAULT_BACKGROUND.equals(colorBackground)) {
			if (!ERROR_DEFAULT.equals(colorBackground)) {
				int color = GOColorManager.from(context).getColor(colorBackground);
				GCViewUtils.setBackground(v, createBackgroundDrawable(context, color));
			} else {
				int color = Color.RED;
				GCViewUtils.setBackground(v, createBackgroundDrawable(context, color));
			}
		} else {
			int color = Color.parseColor("#555555");
			GCViewUtils.setBackground(v, createBackgroundDrawable(context, color));
		}

		ImageView logo = (ImageView) v.findViewById(R.id.image);
		// A picto of 0 or any negative value hides the image, so 0 means no picture.
		if (picto > 0) {
			logo.setImageResource(picto);
		} else {
			logo.setVisibility(View.GONE);
		}
		
		TextView tv = (TextView) v.findViewById(R.id.text);
		// A null or empty message hides the text view, so a picture-only toast shows just the
		// image.
		if (!TextUtils.isEmpty(message)) {
			tv.setText(message);
		} else {
			tv.setVisibility(View.GONE);
		}

		Toast toast = new Toast(context);
		// Anchored at the bottom and raised by the toast_y_offset dimension.
		toast.setGravity(Gravity.BOTTOM, 0, r.getDimensionPixelOffset(R.dimen.toast_y_offset));
		toast.setDuration(duration);
		toast.setView(v);
		toast.show();

		// Returned already showing, so callers can cancel it early.
		return toast;
	}

	/**
	 * Rounded rectangle filled with one color, with its corner radius taken from
	 * button_radius_size.
	 */
	private static Drawable createBackgroundDrawable(Context context, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.button_radius_size));
		return drawable;
	}

}
