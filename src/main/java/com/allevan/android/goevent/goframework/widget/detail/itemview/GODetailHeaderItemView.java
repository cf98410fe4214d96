/*
 * Renders a detail screen header: a title over an image with a horizontally tiled overlay, and a
 * favorite star. prepareItemView finds and themes the child views, and setObject needs them.
 * setObject stores the object type and id and sets the title with a one-shot listener that picks
 * the text style. It also loads the header image and wires the star only in ArtistEvent favorite
 * mode for types other than 4. A star tap only writes to GOFavoriteManager. The icon changes when
 * onFavoriteChanged rereads the stored state and posts a redraw.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.widget.EllipsizingTextView;
import com.allevan.android.goevent.goframework.widget.detail.item.GODetailHeaderItem;
import com.ixbetra.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GODetailHeaderItemView extends FrameLayout implements ItemView {

    private ImageView headerImageView;
    private EllipsizingTextView titleView;
    private ImageView favoriteStarView;
    /**
     * Cached favorite state, written by setObject and onFavoriteChanged. The click listener reads
     * it to choose between add and remove.
     */
    private boolean favorite;
    /**
     * Type and id are kept so onFavoriteChanged can query the favorite manager without the item.
     */
    private int objectType;
    private int objectId;

	public GODetailHeaderItemView(Context context) {
		super(context);
    }

	public GODetailHeaderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	public void prepareItemView() {
        titleView = (EllipsizingTextView) findViewById(R.id.detail_header_title);
        titleView.setTextColor(GOColorManager.from(getContext()).getColor("overlay_text"));
        // The title starts at two lines; the ellipsize listener may raise this to four.
        titleView.setMaxLines(2);
        headerImageView = (ImageView) findViewById(R.id.detail_header_image);
        // The cast requires the design drawable to be a BitmapDrawable. REPEAT tiles it across the
        // width instead of stretching it.
        final BitmapDrawable drawable = (BitmapDrawable) GOImageManager.from(getContext()).getDesignDrawable("detail_header_overlay");
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        final ImageView headerOverlayImageView = (ImageView) findViewById(R.id.detail_header_image_overlay);
        headerOverlayImageView.setImageDrawable(drawable);
        favoriteStarView = (ImageView) findViewById(R.id.detail_header_favorite_star);

        final View layout = findViewById(R.id.detail_header_image_layout);
        layout.setBackgroundColor(GOColorManager.from(getContext()).getColor("detail_header_background"));
	}

	@Override
	public void setObject(Item object) {
		final GODetailHeaderItem item = (GODetailHeaderItem)object;
        
        objectType = item.getObjectType();
        objectId = item.getObjectId();
        
        // The listener removes itself after its first callback, so the style is chosen once, from
        // the first two-line measurement. For example, a title too long for two lines is
        // ellipsized and switches to the small style with up to four lines. A title that fits
        // keeps the normal style.
        titleView.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {

            @Override
            public void ellipsizeStateChanged(boolean ellipsized) {
                if (ellipsized) {
                    titleView.setMaxLines(4);
                    titleView.setTextAppearance(titleView.getContext(), R.style.TextAppearance_Details_HeaderTitle_Small);
                } else {
                    titleView.setTextAppearance(titleView.getContext(), R.style.TextAppearance_Details_HeaderTitle);
                }
                titleView.removeEllipsizeListener(this);
            }
        });
        titleView.setText(item.getTitle());

        if (objectType == 4) {
        }
        
        GOImageManager im = GOImageManager.from(getContext());
        im.setDetailViewImage(headerImageView, item.getObjectType(), item.getObjectId(), item.getPhotoSuffix());

        if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.ArtistEvent
        	&& item.getObjectType() != 4) {
        	
        	// The initial state is read from the manager at bind time and then only changes
        	// through onFavoriteChanged.
        	favorite = GOFavoriteManager.from(getContext()).isFavoriteBaseObject(item.getObjectType(), item.getObjectId());
            updateFavoriteStar();
        	
            favoriteStarView.setOnClickListener(new OnClickListener() {

            	// Type and id are captured at bind time, so the listener always acts on the object
            	// bound when it was created.
            	final int itemObjectType = item.getObjectType();
                final int itemObjectId = item.getObjectId();
            	
                @Override
                public void onClick(View v) {
                	// Toggles from the cached flag without updating it here. The star and the flag
                	// change only when onFavoriteChanged runs afterwards.
                	if (favorite) {
	                	GOFavoriteManager.from(getContext()).edit()
	                		.removeBaseObject(item.getTitle() != null ? item.getTitle().toString(): null, itemObjectType, itemObjectId)
	                		.commit();
	                } else {
	                	GOFavoriteManager.from(getContext()).edit()
	                		.addBaseObject(item.getTitle() != null ? item.getTitle().toString(): null, itemObjectType, itemObjectId)
	                		.commit();
	                }
                }
                
            });
        } else {
        	favoriteStarView.setVisibility(View.GONE);
        }
	}

    private void updateFavoriteStar() {
    	final Drawable d;
    	
        if (favorite) {
        	d = GOImageManager.from(getContext()).getDesignDrawable("detail_header_favorite_cell_on");
        } else {
        	d = GOImageManager.from(getContext()).getDesignDrawable("detail_header_favorite_cell_off");
        }
        
        favoriteStarView.setImageDrawable(d);
	}
    
    public void onFavoriteChanged() {
    	// Rereads the stored state and updates only on a difference. View.post runs the image swap
    	// on the UI thread even when this method is called from another thread.
    	boolean isFavorite = GOFavoriteManager.from(getContext()).isFavoriteBaseObject(objectType, objectId);
        if (isFavorite != favorite) {
        	favorite = isFavorite;
        	post(new Runnable() {
        		@Override
        		public void run() {
                    updateFavoriteStar();
        		}
			});
        }
    }
    
}
