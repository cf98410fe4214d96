package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.ixbetra.R;

import greendroid.widget.AsyncImageView;

/**
 * List row whose title, subtitles, image, tag bar and header start as ViewStubs. Each field stays
 * null until its getter or setter inflates it. A view is shown only when the current CellSize
 * allows it and, for the text views, when its text is non-empty.
 */
public class GOListViewCell extends LinearLayout {

	protected TextView mTitleView;
	protected TextView mSubtitleView;
	protected TextView mSubtitle2View;
	protected AsyncImageView mImageView;
	protected ImageView mImageViewOverlay;
	protected LinearLayout mTextLayoutView;
	protected View mTagBarView;
	protected TextView mHeaderView;
	protected ViewGroup mHeaderContentView;
	protected ViewGroup mContentView;

	protected ColorStateList mCellTextColorSelector = null;
	protected ColorStateList mCellTitleColorSelector = null;
	protected ColorStateList mHeaderTextColor = null;
	protected CellSize mCellSize;
	protected int mContentHeight;
	protected int mCellSpacing;
	protected int mCellTagSpacing;
	protected int mDividerColorResId;

    private View topSeparatorView;

	public GOListViewCell(Context context) {
		super(context);

		setOrientation(VERTICAL);

		// The layout must be inflated into this view before any findViewById below can find its
		// children.
		LayoutInflater.from(context).inflate(R.layout.go_listview_cell, this);

		mCellSpacing = getResources().getDimensionPixelSize(R.dimen.cell_spacing);
		mCellTagSpacing = getResources().getDimensionPixelSize(R.dimen.cell_tag_spacing);
		mTextLayoutView = (LinearLayout) this.findViewById(R.id.texts_layout);

		mContentView = (ViewGroup) this.findViewById(R.id.content);
		mDividerColorResId = GOColorManager.from(getContext()).getColor("list_cell_separator");

        topSeparatorView = findViewById(R.id.cell_top_separator);
        // The top separator is a plain child of the layout, so it is colored at once. The header
        // separator only gets its color when the header stub is inflated.
        topSeparatorView.setBackgroundColor(GOColorManager.from(getContext()).getColor("list_cell_separator"));

		// This must run after mContentView is looked up, because it writes that view's padding.
		// Subclasses may override it, and the override then runs before their own fields are set.
		needsRightPadding(false);
		// mCellSize is still null here, so this call always applies Large and sizes mContentView.
		setSize(CellSize.Large);
		updatePaddings();

		// The selectors are only stored here. The stub views read them when they are first
		// inflated.
		mCellTextColorSelector = GOColorManager.from(getContext()).getColorStateList("list_cell_text", "list_cell_text_pressed",
				"list_cell_text_pressed");
		mCellTitleColorSelector = GOColorManager.from(getContext()).getColorStateList("list_cell_title", "list_cell_title_pressed",
				"list_cell_title_pressed");

		mHeaderTextColor = GOColorManager.from(getContext()).getColorStateList("list_cell_text");

		// The pressed background goes on mContentView, not on the cell, so the header and
		// separator never show the pressed color.
		GCViewUtils.setBackground(mContentView, GOColorManager.from(getContext()).getStateListColorDrawable("transparent", "list_cell_pressed"));
	}

    public void setDividerVisible(boolean visibility) {
        topSeparatorView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		// This switches between selectors that react to the pressed state and single-color ones.
		if (clickable) {
			this.setTitleColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text", "list_cell_text_pressed",
					"list_cell_text_pressed"));
			this.setSubtitleColor(GOColorManager.from(getContext()).getColorStateList("list_cell_title", "list_cell_title_pressed",
					"list_cell_title_pressed"));
			// This calls the StateListDrawable overload below, which sets the background of
			// mContentView, not View.setBackgroundColor(int).
			this.setBackgroundColor(GOColorManager.from(getContext()).getStateListColorDrawable("transparent", "list_cell_pressed"));
		} else {
			this.setTitleColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text"));
			this.setSubtitleColor(GOColorManager.from(getContext()).getColorStateList("list_cell_title"));
			this.setBackgroundColor(GOColorManager.from(getContext()).getStateListColorDrawable("transparent"));
		}
	}

	/**
	 * Set the color of the title
	 */
	public void setTitleColor(ColorStateList color) {
		// The color is kept so that a title inflated later still gets it.
		mCellTitleColorSelector = color;
		if (mTitleView != null) {
			mTitleView.setTextColor(color);
		}
	}

	/**
	 * Set the color of the subtitle
	 * 
	 * @param color
	 */
	public void setSubtitleColor(ColorStateList color) {
		// One selector is shared by both subtitles, and either may be inflated later.
		mCellTextColorSelector = color;
		if (mSubtitleView != null) {
			mSubtitleView.setTextColor(color);
		}
		if (mSubtitle2View != null) {
			mSubtitle2View.setTextColor(color);
		}
	}

	/**
	 * Set the color of the background
	 * 
	 * @param color
	 */
	public void setBackgroundColor(StateListDrawable color) {
		GCViewUtils.setBackground(mContentView, color);
	}

	/**
	 * Set the color of the header text
	 * 
	 * @param color
	 */
	public void setHeaderTextColor(ColorStateList color) {
		mHeaderTextColor = color;
		if (mHeaderView != null) {
			mHeaderView.setTextColor(color);
		}
	}

	public void setHeaderBackgroundColor(int color) {
		if (mHeaderView != null) {
			mHeaderView.setBackgroundColor(color);
		}
	}

	public void setListSeparatorColor(int color) {
		mDividerColorResId = color;
		if (mHeaderContentView != null) {
			// The color is kept in mDividerColorResId for a header that is not inflated yet.
			mHeaderContentView.findViewById(R.id.header_separator).setBackgroundColor(color);
		}
	}

	/**
	 * Set the size of the cell. There are different size available. Some are with image and text, some are just text
	 */
	public void setSize(CellSize cellSize) {
		// Setting the same size again does nothing, so it does not re-apply heights or visibility.
		if (cellSize != mCellSize) {
			mCellSize = cellSize;
			
			// cellHeight is either a dimen resource id or LayoutParams.WRAP_CONTENT (negative,
			// used by Adaptative). Only positive values are resolved to pixels; WRAP_CONTENT
			// becomes the layout height as it is.
			int cv = cellSize.cellHeight;
			int height = cv;
			if(cv > 0)
				height = getResources().getDimensionPixelSize(cellSize.cellHeight);
			
			int lv = cellSize.contentHeight;
			mContentHeight = getResources().getDimensionPixelSize(lv);
			int padding = 0;

			if (CellSize.Adaptative.equals(cellSize)) {
				padding = getResources().getDimensionPixelSize(R.dimen.cell_adaptative_size_vertical_padding);
			}

			mContentView.getLayoutParams().height = height;
			// Only Adaptative writes vertical padding. Other sizes leave the current top and
			// bottom padding untouched.
			if (padding > 0)
				mContentView.setPadding(mContentView.getPaddingLeft(), padding, mContentView.getPaddingRight(), padding);
			// Every lazily created view is re-checked against the new size's allow flags and
			// content height.
			updateSubtitleVisibility();
			updateSubtitle2Visibility();
			updateImageViewVisibilityAndSize();
			updateTagBarVisibility();
		}
	}

	/**
	 * Set the text of the title
	 * 
	 * @param title
	 */
	public void setTitle(CharSequence title) {
		// Empty text never inflates the stub. It only clears a title that already exists.
		if (!TextUtils.isEmpty(title)) {
			getTitleView().setText(title);
		} else if (mTitleView != null) {
			getTitleView().setText(null);
		}
		updateTitleVisibility();
	}

	/**
	 * Return the TextView of the title
	 * 
	 * @return
	 */
	public TextView getTitleView() {
		if (mTitleView == null) {
			// A ViewStub can be inflated only once and is then removed from the hierarchy. The
			// null check on the field keeps this from running twice.
			mTitleView = (TextView) ((ViewStub) this.findViewById(R.id.title_stub)).inflate();
			mTitleView.setTextColor(mCellTitleColorSelector);
		}

		return mTitleView;
	}

	// ensure the title is not empty to be visible
	private void updateTitleVisibility() {
		if (mTitleView != null) {
			if (mTitleView.getText().length() > 0) {
				mTitleView.setVisibility(View.VISIBLE);
			} else {
				mTitleView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Set the text of the subtitle
	 * 
	 * @param subtitle
	 */
	public void setSubtitle(CharSequence subtitle) {
		if (!TextUtils.isEmpty(subtitle)) {
			getSubtitle().setText(subtitle);
		} else if (mSubtitleView != null) {
			getSubtitle().setText(null);
		}

		updateSubtitleVisibility();
	}

	/**
	 * Return the textview of the subtitle
	 * 
	 * @return {@link TextView} of the subtitle
	 */
	public TextView getSubtitle() {
		if (mSubtitleView == null) {
			mSubtitleView = (TextView) ((ViewStub) this.findViewById(R.id.subtitle_stub)).inflate();
			mSubtitleView.setTextColor(mCellTextColorSelector);
		}

		return mSubtitleView;
	}

	/**
	 * Set the number of line of the subtitle
	 */
	public void setSubtitleLineCount(int lineCount) {
		// The subtitle is inflated so the line count can be applied, and hidden because it has no
		// text yet.
		if (mSubtitleView == null) {
			getSubtitle().setVisibility(GONE);
		}
		applyLineCount(getSubtitle(), lineCount);
	}

	/**
	 * Set the number of lines of the second subtitle
	 */
	public void setSubtitle2LineCount(int lineCount) {
		if (mSubtitle2View == null) {
			getSubtitle2().setVisibility(GONE);
		}
		applyLineCount(getSubtitle2(), lineCount);
	}

	// helper to set the number of line
	private void applyLineCount(TextView view, int lineCount) {
		// With lineCount 1 the view is single-line; the max line count is applied either way.
		view.setSingleLine(lineCount == 1);
		view.setMaxLines(lineCount);
	}

	// ensure the subtitle is not empty to be visible
	private void updateSubtitleVisibility() {
		if (mSubtitleView != null)
			if (mCellSize.allowSubtitle) {
				if (mSubtitleView.getText().length() > 0) {
					mSubtitleView.setVisibility(View.VISIBLE);
				} else {
					mSubtitleView.setVisibility(View.GONE);
				}
			} else {
				mSubtitleView.setVisibility(View.GONE);
			}
	}

	/**
	 * Set the content of the second subtitle
	 * 
	 * @param subtitle
	 */
	public void setSubtitle2(CharSequence subtitle) {
		if (!TextUtils.isEmpty(subtitle)) {
			getSubtitle2().setText(subtitle);
		} else if (mSubtitle2View != null) {
			getSubtitle2().setText(null);
		}

		updateSubtitle2Visibility();
	}
	
	/**
	 * Return the TextView of the second subtitle
	 * @return
	 */
	private TextView getSubtitle2() {
		if (mSubtitle2View == null) {
			mSubtitle2View = (TextView) ((ViewStub) this.findViewById(R.id.subtitle2_stub)).inflate();
			mSubtitle2View.setTextColor(mCellTextColorSelector);
		}

		return mSubtitle2View;
	}

	// ensure the second subtitle is not empty to be visible
	private void updateSubtitle2Visibility() {
		if (mSubtitle2View != null)
			if (mCellSize.allowSubtitle2) {
				if (mSubtitle2View.getText().length() > 0) {
					mSubtitle2View.setVisibility(View.VISIBLE);
				} else {
					mSubtitle2View.setVisibility(View.GONE);
				}
			} else {
				mSubtitle2View.setVisibility(View.GONE);
			}
	}

	/**
	 * Return the ImageView of the cell. You can set the image using this view
	 * 
	 * @return {@link AsyncImageView} of the cell
	 */
	public AsyncImageView getImageView() {
		if (mImageView == null) {
			mImageView = (AsyncImageView) ((ViewStub) this.findViewById(R.id.image_stub)).inflate();
		}
		// This runs on every call, so calling the getter after hideImageView shows the image again
		// if the size allows images.
		updateImageViewVisibilityAndSize();
		return mImageView;
	}

	/**
	 * Return the overlay ImageView of the cell
	 * 
	 * @return {@link ImageView} of the overaly of the cell
	 */
	public ImageView getImageViewOverlay() {
		if (mImageViewOverlay == null) {
			// The overlay is a plain view in the layout, not a stub. It is only sized and shown by
			// updateImageViewVisibilityAndSize once this lookup has run.
			mImageViewOverlay = (ImageView) this.findViewById(R.id.image_overlay);
		}
		return mImageViewOverlay;
	}

	public void setImageViewOverlayName(String drawableName) {
		getImageViewOverlay().setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable(drawableName));
	}

	/**
	 * Hide the ImageView of the cell
	 */
	public void hideImageView() {
		if (mImageView != null) {
			mImageView.setVisibility(GONE);
			updatePaddings();
		}
	}

	protected void updateImageViewVisibilityAndSize() {
		if (mImageView != null) {
			if (mCellSize.allowImage) {
				final ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
				// The image and overlay are square, with each side equal to the content height of
				// the size.
				lp.width = lp.height = mContentHeight;
				mImageView.setVisibility(VISIBLE);

				if (mImageViewOverlay != null) {
					final ViewGroup.LayoutParams lpOverlay = mImageViewOverlay.getLayoutParams();
					lpOverlay.width = lpOverlay.height = mContentHeight;
					mImageViewOverlay.setVisibility(VISIBLE);
				}
			} else {
				mImageView.setVisibility(GONE);
				if (mImageViewOverlay != null)
					mImageViewOverlay.setVisibility(GONE);
			}

			updatePaddings();
		}
	}

	/**
	 * Set the default image of the cell
	 * 
	 * @param drawableName
	 *            name of the image
	 */
	public void setDefaultImage(String drawableName) {
		getImageView().setDefaultImageDrawable(GOImageManager.from(getContext()).getDesignDrawable(drawableName));
	}

	/**
	 * Set the color of the tagBar
	 * 
	 * @param color
	 *            integer representation of the color
	 */
	public void setTagBarColor(int color) {
		if (mTagBarView != null) {
			mTagBarView.setBackgroundColor(color);
		}
	}

	/**
	 * Enable the tagbar That will add the view into the cell and become visible
	 * 
	 * @param enabled
	 */
	public void setTagBarEnabled(boolean enabled) {
		if (enabled) {
			if (mTagBarView == null) {
				// The enabled flag is kept as a Boolean view tag. It is set right after inflation,
				// so the cast in updateTagBarVisibility always finds a value.
				mTagBarView = ((ViewStub) this.findViewById(R.id.tagbar_stub)).inflate();
			}
			mTagBarView.setTag(true);
		} else {
			if (mTagBarView != null) {
				mTagBarView.setTag(false);
			}
		}
		updateTagBarVisibility();
	}

	private void updateTagBarVisibility() {
		if (mTagBarView != null) {
			if (mCellSize.allowTag) {
				if (((Boolean) mTagBarView.getTag())) {
					// The tag bar is as tall as the content area of the current size.
					mTagBarView.getLayoutParams().height = mContentHeight;
					mTagBarView.setVisibility(View.VISIBLE);
				} else {
					mTagBarView.setVisibility(View.GONE);
				}
			} else {
				mTagBarView.setVisibility(View.GONE);
			}
			updatePaddings();
		}
	}

	/**
	 * Hook for subclasses that add views to the right of the text.
	 */
	protected boolean shouldRightMargingOnTextLayout() {
		return false;
	}

	protected boolean shouldLeftMargingOnTextLayout() {
		return true;
	}

	/**
	 * This recomputes the text margins from the overridable hooks. Call it after any change that
	 * shows or hides a neighbour of the text layout.
	 */
	protected final void updatePaddings() {
		LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) mTextLayoutView.getLayoutParams();
		mlp.leftMargin = shouldLeftMargingOnTextLayout() ? mCellSpacing : 0;
		mlp.rightMargin = shouldRightMargingOnTextLayout() ? mCellSpacing : 0;

		// tagbar is visible and there is an image
		if (mTagBarView != null && mTagBarView.getVisibility() == View.VISIBLE && mImageView != null
				&& mImageView.getVisibility() != View.GONE) {
			// add margin on the left of the tagbar
			LayoutParams lp = (LayoutParams) mTagBarView.getLayoutParams();
			lp.leftMargin = mCellTagSpacing;
		}
	}

	/**
	 * Set the text of the header
	 * 
	 * @param header
	 */
	public void setHeader(CharSequence header) {
		// An empty header only hides a header that already exists; it never inflates one.
		if (!TextUtils.isEmpty(header)) {
			setHeaderEnabled(true);
			mHeaderView.setText(header);
		} else {
			if (mHeaderContentView != null) {
				mHeaderContentView.setVisibility(GONE);
			}
		}
	}

	/**
	 * Set the header enable. That will add a header into the cell
	 * 
	 * @param enabled
	 */
	public void setHeaderEnabled(boolean enabled) {
		if (enabled) {
			if (mHeaderContentView == null) {
				mHeaderContentView = (ViewGroup) ((ViewStub) this.findViewById(R.id.header_stub)).inflate();
				// The header may be inflated long after construction, so it takes the separator
				// color stored last.
				mHeaderContentView.findViewById(R.id.header_separator).setBackgroundColor(mDividerColorResId);
				mHeaderView = (TextView) mHeaderContentView.findViewById(R.id.header);
				// The header copies the horizontal padding of the content at inflation time. Later
				// padding changes are not copied.
				mHeaderView.setPadding(mContentView.getPaddingLeft(), 0, mContentView.getPaddingRight(), 0);
				mHeaderView.setTextColor(mHeaderTextColor);
			}
			mHeaderContentView.setVisibility(View.VISIBLE);
		} else if (mHeaderContentView != null) {
			mHeaderContentView.setVisibility(View.GONE);
		}
	}

	/**
	 * Return the header view (enable the header view if was not visible)
	 * 
	 * @return TextView of the header
	 */
	public TextView getHeader() {
		// Reading the header inflates and shows it.
		setHeaderEnabled(true);
		return mHeaderView;
	}

	/**
	 * defined if the padding of the right should contain extra padding Add by default a padding, add this will add a space
	 * 
	 * @param needsPadding
	 *            <code>true</code> if should apply extra padding, <code>false</code> otherwise
	 */
	public void needsRightPadding(boolean needsPadding) {
		// Right padding is cell_padding, plus cell_spacing when asked. For example, with
		// cell_padding 16px and cell_spacing 8px the right padding is 24px.
		final int lp = getResources().getDimensionPixelSize(R.dimen.cell_padding);
		final int rp = lp + (needsPadding ? getResources().getDimensionPixelSize(R.dimen.cell_spacing) : 0);
		mContentView.setPadding(lp, mContentView.getPaddingTop(), rp, mContentView.getPaddingBottom());
	}

	/**
	 * Define the different type of element at a size
	 */
	public static enum CellSize {
		/**
		 * The arguments are cellHeight, contentHeight, allowImage, allowSubtitle, allowSubtitle2,
		 * allowTag. ExtraSmall allows none of them. Small and MapFooter allow everything except
		 * the second subtitle.
		 */
		ExtraSmall(R.dimen.cell_height_extra_small, R.dimen.cell_content_small, false, false, false, false), // text
		Small(R.dimen.cell_height_small, R.dimen.cell_content_small, true, true, false, true), // image and text
		Large(R.dimen.cell_height_large, R.dimen.cell_content_large, true, true, true, true), // image and text
		Adaptative(LayoutParams.WRAP_CONTENT, R.dimen.cell_content_large, true, true, true, true), // image and text, but
																									// no fixed height
		MapFooter(R.dimen.cell_map_footer_height, R.dimen.cell_map_footer_content, true, true, false, true); // tag and text

		final boolean allowImage;
		final boolean allowSubtitle;
		final boolean allowSubtitle2;
		final boolean allowTag;
		final int cellHeight;
		final int contentHeight;

		CellSize(int cellHeight, int contentHeight, boolean allowImage, boolean allowSubtitle, boolean allowSubtitle2, boolean allowTag) {
			this.allowImage = allowImage;
			this.allowSubtitle = allowSubtitle;
			this.allowSubtitle2 = allowSubtitle2;
			this.allowTag = allowTag;
			this.cellHeight = cellHeight;
			this.contentHeight = contentHeight;
		}

	}
}
