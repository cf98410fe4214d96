/*
 * An onboarding step that asks the user to log in to Facebook with friends permission. The
 * constructor reads the current Facebook status, styles the call-to-action button and the title,
 * and registers with FriendsFinderManager, and that registration is dropped when the view leaves
 * the window. Each permission-change callback stores the new status and runs updateStage again.
 * updateStage sets the button icons and subtitles, and it asks the parent fragment to move on once
 * friends permission is granted. The other listener callbacks do nothing.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.ixbetra.R;

import java.util.List;

public class FriendsFinderFacebookOnboardingView extends FriendsFinderOnboardingView implements FriendsFinderManager.FriendFinderManagerListener {

    /**
     * Tapping the button starts Facebook login from the parent fragment's Activity.
     */
    private OnClickListener ctaClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            FriendsFinderManager.from(getContext()).loginFacebook(parentFragment.getActivity());
        }
    };

    /**
     * A snapshot taken at construction and replaced on each permission callback; updateStage reads
     * only this field, never the manager.
     */
    private FriendsFinderManager.FacebookFriendsFinderStatus facebookStatus;
    private Drawable ctaDrawable;

    public FriendsFinderFacebookOnboardingView(Context context, final FriendsFinderOnboardingFragment parent) {
        super(context, parent);

        facebookStatus = FriendsFinderManager.from(getContext()).getFacebookFriendsFinderStatus();
        this.ctaDrawable = GOImageManager.from(getContext()).getDesignDrawable("friends_finder_facebook_login_bigbutton");

        mCTAButton.setOnClickListener(ctaClickListener);
        mCTAButton.setTextColor(GOColorManager.from(getContext()).getColorStateList("white"));
        GCViewUtils.setBackground(mCTAButton, GOColorManager.from(getContext()).getButtonBackgroundDrawable("facebook", "facebook_alt", "facebook_alt", "facebook_alt", 0, R.dimen.friends_finder_onboard_cta_button_corner_radius));
        mCTAButton.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_login_facebook));

        this.mTitleTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_facebook_prerequisite_title));

        // Paired with removeListener in onDetachedFromWindow, so a detached view stops getting
        // status changes.
        FriendsFinderManager.from(getContext()).addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FriendsFinderManager.from(getContext()).removeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void updateStage() {

        // A null status leaves the view as it is.
        if ( facebookStatus != null ) {
            switch (facebookStatus) {

                case NOT_YET_CONNECTED:
                case USER_DISCONNECTED:
                case OPENED_WITH_FRIENDS_PERMISSION:
                    // All three statuses share the prerequisite texts. Only
                    // OPENED_WITH_FRIENDS_PERMISSION adds the valid mark on the right; the other
                    // two have none.
                    mCTAButton.setCompoundDrawablesWithIntrinsicBounds(ctaDrawable, null, (facebookStatus == FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION) ? this.getCTAValidityDrawable(true) : null, null);
                    this.mSubtitleTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_facebook_prerequisite_subtitle));
                    this.mSubtitleTextView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
                    this.mSubtitle2TextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_facebook_prerequisite_subtitle2));

                    if (facebookStatus == FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION) {
                        // With permission granted, the parent moves to its next stage after the
                        // texts are set.
                        parentFragment.nextStage();
                    }

                    break;

                case OPENED_WITHOUT_FRIENDS_PERMISSION:
                    // Logged in without friends permission: the not-valid mark and red failure
                    // text, with the solution hint below it.
                    mCTAButton.setCompoundDrawablesWithIntrinsicBounds(ctaDrawable, null, this.getCTAValidityDrawable(false), null);
                    this.mSubtitleTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_facebook_prerequisite_failure));
                    this.mSubtitleTextView.setTextColor(GOColorManager.from(getContext()).getColor("red"));
                    this.mSubtitle2TextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_facebook_prerequisite_solution));

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onLocationProviderChanged() {
        // not used
    }

    /* callback friends finder manager */

    @Override
    public void onFacebookUserFriendPermissionChanged(FriendsFinderManager.FacebookFriendsFinderStatus status) {
        // Stored before updateStage so the switch sees the new status.
        this.facebookStatus = status;
        this.updateStage();
    }

    @Override
    public void onFriendsListUpdated(List<Friend> updatedFriendList) {
        // not used
    }

    @Override
    public void onFriendsListUpdateError(int errorCode) {
        // not used
    }
}
