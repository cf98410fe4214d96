/*
 * Styles EditText fields with a transparent rectangular background and a colored outline, and sets
 * text and hint colors, all taken from GOColorManager by color name.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.ixbetra.R;

public class GOViewUtils {
    public final static void dressEditText(final EditText editText) {
    	// A null field is ignored.
    	if (editText != null) {
    		GCViewUtils.setBackground(editText, createStrokeDrawable(editText.getContext(), GOColorManager.from(editText.getContext()).getColor("button_background_disabled")));
    		editText.setTextColor(GOColorManager.from(editText.getContext()).getColor("holo_theme"));
    		editText.setHintTextColor(GOColorManager.from(editText.getContext()).getColor("text_hint"));
    	}
    }

    private static Drawable createStrokeDrawable(Context context, int customColoring) {
    	GradientDrawable roundedShape = new GradientDrawable();
    	roundedShape.setColor(Color.TRANSPARENT);
    	roundedShape.setShape(GradientDrawable.RECTANGLE);
    	// Stroke width comes from the edit_text_size dimension, turned into whole pixels by
    	// getDimensionPixelSize, so it follows screen density; the stroke uses the color passed
    	// in.
    	roundedShape.setStroke(context.getResources().getDimensionPixelSize(R.dimen.edit_text_size), customColoring);
    	return roundedShape;
    }
}
