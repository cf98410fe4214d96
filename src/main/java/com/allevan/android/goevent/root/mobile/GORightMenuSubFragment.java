/*
 * Abstract base for the right-menu sub fragments, holding the empty-or-one layout and the
 * StatefulView that subclasses assign in their own setup. It supplies helpers to add styled
 * buttons to that layout, a click listener that opens the music recommender, and a refresh() that
 * re-dresses the StatefulView and then runs the subclass refresh. Subclasses must implement
 * dressStatefullView and specificRefresh, and can override onPageChanged and refreshAfterOTA,
 * which do nothing here.
 */
package com.allevan.android.goevent.root.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCSingleClickListener;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.view.AutoColorTextView;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderResultsFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderWelcomeFragment;
import com.ixbetra.R;

/**
 * Base class of the sub fragments shown in the right menu
 */
public abstract class GORightMenuSubFragment extends Fragment {
    
    /**
     * Must be assigned by the subclass before addEmptyButton or updateEmptyOrOneView is called,
     * since both dereference it.
     */
    protected ViewGroup mEmptyOrOneLayout;
    
    /**
     * Assigned by subclasses inside dressStatefullView.
     */
    protected StatefulView statefullView;
    
    protected void addEmptyButton(final String text, final String imageName, final String colorName, final View.OnClickListener button) {
        // Inflated against the layout so it gets that parent's layout params, but not attached
        // yet; it is styled first and then added explicitly.
        final AutoColorTextView emptyButton = (AutoColorTextView) LayoutInflater.from(getActivity()).inflate(R.layout.rightmenu_empty_button, this.mEmptyOrOneLayout, false);
        emptyButton.setTextColor(GOColorManager.from(getContext()).getColorStateListWithPressedColor(colorName));
        emptyButton.setOnClickListener(button);
        emptyButton.setText(text);
        dressEmptyButton(emptyButton, imageName);
        this.mEmptyOrOneLayout.addView(emptyButton);       
    }
    
    protected void dressEmptyButton(final AutoColorTextView button, final String imageName) {
        // The icon is tinted with the "rightMenu_favoritesZone_text" colour, and imageName selects
        // the image.
        final AutoColorDrawableAutoPressed drawable = new AutoColorDrawableAutoPressed(getContext(), imageName, "rightMenu_favoritesZone_text");
        
        GCViewUtils.setBackground(button, GOColorManager.from(getContext()).getStrokedButtonBackgroundDrawableAutoPressed(true));
        
        // One dimension drives both the padding on all four sides and the gap between the icon and
        // the text.
        final int padding = getContext().getResources().getDimensionPixelSize(R.dimen.right_menu_drawable_padding);
        button.setPadding(padding, padding, padding, padding);
        button.setCompoundDrawablePadding(padding);
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        button.setPressedColorFilter(AutoColorDrawable.getDefaultColorFilter(getContext()));
        button.setClickable(true);
    }    
    
    protected GCSingleClickListener mOnClickMusicrecommender = new GCSingleClickListener() {

		@Override
		public void onSingleClick(View v) {
			Intent intent = null;
			
			// The results screen opens only when the stored flag is true; a missing flag defaults
			// to false, which opens the welcome screen.
			if (getActivity().getSharedPreferences("goevent", Activity.MODE_PRIVATE).getBoolean(GOUtils.getMusicRecommenderHasResults(), false)) {
				intent = FeatureHelper.createModalFragmentActivity(getActivity(), MusicRecommenderResultsFragment.class);
			} else {
				intent = FeatureHelper.createModalFragmentActivity(getActivity(), MusicRecommenderWelcomeFragment.class);
			}
			
			startActivity(intent);
		}
	};

    protected void updateEmptyOrOneView() {
        // With the "feature_fav_sync" flag off, visibility is left as it is. With the flag on, the
        // layout is hidden when the Facebook user info is known and shown otherwise.
        if (GOConfigManager.from(getActivity()).getBoolean("feature_fav_sync")) {
            final GOFacebook gofacebook = GOFacebook.from(getContext());
            if (!gofacebook.isFacebookUserInfoUnknown(getContext())) {
                this.mEmptyOrOneLayout.setVisibility(View.GONE);
            } else {
                this.mEmptyOrOneLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
	public void refreshAfterOTA() {
		// by default, do nothing
	}
	
	/**
	 * Skipped when detached. Re-running dressStatefullView rebuilds the state texts and images
	 * before the subclass refreshes its own data.
	 */
	protected void refresh() {
		if (getActivity() != null) {
	        dressStatefullView(getView(), getActivity());
	        specificRefresh();
        }
	}
	
    protected abstract void dressStatefullView(View v, Context ctx);
    protected abstract void specificRefresh();
    protected void onPageChanged() {
        
    }
}
