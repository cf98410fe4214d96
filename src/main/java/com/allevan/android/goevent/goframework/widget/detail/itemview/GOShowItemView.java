/*
 * Binds one show to a row of the detail list, and works in two phases. prepareItemView runs once:
 * it looks up the child views, applies the theme colours and sets the button labels. setObject
 * then fills the date, time, venue, price and tag rows from a GOShowItem, and shows or hides the
 * locate and tickets buttons and the favourite star. The star is kept only in show-favourite mode;
 * a null star field turns off all favourite handling. The favourite state for showId is cached in
 * isFavorite, and onFavoriteChanged re-reads the favourites manager to redraw the star icon.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.util.GCStringUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.widget.detail.item.GOShowItem;
import com.ixbetra.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.Locale;

public class GOShowItemView extends LinearLayout implements ItemView {
	private TextView dateView;
	private TextView timeView;
	private TextView venueView;
	private TextView priceView;
	private ViewGroup tagsContainer;
	private ImageView favoriteStar;
	private Button locateButton;
	private Button ticketsButton;
	/**
	 * Last known favourite state for showId; onFavoriteChanged compares it with the manager to
	 * skip redundant redraws, and the star click reads it to choose between remove and add.
	 */
	private boolean isFavorite;
	/**
	 * Set only when the star exists, so onFavoriteChanged queries whichever show was bound last.
	 */
	private int showId;

	public GOShowItemView(Context context) {
		super(context);
	}

	public GOShowItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void prepareItemView() {
		// Every field is null until these lookups run, so this must be called before setObject.
		this.dateView = (TextView) findViewById(R.id.date);
		this.dateView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));

		this.timeView = (TextView) findViewById(R.id.time);
		this.timeView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

		this.venueView = (TextView) findViewById(R.id.venue);
		this.venueView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

		this.priceView = (TextView) findViewById(R.id.price);
		this.priceView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

		this.tagsContainer = (ViewGroup) findViewById(R.id.tags);

		this.favoriteStar = (ImageView) findViewById(R.id.favorite_star);
		// remove favorite star if non-show mode is used
		if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Show) {
			this.favoriteStar.setVisibility(GONE);
			// Clearing the reference is the flag that setObject and updateFavoriteIcon check to
			// skip all star work.
			this.favoriteStar = null;
		}

		this.locateButton = (Button) findViewById(R.id.locate);
		this.locateButton.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.details_locate));
		this.locateButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
		GCViewUtils.setBackground(locateButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));

		this.ticketsButton = (Button) findViewById(R.id.tickets);
		this.ticketsButton.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.details_shows_tickets));
		this.ticketsButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
		GCViewUtils.setBackground(ticketsButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
	}

	@Override
	public void setObject(Item object) {
		// The cast fails for any other Item type. In the padding below, a row that is both first
		// and last (a single show) gets zero top and bottom spacing; a middle row gets
		// cell_spacing on both sides.
		final GOShowItem showItem = (GOShowItem) object;

		// no top/bottom spacing for the first/last cell
		setPadding(
				getResources().getDimensionPixelSize(R.dimen.cell_padding),
				showItem.isFirst ? 0 : getResources().getDimensionPixelSize(R.dimen.cell_spacing),
				getResources().getDimensionPixelSize(R.dimen.cell_padding),
				showItem.isLast ? 0 : getResources().getDimensionPixelSize(R.dimen.cell_spacing));

		// update date view
				if (showItem.startDate != null) {
					// A null start date only clears the text and leaves the view visible, unlike
					// time, venue and price, which are hidden when their data is missing.
					String formattedDate = GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEEdMMM, showItem.startDate);
			formattedDate = GCStringUtils.capitalize(formattedDate);
			this.dateView.setText(formattedDate);
		} else {
			this.dateView.setText(null);
		}

		// update time view
		if (showItem.startTime != null) {
			// Only startTime decides whether the time is shown; endTime is passed along even when
			// it is null.
			String formattedTime = GCDateUtils.formatWith(getContext(), showItem.startDate, showItem.startTime, showItem.startDate, showItem.endTime, showItem.startDate);
					timeView.setText(formattedTime);
			timeView.setVisibility(VISIBLE);
		} else {
			timeView.setVisibility(GONE);
		}

		// venue text
		if (showItem.venueTitle != null) {
			// Venue is checked only for null, so an empty title leaves a visible empty view; price
			// below uses isEmpty and hides on "" as well.
			this.venueView.setText(showItem.venueTitle);
			this.venueView.setVisibility(VISIBLE);
		} else {
			this.venueView.setVisibility(GONE);
		}

		// price text
		if (!TextUtils.isEmpty(showItem.price)) {
			this.priceView.setText(showItem.price);
			this.priceView.setVisibility(VISIBLE);
		} else {
			this.priceView.setVisibility(GONE);
		}

		/*

		/// UPDATE FAVORITES STAR

		 */

		if (this.favoriteStar != null) {
			// Stored in fields because onFavoriteChanged later runs without access to the item.
			this.showId = showItem.showId;
			this.isFavorite = GOFavoriteManager.from(getContext()).isFavoriteShow(showItem.showId);
			this.updateFavoriteIcon();

			// The listener is replaced on every bind, so a recycled row never acts on an earlier
			// show. The listener itself does not redraw the icon; the icon changes only through
			// onFavoriteChanged or the next bind.
			this.favoriteStar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GOFavoriteManager.Editor editor = GOFavoriteManager.from(v.getContext()).edit();
					if (isFavorite)
						editor.removeShow(showItem.title, showId);
					else
						editor.addShow(showItem.title, showId);
					editor.commit();
				}
			});
		}

		/*

		/// UPDATE TAGS

		 */

		// reset existing tags
		this.tagsContainer.removeAllViews();

		// add a tag to display
		if (showItem.tags != null) {
			// The container was emptied just above, so rebinding a recycled row does not stack up
			// tags from earlier shows; one tag view is inflated per entry.
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			for (GOTagManager.Tag tag : showItem.tags) {
				// Inflated with the container as parent but not attached, so the container's
				// layout params apply before addView.
				final View tagItemView = inflater.inflate(R.layout.details_show_tag, tagsContainer, false);
				tagItemView.findViewById(R.id.tag).setBackgroundColor(tag.color);
				((TextView) tagItemView.findViewById(R.id.text)).setText(tag.name);
				((TextView) tagItemView.findViewById(R.id.text)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

				this.tagsContainer.addView(tagItemView);
			}
		}

		/*

		/// UPDATE LOCATE BUTTON

		 */

		// update locate button visibility
		if (showItem.locateIntent != null) {
			this.locateButton.setVisibility(VISIBLE);
			this.locateButton.setOnClickListener(new OnClickListener() {
				// The intent is captured when the row is bound, not read again at click time.
				final Intent locateIntent = showItem.locateIntent;
				@Override
				public void onClick(View v) {
					// Failures to start the activity, such as no app being able to handle the
					// intent, are printed and the click is otherwise ignored.
					try {
						v.getContext().startActivity(this.locateIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			this.locateButton.setVisibility(GONE);
		}

		/*

		/// UPDATE TICKETS BUTTON

		 */

		// update tickets button visibility
		if (!TextUtils.isEmpty(showItem.ticketsUrl)) {
			this.ticketsButton.setVisibility(VISIBLE);

			this.ticketsButton.setOnClickListener(new OnClickListener() {
				final String ticketsUrl = showItem.ticketsUrl;

				@Override
				public void onClick(View v) {
					// Send metrics
					GOMetricsManager.from(getContext()).sendView(String.format(Locale.US, "/tickets/%s", GOMetricsManager.encodeUrlTheMetricsWay(ticketsUrl)));
					// The metrics view is sent before the launch attempt, so it is counted even
					// when no browser can open the URL.
					try {
						v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.ticketsUrl)));
					} catch (Exception e) {
					}
				}
			});
		} else {
			this.ticketsButton.setVisibility(GONE);
		}
	}

	/**
	 * Called from outside when favourites change. The XOR is true only when the states differ: for
	 * example, a cached false and a manager true flip the field and redraw the star.
	 */
	public void onFavoriteChanged() {
		final boolean isFavorite = GOFavoriteManager.from(getContext()).isFavoriteShow(showId);
		if (isFavorite ^ this.isFavorite) {
			this.isFavorite = isFavorite;
			this.updateFavoriteIcon();
		}
	}

	/**
	 * Picks the "on" or "off" design drawable by name from the cached state; does nothing in modes
	 * without a star.
	 */
	private void updateFavoriteIcon() {
		if (this.favoriteStar != null) {
			this.favoriteStar.setImageDrawable(
					GOImageManager.from(getContext()).getDesignDrawable(this.isFavorite ? "favorite_cell_on" : "favorite_cell_off"));
		}
	}
}
