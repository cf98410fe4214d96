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

        mTitleTextView.setText(GOTextManager.from(getContext()).getString(106517));

        mCTAButton.setText(GOTextManager.from(getContext()).getString(125));
        mCTAButton.setOnClickListener(ctaClickListener);

        mSubtitleTextView.setText(GOTextManager.from(getContext()).getString(106518));
        mSubtitle2TextView.setText(GOTextManager.from(getContext()).getString(106514));
    }

    private View.OnClickListener ctaClickListener = new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences preferences = getContext().getSharedPreferences("goevent", Context.MODE_PRIVATE);
            preferences.edit().putBoolean(GOUtils.getFriendsFinderSharingActivated(), true).commit();

            // Track action
            GOMetricsManager.from(getContext()).sendEvent("feature_friends_finder", "activate_sharing", "onboarding", null);

            //Check if we have to start monitoring location
            FriendsFinderManager.from(getContext()).startMonitoringLocationIfNeeded();

            parentFragment.nextStage();
        }
    };

    @Override
    public void updateStage() {

    }
}
