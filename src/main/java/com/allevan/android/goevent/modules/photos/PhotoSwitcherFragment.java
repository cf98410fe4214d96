/*
 * Shows the photos of one album full screen in a ViewPager, driven by a CursorLoader on the photos
 * provider sorted by sort_order. The loaded cursor is wrapped in PhotoCursorAdapter, whose newView
 * and bindView are called by PhotoPagerAdapter to build and recycle page views. Each page loads
 * its image with Picasso into a view that shows a loading, error or no-state overlay. An info
 * overlay with title, author and date starts visible and hides itself after five seconds; tapping
 * a page toggles it. Page changes refill the overlay and send a metrics view, and the starting
 * page comes from the arguments or from saved state.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.goframework.widget.adapter.GOCursorAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixbetra.R;

import greendroid.widget.AsyncImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class PhotoSwitcherFragment extends GOFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	public static final String EXTRA_ALBUM_ID = "com.allevan.android.goevent.extra.EXTRA_ALBUM_ID";
	public static final String EXTRA_PHOTO_POSITION = "com.allevan.android.goevent.extra.EXTRA_PHOTO_POSITION";
	public static final String EXTRA_ALBUM_GOEVENT_ID = "com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID";

	public static final String EXTRA_PHOTO_GOEVENT_ID = "com.allevan.android.goevent.extra.PHOTO_GOEVENT_ID";
	public static final String EXTRA_PHOTO_ID = "com.allevan.android.goevent.extra.PHOTO_ID";

	/**
	 * Cursor reads below use column positions, so this order fixes the indexes: 1 goevent_id, 3
	 * image_url, 4 title, 5 datetime, 6 author. Reordering it breaks every getString and getInt
	 * call.
	 */
	private static interface PhotoProjection {
		String[] COLUMNS = { "_id", "goevent_id",
				"thumbnail_url", "image_url", "title",
				"datetime", "author" };
	}

	private ViewPager viewPager;
	private View infoContainer;
	private TextView titleView;
	private TextView subtitleView;
	private TextView subtitle2View;

	private final Handler handler = new Handler();
	/**
	 * Page to show once the loader delivers; onCreateView fills it and onLoadFinished applies it.
	 */
	private int currentPosition = 0;
	private PhotoPagerAdapter adapter;
	private ArrayList<WeakReference<AsyncImageView>> asyncImageViews = new ArrayList<WeakReference<AsyncImageView>>();

	/**
	 * Scheduled only while the overlay is visible, so running toggleInfo hides it.
	 */
	private Runnable hideInfoRunnable = new Runnable() {
		@Override
		public void run() {
			toggleInfo();
		};
	};

	private View.OnClickListener containerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancelling the pending auto-hide first matters: if the user hides the overlay by
			// tapping, a still-queued runnable would otherwise show it again later.
			handler.removeCallbacks(hideInfoRunnable);
			toggleInfo();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater
				.inflate(R.layout.photo_pager_view, container, false);

		infoContainer = v.findViewById(R.id.info_container);
		titleView = (TextView) infoContainer.findViewById(R.id.title);
		subtitleView = (TextView) infoContainer.findViewById(R.id.subtitle);
		subtitle2View = (TextView) infoContainer.findViewById(R.id.subtitle2);

		// The overlay starts visible and hides after five seconds unless the user taps first.
		handler.postDelayed(hideInfoRunnable, DateUtils.SECOND_IN_MILLIS * 5);

		viewPager = (ViewPager) v.findViewById(R.id.paged_view);
		viewPager.setOnPageChangeListener(pageChangeListener);

		// Saved state wins over the arguments, so a rotation keeps the page the user had moved to
		// instead of the one first opened.
		if (savedInstanceState == null) {
			currentPosition = getArguments().getInt(EXTRA_PHOTO_POSITION, 0);
		} else {
			currentPosition = savedInstanceState
					.getInt("com.allevan.android.goevent.bundle.POSITION");
		}

		// The loader id is the album id plus 512, so each album gets its own id in the activity's
		// loader manager; album 7 uses 519, and a missing album id gives 511.
		getActivity().getLoaderManager().initLoader(
				getArguments().getInt(EXTRA_ALBUM_ID, -1) + 512, Bundle.EMPTY,
				this);

		return v;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The pager is null if the view was never created, and then there is no position to save.
		if (viewPager != null) {
			outState.putInt("com.allevan.android.goevent.bundle.POSITION",
					viewPager.getCurrentItem());
		}

	}

	/**
	 * Flips the overlay between visible and gone with a fade, and re-arms the five-second
	 * auto-hide each time it becomes visible. It does nothing once the fragment is detached.
	 */
	private void toggleInfo() {
		if (getActivity() == null) {
			return;
		}
		// The flag holds the target state: an overlay that is currently gone is about to be shown.
		boolean visible = infoContainer.getVisibility() == View.GONE;
		infoContainer.startAnimation(AnimationUtils.loadAnimation(
				getActivity(),
				visible ? android.R.anim.fade_in : android.R.anim.fade_out));
		infoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

		if (visible) {
			handler.postDelayed(hideInfoRunnable,
					DateUtils.SECOND_IN_MILLIS * 5);
		}

	}

	/**
	 * The pager adapter calls newView and bindView directly on the row the cursor is positioned
	 * at.
	 */
	private class PhotoCursorAdapter extends GOCursorAdapter {

		public PhotoCursorAdapter(Cursor c) {
			super(getActivity(), c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The holder is stored in the view's tag so bindView can reach the image and state
			// views on recycled pages without looking them up again.
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.photo_pager_view_item, parent, false);
			final PhotoViewHolder viewHolder = new PhotoViewHolder();
			viewHolder.photoView = (AsyncImageView) view
					.findViewById(R.id.photo);
			final GOTextManager textManager = GOTextManager.from(getActivity());
			viewHolder.stateView = (StatefulView) view
					.findViewById(R.id.stateful_view);
			viewHolder.stateView.setLoadingText(textManager
					.getString(GOTextManager.StringKey.generic_loading));
			viewHolder.stateView.setErrorTitle(textManager
					.getString(GOTextManager.StringKey.generic_error_title));
			viewHolder.stateView.setErrorSubtitle(textManager
					.getString(GOTextManager.StringKey.empty_unable_to_load));
			view.setTag(viewHolder);
			return view;
		}

		@Override
		public void bindView(final View view, Context context, final Cursor cursor) {

			final PhotoViewHolder viewHolder = (PhotoViewHolder) view.getTag();

			// Recycled pages may still show a previous photo or error, so each bind resets to
			// loading and hides the image until Picasso reports back.
			viewHolder.stateView.setState(StatefulView.STATE_LOADING);

			viewHolder.stateView.getProgressLabel().getTextView()
					.setTextColor(Color.WHITE);
			viewHolder.photoView.setVisibility(View.INVISIBLE);

			Activity act = PhotoSwitcherFragment.this.getActivity();
			if (act != null) {
				// The options menu is rebuilt at the start of loading and again on success and on
				// error, so menu items can follow the photo's load state.
				act.invalidateOptionsMenu();
			}

			// Column 3 is image_url in the projection.
			Picasso.with(getContext()).load(cursor.getString(3))
					.into(viewHolder.photoView, new Callback() {

						@Override
						public void onSuccess() {
							viewHolder.stateView
									.setState(StatefulView.STATE_NONE);
							viewHolder.photoView.setVisibility(View.VISIBLE);
							Activity act = PhotoSwitcherFragment.this
									.getActivity();
							if (act != null) {
								act.invalidateOptionsMenu();
							}
						}

						@Override
						public void onError() {
							viewHolder.stateView
									.setState(StatefulView.STATE_ERROR);
							viewHolder.stateView.getEmptyErrorView()
									.getTitleView().setTextColor(Color.WHITE);
							viewHolder.stateView.getEmptyErrorView()
									.getSubtitleView()
									.setTextColor(Color.WHITE);
							viewHolder.photoView.setVisibility(View.INVISIBLE);

							Activity act = PhotoSwitcherFragment.this
									.getActivity();
							if (act != null) {
								act.invalidateOptionsMenu();
							}
						}
					});

			view.findViewById(R.id.container).setOnClickListener(
					containerClickListener);
		}
	}

	private class PhotoViewHolder {
		public ImageView photoView;
		public StatefulView stateView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		// Ignores the loader id and args. Sorting by sort_order ascending shows photos in the
		// order PhotosHandler stored them, which is their order in the XML feed.
		return new CursorLoader(getActivity(), MultimediaContract.Photos.buildPhotosForAlbumUri(getArguments().getInt(EXTRA_ALBUM_ID, -1)), PhotoProjection.COLUMNS, null, null, "sort_order ASC");
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> cursorLoader,
							   final Cursor cursor) {

		// Each load builds fresh adapters, so pages recycled under an earlier cursor are dropped.
		adapter = new PhotoPagerAdapter(new PhotoCursorAdapter(cursor));
		viewPager.setAdapter(adapter);

		// Setting the item the pager already shows does not fire onPageSelected, so the overlay is
		// filled here. In the other case, for example a saved position of 3 while the pager sits
		// at 0, setCurrentItem(3) fires onPageSelected, which fills it.
		if (viewPager.getCurrentItem() == currentPosition) {
			cursor.moveToPosition(currentPosition);
			titleView.setText(cursor.getString(4));
			subtitleView.setText(cursor.getString(6));
			subtitle2View.setText(GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEEdMMMM, GCSQLiteUtils.datetimeFromSQLiteDate(cursor.getString(5))));
			GOMetricsManager.from(getActivity()).sendView(String.format(Locale.US, "/media/album/%s/photo/%s", getArguments().getString(EXTRA_ALBUM_GOEVENT_ID), cursor.getInt(1)));
		} else {
			cursor.moveToPosition(currentPosition);
			viewPager.setCurrentItem(currentPosition);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// Only the page index is reset; the adapter still holds the old cursor.
		viewPager.setCurrentItem(0);
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		private PhotoCursorAdapter cursorAdapter;
		private ArrayList<View> recycledViews = new ArrayList<View>();

		public PhotoPagerAdapter(PhotoCursorAdapter photoCursorAdapter) {
			this.cursorAdapter = photoCursorAdapter;
		}

		@Override
		public int getCount() {
			return cursorAdapter.getCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The cursor is moved first because newView and bindView read from whatever row it
			// points at.
			cursorAdapter.getCursor().moveToPosition(position);
			View v;
			if (recycledViews.isEmpty()) {
				v = cursorAdapter.newView(getActivity(),
						cursorAdapter.getCursor(), container);
			} else {
				// A page removed by destroyItem is reused and rebound, which is why bindView
				// resets its whole state.
				v = recycledViews.remove(0);
			}

			cursorAdapter.bindView(v, getActivity(),
					cursorAdapter.getCursor());

			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = (View) object;
			container.removeView(v);
			// Removed pages are kept for reuse by instantiateItem instead of being inflated again.
			recycledViews.add(v);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the page view itself.
			return view == object;
		}

		public PhotoCursorAdapter getCursorAdapter() {
			return cursorAdapter;
		}

	}

	@Override
	public String getMetricsViewName() {
		// Per-photo screen views are sent by onLoadFinished and onPageSelected instead of through
		// this name.
		return "NO_ANALYTICS";
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The fragment can be detached when the pager reports a page change, and then
			// getActivity() is null. The path joins the album goevent id from the arguments with
			// column 1; album "A12" and photo 345 give "/media/album/A12/photo/345".
			if(getActivity() != null){
				Cursor cursor = adapter.getCursorAdapter().getCursor();
				cursor.moveToPosition(position);
				titleView.setText(cursor.getString(4));
				subtitleView.setText(cursor.getString(6));
				subtitle2View.setText(GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEEdMMMM, GCSQLiteUtils.datetimeFromSQLiteDate(cursor.getString(5))));
				GOMetricsManager.from(getActivity()).sendView(String.format(Locale.US, "/media/album/%s/photo/%s", getArguments().getString(EXTRA_ALBUM_GOEVENT_ID), cursor.getInt(1)));
			}
		}
	};

}
