/*
 * An onboarding step that needs location providers on and fine-location permission granted. The
 * main button opens the system location settings. When permission is missing at construction, a
 * second button requests ACCESS_FINE_LOCATION and the view registers for provider changes.
 * updateStage moves the parent fragment on once both conditions hold; otherwise it marks the
 * providers state on the main button, enables that button only with permission, and shows red help
 * text when providers are off. Each time the parent fragment resumes, the button states are read
 * again.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.ixbetra.R;

import java.util.List;

public class FriendsFinderLocationOnboardingView extends FriendsFinderOnboardingView implements FriendsFinderManager.FriendFinderManagerListener {

    private OnClickListener ctaClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Opens the system location source settings; changes made there come back through
            // onLocationProviderChanged or the parent's resume.
            parentFragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    };

    private Drawable gpsDrawable;
    private Button secondaryCtaButton;

    public FriendsFinderLocationOnboardingView(Context context, final FriendsFinderOnboardingFragment parent) {
        super(context, parent);

        this.mTitleTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_onboarding_location_title));

        this.mCTAButton.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_onboarding_location_cta));
        this.mCTAButton.setOnClickListener(ctaClickListener);

        // location drawable
        gpsDrawable = GOImageManager.from(getContext()).getDesignDrawable("friend_finder_gps");

        // Looked up in every case, but it is styled, shown and wired only when permission is
        // missing.
        secondaryCtaButton = (Button)findViewById(R.id.friend_finder_onboarding_cta_button_2);
        if (!FriendsFinderManager.from(getContext()).isLocationPermissionGranted()) {
            secondaryCtaButton.setVisibility(View.VISIBLE);
            GCViewUtils.setBackground(secondaryCtaButton, GOColorManager.from(getContext()).getButtonBackgroundRoundedRectDrawable(R.dimen.friends_finder_onboard_cta_button_corner_radius));
            secondaryCtaButton.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_location_prerequisite_message));
            secondaryCtaButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
            secondaryCtaButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionHelper.with(parentFragment.getActivity()).checkPermission(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            new PermissionHelper.SimpleRequestPermissionListener() {
                        @Override
                        public void onRequestPermissions() {
                            // Runs after the permission request and checks providers through
                            // initViews.
                            initViews();}
                    });
                }
            });

            // The listener is added only in this branch, while onDetachedFromWindow removes it in
            // either case.
            FriendsFinderManager.from(getContext()).addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FriendsFinderManager.from(getContext()).removeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void updateStage() {
        // Providers on and permission granted together move the flow on; otherwise the view shows
        // what is missing.
        if (FriendsFinderManager.from(getContext()).isLocationProvidersEnabledAndPermissionGranted()) {
            parentFragment.nextStage();
        } else {
            // The right-hand mark reflects only whether providers are on, and the button stays
            // disabled until permission is granted.
            this.mCTAButton.setCompoundDrawablesWithIntrinsicBounds(gpsDrawable, null, this.getCTAValidityDrawable(FriendsFinderManager.from(getContext()).isLocationProvidersEnabled()), null);
            this.mCTAButton.setEnabled(FriendsFinderManager.from(getContext()).isLocationPermissionGranted());

            // Subtitles change only when providers are off. If providers are on and only
            // permission is missing, the existing texts stay.
            if (!FriendsFinderManager.from(getContext()).isLocationProvidersEnabled()) {
                this.mSubtitleTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_gps_off_subtitle_android));
                this.mSubtitleTextView.setTextColor(GOColorManager.from(getContext()).getColor("red"));
                this.mSubtitle2TextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_gps_off_subtitle2_android));
            }
        }
    }


    /**
     * When providers are still off, it enables the settings button; when they are on, it moves the
     * parent on directly.
     */
    private void initViews() {
        if (!FriendsFinderManager.from(getContext()).isLocationProvidersEnabled()) {
            this.mCTAButton.setEnabled(true);
        } else {
            parentFragment.nextStage();
        }
    }

    /* callback friends finder manager */

    @Override
    public void onLocationProviderChanged() {
        // Every provider change runs updateStage again, which may move the parent on.
        this.updateStage();
    }

    @Override
    public void onFacebookUserFriendPermissionChanged(FriendsFinderManager.FacebookFriendsFinderStatus status) {
        // not used
    }

    @Override
    public void onFriendsListUpdated(List<Friend> updatedFriendList) {
        // not used
    }

    @Override
    public void onFriendsListUpdateError(int errorCode) {
        // not used
    }

    @Override
    public void onParentFragmentResume() {
        super.onParentFragmentResume();
        // Read again on each resume; the secondary button is hidden once permission is granted and
        // shown again while it is not.
        mCTAButton.setEnabled(FriendsFinderManager.from(getContext()).isLocationPermissionGranted());

        secondaryCtaButton.setVisibility(FriendsFinderManager.from(getContext()).isLocationPermissionGranted() ? View.GONE : View.VISIBLE);
    }
}
