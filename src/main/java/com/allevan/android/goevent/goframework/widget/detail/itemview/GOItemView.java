/*
 * Binds a GOItem to a standard list cell. It sets the title, up to two subtitles with their line
 * counts and the tag bar color, then sets an image from a URL or from the image manager, or hides
 * the image.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.detail.item.GOItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOItemView extends GOListViewCell implements ItemView {

	public GOItemView(Context context) {
        super(context);
    }

	@Override
	public void prepareItemView() {
	}

	@Override
	public void setObject(Item object) {
		GOItem item = (GOItem) object;
		
		setTitle(item.title);
		// A missing subtitle is set to null, so a reused cell does not keep the previous item's
		// text.
		if (item.hasSubtitle()) setSubtitle(item.getSubtitle());
		else setSubtitle(null);
		setSubtitleLineCount(item.getSubtitleLineCount());
		if (item.hasSubtitle2()) setSubtitle2(item.getSubtitle2());
        else setSubtitle2(null);
		setSubtitle2LineCount(item.getSubtitle2LineCount());
		setTagBarColor(item.tagColor);
		
		// A URL takes precedence; without one, the thumbnail is looked up by object type, id and
		// photo suffix.
		if (!item.hideImage) {
			if (item.imageUrl != null) {
		    	getImageView().setUrl(item.imageUrl);
		    	getImageView().setDefaultImageResource(item.defaultImageResId);
			} else {
				GOImageManager.from(getContext()).setThumbnailImage(getImageView(), item.objectType, item.objectId, item.photoSuffix);
			}
		} else {
			hideImageView();
		}
	}

}
