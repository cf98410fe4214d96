/*
 * Draws a themed horizontal divider below each visible RecyclerView child except the adapter's
 * last item. The divider shape is loaded once and recoloured, and its intrinsic height sets the
 * line thickness. The line is inset by cell_padding on both sides beyond the parent's own padding.
 */
package com.allevan.android.goevent.goframework.widget.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.ixbetra.R;

public class CellDividerItemDecoration extends RecyclerView.ItemDecoration {

	private GradientDrawable divider;
	/**
	 * Horizontal inset in pixels, applied to both ends of every divider.
	 */
	int padding;

	public CellDividerItemDecoration(Context context)  {
		divider = (GradientDrawable) context.getResources().getDrawable(R.drawable.cell_divider_shape);
		divider.setColor(GOColorManager.from(context).getColor("list_cell_separator"));
		padding = context.getResources().getDimensionPixelSize(R.dimen.cell_padding);
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// For example, with a 1000 px wide parent, parent padding of 0 and a cell_padding of 16,
		// the divider spans from 16 to 984.
		int left = parent.getPaddingLeft() + padding;
		int right = parent.getWidth() - parent.getPaddingRight() - padding;

		final int childCount = parent.getChildCount();
		// Iterates only over attached children; adapter positions decide which child is last, so a
		// partly visible list still skips only the true final item.
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);

			// Ignore last element
			if (parent.getChildAdapterPosition(child) < parent.getAdapter().getItemCount() - 1) {
				final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

				// The divider starts just below the child's bottom margin and is as tall as the
				// shape's intrinsic height.
				final int top = child.getBottom() + params.bottomMargin;
				final int bottom = top + divider.getIntrinsicHeight();

				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}

}
