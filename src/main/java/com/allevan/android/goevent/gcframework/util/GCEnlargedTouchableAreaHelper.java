package com.allevan.android.goevent.gcframework.util;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;

public class GCEnlargedTouchableAreaHelper {

	/**
	 * How to use this method: 
	 * 
	 * TextView my_answer = (TextView) findViewById(R.id.my_answer);
	 * GCEnlargedTouchableAreaHelper.touchDelegate(my_answer, 2, 20);
	 * my_answer.setOnClickListener(…);
	 * 
	 * @param delegate : The view whose touchable area you want to enlarge.
	 * @param depth : The number of parent levels that get an enlarged touchable area.
	 * @param sizeInDp : The touchable area size in DP
	 */
	public static void touchDelegate(View delegate, int depth, final int sizeInDp) {
		if (delegate == null) {
			return;
		}
		View view = delegate;
		int left = 0, top = 0;
		// Sets one TouchDelegate per ancestor, up to depth levels, and stops early at a parent
		// that is missing or not a View. setTouchDelegate replaces any delegate that parent
		// already had.
		for (int i = 0; i < depth; i++) {
			if (view.getParent() == null || !(view.getParent() instanceof View)) {
				return;
			}
			
			final View parentView = (View) view.getParent();
			final View child = view;

			// Posted so that positions are read after layout.
			view.post(new Runnable() {
	            @Override
	            public void run() {
	            	final Rect hitRect = new Rect();
	            	delegate.getHitRect(hitRect);
	            	int delta_left = 0, delta_top = 0;
	            	// getHitRect is in the coordinates of the delegate's parent. Adding the
	            	// offsets of each ancestor up to child converts it to parentView's
	            	// coordinates; for the first level the loop adds nothing.
	            	for (View v = delegate; v != child; ) {
	            		v = (View) v.getParent();
	            		delta_left += v.getLeft();
	            		delta_top += v.getTop();
	            	}
	            	hitRect.offset(delta_left, delta_top);
	            	Resources r = delegate.getContext().getResources();
	            	final int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp , r.getDisplayMetrics());
	            	// A negative inset grows the rect on every side: 20 dp at density 2.0 adds 40
	            	// px on each side.
	            	hitRect.inset(-pixel, -pixel);
	            	final TouchDelegate touchDelegate = new TouchDelegate(hitRect, delegate);
	            	parentView.setTouchDelegate(touchDelegate);
	            } 
	        });
			
			view = parentView;
		}
	}
	

}
