/*
 * Shows a cell with a favorite toggle in its right accessory slot. setObjectInfo stores the
 * object's title, id and type and reads its current state from GOFavoriteManager to pick the on or
 * off drawable. A click flips that state, adds or removes the object through an editor that is
 * then committed, notifies the listener only on an add, and redraws the button. setObjectInfo
 * should therefore run before the button can be clicked.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.gcframework.util.GCEnlargedTouchableAreaHelper;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.ixbetra.R;

public class GOListViewCellFavorite extends GOListViewCellAccessorized {

	private int objectId;
	private int objectType;
	private String objectTitle;
	private boolean isFavorite;

	private ImageView favoriteButton;
	private FavoriteCellListener favoriteListener;

	public GOListViewCellFavorite(Context context, FavoriteCellListener listener) {
		super(context);

		// Passing getRightAccessoryLayout() as the parent creates the right container first and
		// gives the button matching layout params without attaching it.
		favoriteButton = (ImageView) LayoutInflater.from(context).inflate(R.layout.go_listview_cell_favorite_button, getRightAccessoryLayout(), false);
		this.setRightAccessoryView(favoriteButton);
		favoriteButton.setOnClickListener(clickListener);
		updatePaddings();
		favoriteListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(changed) {
			// The enlarged touch area depends on the button's position, so it is rebuilt only when
			// the layout bounds change.
			GCEnlargedTouchableAreaHelper.touchDelegate(favoriteButton, 2, 16);
		}
	}

	public void setObjectInfo(String title, int baseObjectId, int baseObjectType) {
		this.objectId = baseObjectId;
		this.objectType = baseObjectType;
		this.objectTitle = title;
		isFavorite = GOFavoriteManager.from(getContext()).isFavoriteBaseObject(baseObjectType, baseObjectId);
		updateFavoriteButton();
	}

	// show the favorite state on the button
	private void updateFavoriteButton() {
		favoriteButton.setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable((isFavorite) ? "favorite_cell_on" : "favorite_cell_off"));
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			isFavorite = !isFavorite;
			GOFavoriteManager.Editor editor = GOFavoriteManager.from(getContext()).edit();

			if (isFavorite) {
				editor.addBaseObject(objectTitle, objectType, objectId);
				// The listener is called with no null check, so a listener must be supplied
				// whenever the button can be clicked.
				favoriteListener.onFavoriteAdded();
			} else {
				editor.removeBaseObject(objectTitle, objectType, objectId);
			}
			editor.commit();
			
			updateFavoriteButton();
		}
	};

	@Override
	protected boolean shouldRightMargingOnTextLayout() {
		// While the superclass constructor runs, favoriteButton is still null, so this adds
		// nothing until the button exists.
		return super.shouldRightMargingOnTextLayout() || (favoriteButton != null && favoriteButton.getVisibility() != View.GONE);
	}

	public static interface FavoriteCellListener {
		public void onFavoriteAdded();
	}

	public void setFavoritable(boolean enabled) {
		favoriteButton.setVisibility((enabled) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void needsRightPadding(boolean needsPadding) {
		// The argument is ignored. Because the superclass constructor calls
		// needsRightPadding(false), this override already applies cell_padding plus cell_spacing
		// on the right from construction.
		super.needsRightPadding(true);
	}
}
