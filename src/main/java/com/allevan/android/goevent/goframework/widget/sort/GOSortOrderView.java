/*
 * A segmented radio group that lets the user choose one of several sort orders. init must be
 * called before anything else: it creates one button per GOSortOrderItem and uses the item's
 * position as the button id. It also fills two lookups: title id to index, and index to item. A
 * one-shot layout listener then widens the buttons to a common width. User checks are passed to
 * the SortOrderChangeListener; setSelectedSortOrder checks a button without notifying it. A
 * separator line is drawn along the bottom edge.
 */
package com.allevan.android.goevent.goframework.widget.sort;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.ixbetra.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.Serializable;
import java.util.ArrayList;

public class GOSortOrderView extends SegmentedGroup {
	
	/**
	 * Maps a title resource id to a button index; only setSelectedSortOrder uses it.
	 */
	private SparseArray<Integer> indexByTitleId;
	/**
	 * Maps button id (equal to index) to its item, for checked-change callbacks and
	 * getSelectedSortOrderItem.
	 */
	private SparseArray<GOSortOrderItem> itemsByIndex;
	private SortOrderChangeListener changeListener;
	private ArrayList<RadioButton> buttons;
	/**
	 * Index of the title with the most characters, not the most pixels; ties keep the earliest
	 * index because the comparison is strict.
	 */
	private int longestTitleIndex = 0;
	private Paint separatorPaint;
	
	public GOSortOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTintColor(GOColorManager.from(getContext()).getColor("filterbar_button_selected"), GOColorManager.from(getContext()).getColor("filterbar_text_selected"));
		setBackgroundColor(GOColorManager.from(getContext()).getColor("transparent"));
		// Needed because view groups skip onDraw by default, and the bottom separator line is
		// drawn there.
		setWillNotDraw(false);

		setGravity(Gravity.CENTER);

		separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		separatorPaint.setColor(GOColorManager.from(getContext()).getColor("list_cell_separator"));
		separatorPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.sort_order_separator_border_width));
		separatorPaint.setStyle(Paint.Style.STROKE);
	}
	
	public void setSortOrderChangeListener(SortOrderChangeListener listener) {
		this.changeListener = listener;
	}
	
	/**
	 * Titles are resolved through GOTextManager. For example, titles of 4, 9 and 6 characters give
	 * longestTitleIndex 1. If init is called twice, the lookups are replaced but the buttons from
	 * the first call remain as children.
	 */
	public void init(GOSortOrderItem... items) {
		this.indexByTitleId = new SparseArray<Integer>(items.length);
		this.itemsByIndex = new SparseArray<GOSortOrderItem>(items.length);
		this.buttons = new ArrayList<>(items.length);
		int longestTitleLength = 0;
		for (int i = 0; i < items.length; i++) {
			final String text = GOTextManager.from(getContext()).getString(items[i].mTitleId);
			if (text.length() > longestTitleLength) {
				longestTitleLength = text.length();
				longestTitleIndex = i;
			}
			addButton(items[i], i, text);
		}
		
		// The listener is attached after all buttons are added, so building the group sends no
		// selection callbacks.
		setOnCheckedChangeListener(checkedChangeListener);
		updateBackground();

		// ensures all buttons have same width
		ViewTreeObserver vto = getViewTreeObserver();
		if (vto.isAlive()) {
			// Runs on the first layout pass, when real widths exist. Buttons narrower than the
			// longest one get its width plus sort_order_button_padding; the others get their own
			// width plus the same padding.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					View longestButton = GOSortOrderView.this.getChildAt(GOSortOrderView.this.longestTitleIndex);

					for (RadioButton button : buttons) {
						if (button.getWidth() < longestButton.getWidth()) {
							button.setLayoutParams(new LinearLayout.LayoutParams(
									longestButton.getWidth() + getResources().getDimensionPixelSize(R.dimen.sort_order_button_padding),
									button.getHeight()));
						} else {
							button.setLayoutParams(new LinearLayout.LayoutParams(
									button.getWidth() + getResources().getDimensionPixelSize(R.dimen.sort_order_button_padding),
									button.getHeight()));
						}
					}

					// The listener is removed after one pass, so the widths are not padded again
					// on every later layout; older APIs only offer the deprecated removal name.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
	}
	
	private void addButton(GOSortOrderItem item, int index, String text) {
		RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.sort_order_button, null);
		radioButton.setText(text == null ? null : text);
		// The button id equals the index, so the checkedId passed to the listener is directly the
		// key into itemsByIndex.
		radioButton.setId(index);
		addView(radioButton);

		// A duplicate title id overwrites the earlier index, so only the last such item can be
		// selected by setSelectedSortOrder.
		indexByTitleId.put(item.mTitleId, index);
		buttons.add(radioButton);
		itemsByIndex.append(index, item);
	}
	
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reports the item behind the newly checked button; a listener must have been set
			// before the user taps.
			changeListener.onSelectSortOrder(itemsByIndex.get(checkedId));
		}
	};
	
	public void setSelectedSortOrder(GOSortOrderItem sortOrder) {
		// The listener is detached around check so that selecting programmatically does not report
		// the change back. The item's title id must be one that was passed to init, because the
		// Integer lookup is unboxed.
		setOnCheckedChangeListener(null);
		check(indexByTitleId.get(sortOrder.mTitleId));
		setOnCheckedChangeListener(checkedChangeListener);
	}
	
	public GOSortOrderItem getSelectedSortOrderItem() {
		// When nothing is checked the id is -1, which has no entry, so null is returned.
		return itemsByIndex.get(getCheckedRadioButtonId());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Drawn at getHeight(), so with a stroke style only the upper half of the stroke falls
		// inside the view.
		canvas.drawLine(
				0,
				getHeight(),
				getWidth(),
				getHeight(),
				separatorPaint);
	}

	/**
	 * Describes one sort option: a title resource, an SQL ordering expression, and optional
	 * factories that build header checkers and index finders from a cursor. The factory interfaces
	 * extend Serializable so the item stays serializable.
	 */
	public static class GOSortOrderItem implements Serializable {
		public final int mTitleId;
		public final String mSqlSortExpression;
		private final SmartIndexFactory smartIndexFactory;
		private HeaderCheckerProvider headerCheckerProvider;

		public GOSortOrderItem(int titleId, String sqlSortExpression) {
			this(titleId, sqlSortExpression, null);
		}

		public GOSortOrderItem(int titleId, String sqlSortExpression, HeaderCheckerProvider headerCheckerProvider) {
			this(titleId, sqlSortExpression, headerCheckerProvider, null);
		}

		public GOSortOrderItem(int titleId, String sqlSortExpression, HeaderCheckerProvider headerCheckerProvider, SmartIndexFactory smartIndexFactory) {
			mTitleId = titleId;
			mSqlSortExpression = sqlSortExpression;
			this.headerCheckerProvider = headerCheckerProvider;
			this.smartIndexFactory = smartIndexFactory;
		}

		/**
		 * Returns null when no provider was given, as in the two shorter constructors.
		 */
		public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
			return (headerCheckerProvider != null ? headerCheckerProvider.getHeaderChecker(cursor) : null);
		}

		/**
		 * Null unless the four-argument constructor supplied a factory.
		 */
		public SmartIndexFinder<?> getSmartIndexFinder(Cursor cursor) {
			return (this.smartIndexFactory != null ?
					this.smartIndexFactory.createSmartIndex(cursor) :
					null);
		}
	}

	public interface SortOrderChangeListener {
		void onSelectSortOrder(GOSortOrderItem sortOrder);
	}

	public interface HeaderCheckerProvider extends Serializable {
		HeaderChecker<?> getHeaderChecker(Cursor cursor);
	}

	public interface SmartIndexFactory extends Serializable {
		SmartIndexFinder<?> createSmartIndex(Cursor cursor);
	}
}
