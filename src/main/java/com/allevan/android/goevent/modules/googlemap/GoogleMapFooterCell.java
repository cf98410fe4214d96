/*
 * Configures a map-footer list cell whose leading image is drawn in one of two modes. The
 * constructor fixes the cell size, removes the content view's left padding and starts in Photo
 * mode. setImageMode only stores the mode, and the stored value takes effect when
 * updateImageViewVisibilityAndSize runs after the superclass has sized the image view.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellAccessorized;
import com.ixbetra.R;

public class GoogleMapFooterCell extends GOListViewCellAccessorized {
	
	/**
	 * Picks the styling branch below; only Tag gets the ring styling, so any other value,
	 * including null, takes the Photo branch.
	 */
	private ImageMode imageMode;

	public GoogleMapFooterCell(Context context) {
		super(context);
		
		setSize(GOListViewCell.CellSize.MapFooter);
		// Left padding is zeroed so the image can sit flush, and right padding becomes the shared
		// cell_padding dimension.
		mContentView.setPadding(0, mContentView.getPaddingTop(), getResources().getDimensionPixelSize(R.dimen.cell_padding), mContentView.getPaddingBottom());
		
		imageMode = ImageMode.Photo;
	}
	
	public void setImageMode(ImageMode imageMode) {
		this.imageMode = imageMode;
	}
	
	@Override
	protected void updateImageViewVisibilityAndSize() {
		super.updateImageViewVisibilityAndSize();

		if(mImageView != null) {

			if(imageMode == ImageMode.Tag) {
				
				Drawable externalOval = getResources().getDrawable(R.drawable.round_border_shape);
				mImageView.setBackgroundDrawable(externalOval);
				
				int padding = getResources().getDimensionPixelSize(R.dimen.cell_map_footer_tag_image_padding);
				int margin = getResources().getDimensionPixelSize(R.dimen.cell_padding);
				
				// Shrinks from whatever size the superclass just assigned so the ring background
				// shows around a smaller image; the left margin then restores the inset that the
				// constructor removed.
				mImageView.getLayoutParams().width -= padding;
				mImageView.getLayoutParams().height -= padding;
				((FrameLayout.LayoutParams)mImageView.getLayoutParams()).setMargins(margin, 0, 0, 0);
			}
			else {
				mImageView.setBackgroundDrawable(null);
				int imageViewSize = getResources().getDimensionPixelSize(R.dimen.cell_map_footer_content);
				mImageView.getLayoutParams().width = imageViewSize;
				mImageView.getLayoutParams().height = imageViewSize;
				((FrameLayout.LayoutParams)mImageView.getLayoutParams()).setMargins(0, 0, 0, 0);
			}
		}
	}

	public enum ImageMode {
		Photo,
		Tag
	}
	
}
