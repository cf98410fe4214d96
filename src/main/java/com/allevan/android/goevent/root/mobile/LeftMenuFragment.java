/*
 * Builds a side menu from design images looked up by name and current language: fixed and
 * scrollable header and footer pieces, an optional sponsor button, and a grid of feature cells
 * wrapped into rows by the width of the features background. onCreateView runs setupLayout first,
 * which sizes the paddings and sets mFeatureWidth, then populateFeatureRows, which reads that
 * width. It then sets the menu background and reports its bitmap width to the width listener.
 * Tapping a feature cell passes the feature id stored in its tag to the feature listener; tapping
 * the sponsor opens a configured link.
 */
package com.allevan.android.goevent.root.mobile;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.widget.AspectRatioDrawable;
import com.ixbetra.R;

import java.util.Locale;

public class LeftMenuFragment extends GOFragment {

	public interface OnLeftMenuFeatureSelected {
		public void onLeftMenuFeatureSelected(String id);
	}

	public interface OnLeftMenuWidthComputedListener {
		public void onLeftMenuWidthComputed(int width);
	}

	/**
	 * Found means an enabled auto-colored drawable was applied, Disabled means only the name plus
	 * "_disabled" variant exists, NotFound means neither exists.
	 */
	private enum DrawableLoadResult {
		Found,
		Disabled,
		NotFound
	}

	/**
	 * Pixel width of the features background bitmap, used as the width budget of each feature row;
	 * it stays 0 when that background is absent.
	 */
	private int mFeatureWidth;
	private OnLeftMenuWidthComputedListener mWidthListener;
	private OnLeftMenuFeatureSelected mFeatureListener;

	private View.OnClickListener mSponsorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String url = GOTextManager.from(getContext()).getString(GOTextManager.StringKey.leftMenu_button_sponsor_link);

			try {
				// Internal links start an app intent only when the helper reports them available;
				// any other value is opened as a regular URL intent.
				if (url.startsWith("internal://")) {
					if (GOInternalUrlHelper.isAvailable(getContext(), url)) {
						getActivity().startActivity(GOInternalUrlHelper.getIntent(getContext(), url));
					}
				} else {
					getActivity().startActivity(GOIntentHelper.getUrlIntent(getContext(), url));
				}

				// The metrics event is sent only if starting the activity did not throw; a failure
				// is logged and nothing else happens.
				GOMetricsManager.from(v.getContext()).sendEvent("sponsor_left_menu", "clic", null, null);
			} catch (Exception ex) {
				Log.e(LeftMenuFragment.class.getSimpleName(), "Error opening sponsor link", ex);
			}
		}
	};

	private View.OnClickListener mFeatureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the feature id set in populateFeatureRows, and only cells with a feature
			// get this listener. mFeatureListener must be set before such a cell is tapped.
			mFeatureListener.onLeftMenuFeatureSelected((String) v.getTag());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.left_menu, container, false);
		// Must run before populateFeatureRows, since it sets mFeatureWidth, which the row wrapping
		// depends on.
		setupLayout(rootView);

		final ViewGroup featuresLayout = (ViewGroup)rootView.findViewById(R.id.left_menu_content);
		populateFeatureRows(inflater, featuresLayout);

		final Bitmap bitmap = GOImageManager.from(getActivity()).getDesignBitmap("leftmenu_background");
		GCViewUtils.setBackground(rootView, new AspectRatioDrawable(bitmap));

		if (mWidthListener != null) {
			// The width reported is that of the whole menu background, not of the features
			// background.
			mWidthListener.onLeftMenuWidthComputed(bitmap.getWidth());
		}

		return rootView;
	}

	private void setupLayout(View rootView) {
		final String language = GOLocaleManager.from(getActivity()).getLanguageStringCode();

		// Fixed header pieces are pulled up by this amount, and the header padding below subtracts
		// it so content starts just under the visible part.
		final int iOs7NegativeMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.ios7_negative_margin);

		final ImageView sponsor = (ImageView)rootView.findViewById(R.id.sponsor);
		applySponsorDrawable(sponsor, String.format("leftmenu_sponsor_button_%s", language));
		sponsor.setContentDescription(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.leftMenu_button_sponsor_accessibility));

		int sponsorHeight = 0;
		int headerPadding = 0;
		int footerHeight = 0;

		// A sponsor image counts toward the footer space whether it was found enabled or only as
		// its disabled variant.
		if (sponsor.getDrawable() != null) {
			sponsorHeight = sponsor.getDrawable().getMinimumHeight();

			//Set the click listener only if we have something to show...
			if (TextUtils.isEmpty(GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.leftMenu_button_sponsor_link))) {
				sponsor.setClickable(false);
			} else {
				sponsor.setOnClickListener(mSponsorClickListener);
			}
		}

		final ImageView fixedHeaderBackground = applyDesignImage("leftmenu_header_background", R.id.header_fixed_background, rootView);
		final ImageView fixedHeader = applyDesignImage(String.format("leftmenu_header_fixed_%s", language), R.id.header_fixed_foreground, rootView);

		if (fixedHeaderBackground != null) {
			((FrameLayout.LayoutParams)fixedHeaderBackground.getLayoutParams()).topMargin = -iOs7NegativeMargin;
		}

		if (fixedHeader != null) {
			((FrameLayout.LayoutParams)fixedHeader.getLayoutParams()).topMargin = -iOs7NegativeMargin;
		}

		if (fixedHeader != null && fixedHeader.getDrawable() != null) {
			// For example a 120 px fixed header with a 20 px negative margin pushes the scrolling
			// content down by 100 px.
			headerPadding = fixedHeader.getDrawable().getMinimumHeight() - iOs7NegativeMargin;
		}

		final ImageView scrollableHeader = applyDesignImage(String.format("leftmenu_header_scrollable_%s", language), R.id.header_scrollable, rootView);
		final ImageView fixedFooterBackground = applyDesignImage("leftmenu_footer_background", R.id.footer_fixed_background, rootView);
		final ImageView fixedFooter = applyDesignImage(String.format("leftmenu_footer_fixed_%s", language), R.id.footer_fixed_foreground, rootView);
		final View featuresLayout = rootView.findViewById(R.id.features_layout);

		if (fixedFooter != null && fixedFooter.getDrawable() != null) {
			footerHeight = fixedFooter.getDrawable().getMinimumHeight();
		}

		final ImageView scrollableFooter = applyDesignImage(String.format("leftmenu_footer_scrollable_%s", language), R.id.footer_scrollable, rootView);

		if (scrollableFooter != null) {
			// Bottom padding keeps the end of the scrolling content clear of the fixed footer and
			// sponsor, e.g. an 80 px footer plus a 50 px sponsor gives 130 px.
			scrollableFooter.setPadding(0, 0, 0, footerHeight + sponsorHeight);
		} else {
			featuresLayout.setPadding(0, featuresLayout.getPaddingTop(), 0, footerHeight + sponsorHeight);
		}

		if (scrollableHeader != null) {
			// Positive header padding goes on the scrollable header. With no fixed header, the
			// scrollable header itself takes the negative top margin instead.
			if (headerPadding > 0) {
				scrollableHeader.setPadding(0, headerPadding, 0, 0);
			} else if (fixedHeader == null) {
				((LinearLayout.LayoutParams)scrollableHeader.getLayoutParams()).topMargin = -iOs7NegativeMargin;
			}
		} else {
			// Without a scrollable header the features layout takes the top padding, keeping the
			// bottom padding set above.
			rootView.findViewById(R.id.features_layout).setPadding(0, headerPadding, 0, featuresLayout.getPaddingBottom());
		}

		// Fixed footer pieces are padded by the sponsor height so they sit above the sponsor
		// button.
		if (fixedFooter != null) { fixedFooter.setPadding(0, 0, 0, sponsorHeight); }

		if (fixedFooterBackground != null) { fixedFooterBackground.setPadding(0, 0, 0, sponsorHeight); }

		final Bitmap bitmap = applyDesignBackground("leftmenu_features_background", R.id.left_menu_content, rootView);

		if (bitmap != null) {
			mFeatureWidth = bitmap.getWidth();
		}
	}

	/**
	 * Returns the bitmap of the applied drawable, or null when no design drawable exists. The cast
	 * requires the design drawable to be a BitmapDrawable. The id may name the root view itself.
	 */
	private Bitmap applyDesignBackground(String name, int id, View rootView) {
		final Drawable drawable = GOImageManager.from(getActivity()).getDesignDrawable(name);

		if (drawable != null) {
			final View v;

			if (rootView.getId() != id) {
				v = rootView.findViewById(id);
			} else {
				v = rootView;
			}

			GCViewUtils.setBackground(v, drawable);

			return ((BitmapDrawable)drawable).getBitmap();
		}

		return null;
	}

	/**
	 * Returns the view only when a drawable was found, so callers can skip layout adjustments for
	 * absent images.
	 */
	private ImageView applyDesignImage(final String name, final int id, final View rootView) {
		final Drawable drawable = GOImageManager.from(getActivity()).getDesignDrawable(name);

		if (drawable != null) {
			final ImageView view = (ImageView)rootView.findViewById(id);
			view.setImageDrawable(drawable);
			return view;
		}

		return null;
	}

	/**
	 * featureIndex walks the feature ids and descriptions; designIndex walks the numbered design
	 * images. A disabled feature advances both, so its image number is skipped. A Disabled image
	 * advances only designIndex, giving a cell that consumes no feature. Once the features run
	 * out, cells are still added without a tag until an image is NotFound. If the first image is
	 * missing, the initial row stays empty.
	 */
	private void populateFeatureRows(LayoutInflater inflater, ViewGroup featuresLayout) {
		final String[] availableFeatures = "discover,shows,artists,maps,tickets,playlist,network,infos".split(",");
		final String[] descriptions = GOTextManager.from(getContext()).getString(GOTextManager.StringKey.leftMenu_button_features).split(",");

		ViewGroup row = (ViewGroup)inflater.inflate(R.layout.left_menu_feature_row, featuresLayout, false);
		featuresLayout.addView(row);

		int rowWidth = mFeatureWidth;

		int featureIndex = 0;
		final String language = GOLocaleManager.from(getActivity()).getLanguageStringCode();
		int designIndex = 0;

		//Keeps adding cells until no design drawable is found for the next index
		while (true) {
			final String feature;

			if (featureIndex < availableFeatures.length) {
				feature = availableFeatures[featureIndex];

				// For example, if discover is enabled and shows is disabled, discover uses image
				// 0, image 1 is never loaded, and artists uses image 2.
				if (!FeatureHelper.isFeatureEnabled(getActivity(), feature)) {
					featureIndex++;
					designIndex++;
					continue;
				}
			} else {
				feature = null;
			}

			final ImageView cell = (ImageView)inflater.inflate(R.layout.left_menu_feature_cell, row, false);

			if (featureIndex < descriptions.length) {
				cell.setContentDescription(descriptions[featureIndex]);
			}

			final DrawableLoadResult result = applySponsorDrawable(cell, String.format(
				Locale.US,
				"leftmenu_features_button_%d_%s",
				designIndex,
				language
			));

			if (result == DrawableLoadResult.Found) {
				featureIndex++;
			} else if (result == DrawableLoadResult.NotFound){
				return;
			}

			if (feature != null) {
				cell.setTag(feature);
				cell.setOnClickListener(mFeatureClickListener);
			}

			designIndex++;

			// Cells overlap by 1 px. With mFeatureWidth 300 and 101 px cells, the budget goes 300,
			// 200, 100, 0, and the fourth cell's 101 exceeds 0 + 1, so it starts a new row.
			if (row == null || cell.getDrawable().getMinimumWidth() > rowWidth + 1) {
				rowWidth = mFeatureWidth;
				row = (ViewGroup)inflater.inflate(R.layout.left_menu_feature_row, featuresLayout, false);
				featuresLayout.addView(row);
			}

			row.addView(cell);
			rowWidth -= cell.getDrawable().getMinimumWidth() - 1;
		}
	}

	/**
	 * Used for both the sponsor and the feature cells. The view is disabled before the disabled
	 * variant is looked up, so it also ends up disabled when the result is NotFound.
	 */
	private DrawableLoadResult applySponsorDrawable(ImageView view, String name) {
		DrawableLoadResult result;

		final AutoColorDrawable enabledDrawable = GOImageManager.from(getContext()).getDesignLeftmenuAutoColoredDrawable(name);

		//Enabled drawable found
		if (enabledDrawable != null) {
			result = DrawableLoadResult.Found;
			view.setImageDrawable(enabledDrawable);
		} else {
			//Check for a disabled one
			view.setClickable(false);
			view.setEnabled(false);

			final Drawable disabledDrawable = GOImageManager.from(getContext())
				.getDesignDrawable(name + "_disabled");

			if (disabledDrawable != null) {
				result = DrawableLoadResult.Disabled;
				view.setImageDrawable(disabledDrawable);
			} else {
				result = DrawableLoadResult.NotFound;
			}
		}

		return result;
	}

	@Override
	public String getMetricsViewName() {
		return "/menu";
	}

	public void setOnWidthComputedListener(OnLeftMenuWidthComputedListener listener) {
		mWidthListener = listener;
	}

	public void setOnFeatureClickListener(OnLeftMenuFeatureSelected listener) {
		mFeatureListener = listener;
	}

	/**
	 * Opening and closing the menu drive the fragment's active state instead of the usual fragment
	 * lifecycle.
	 */
	public void onClosed() {
		onFragmentInactive();
	}

	public void onOpen() {
		onFragmentActive();
	}

	@Override
	public boolean onFastBackgroundDrawingRequested() {
		return false;
	}

}
