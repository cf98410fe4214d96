/*
 * Onboarding stage that asks the user to turn on position sharing. Its "yes" button stores a true
 * sharing flag in the "goevent" preferences, sends a metrics event, asks the manager to start
 * location monitoring if needed, and then moves the parent fragment to its next stage. The stage
 * has nothing to refresh when attached or resumed.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;

public class FriendsFinderSharingActivationOnboardingView extends FriendsFinderOnboardingView {
    public FriendsFinderSharingActivationOnboardingView(Context context, FriendsFinderOnboardingFragment parentFragment) {
        super(context, parentFragment);

        // The texts can be set here because the base constructor has already created the views.
        mTitleTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_sharing_prerequisite_title));

        mCTAButton.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.generic_yes));
        mCTAButton.setOnClickListener(ctaClickListener);

        mSubtitleTextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_sharing_prerequisite_subtitle));
        mSubtitle2TextView.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_facebook_prerequisite_subtitle2));
    }

    /**
     * Subclass field initializers run after super returns but before the constructor body, so this
     * listener is set by the time it is attached.
     */
    private View.OnClickListener ctaClickListener = new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences preferences = getContext().getSharedPreferences("goevent", Context.MODE_PRIVATE);
            // commit writes synchronously, so the flag is already stored when the calls below run.
            preferences.edit().putBoolean(GOUtils.getFriendsFinderSharingActivated(), true).commit();

            // Track action
            GOMetricsManager.from(getContext()).sendEvent("feature_friends_finder", "activate_sharing", "onboarding", null);

            //Check if we have to start monitoring location
            FriendsFinderManager.from(getContext()).startMonitoringLocationIfNeeded();

            // Called last, after the flag, event and monitoring request are done.
            parentFragment.nextStage();
        }
    };

    /**
     * Left empty: this stage shows no state that needs refreshing.
     */
    @Override
    public void updateStage() {

    }
}
