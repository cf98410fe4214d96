/*
 * Runs the Facebook onboarding step. At construction it reads four feature switches; when the
 * fragment binds, it turns the enabled ones into a title and a list of feature texts that
 * FacebookOnboardingStepFragment shows. The fragment's checkbox writes facebookChecked through
 * onCheckChanged. On the action button, a checked box registers this step as a Facebook user
 * listener and starts a session, while an unchecked box advances at once. After login the step
 * advances only in onUserConnected, which also turns on favorite sharing; proceedToNextStep then
 * removes the listener on a later message-loop pass.
 */
package com.allevan.android.goevent.modules.base.onboarding.steps;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.CheckBox;

import com.facebook.Session;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.modules.base.onboarding.OnBoardingStepDisplayer;
import com.allevan.android.goevent.modules.base.onboarding.fragments.FacebookOnboardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.fragments.OnBoardingStepFragment;

import java.util.ArrayList;

/**
 * Associated for onboarding step for facebook onboarding.
 */
public class FacebookOnBoardingStep extends OnBoardingStep implements GOFacebook.FacebookUserListener
{
    // Enabled features flags
    private boolean[] featureFlags = new boolean[4];
    // Features text array
    private ArrayList<String> featureTexts = new ArrayList<>();
    // checkbox state
    private boolean facebookChecked = true;


    /**
     * Slot meanings follow bindFragmentContent: 0 favorite sharing, 1 the music recommender text,
     * 2 friend finder, 3 web sync.
     */
    public FacebookOnBoardingStep(Context context, OnBoardingStepDisplayer displayer) {
        super(context, displayer);
        // just check if feature are active to display texts
        featureFlags[0] = GOAccountManager.from(context).isFavoriteSharingActivated();
        // Slot 1 is fixed to false, so its text is never added and it never counts toward the
        // feature totals.
        featureFlags[1] = false;
        featureFlags[2] = GOMapManager.from(context).hasMapWithFriendFinder();
        featureFlags[3] = GOConfigManager.from(context).getBoolean("web_deployed");
    }

    @Override
    public Class<? extends OnBoardingStepFragment> getFragmentClass() {
        return FacebookOnboardingStepFragment.class;
    }

    @Override
    public String getSkipButtonText() {
        return GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_facebook_skip);
    }

    @Override
    public String getActionButtonText() {
        return GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_facebook_continue_button);
    }

    @Override
    public String getActionButtonImage() {
        return null;
    }

    @Override
    public Boolean hasPermission() {
        // With no feature enabled there is nothing to offer, so the step reports true; otherwise
        // it reports true only when Facebook user properties are available.
        return hasAnyFeature() ? GOFacebook.from(context).getFacebookProperties(context) != null : true;
    }


    @Override
    public void bindFragmentContent(@NonNull OnBoardingStepFragment fragment) {

        // Favorite-only mode needs favorite sharing to be the only enabled feature. Flags
        // {true,false,false,false} give the favorite-only title and message. Flags
        // {false,false,true,false} give the multi-feature title with just the friend finder text,
        // which the fragment centers because the list has one entry.
        if(!hasMultipleFeatures() && featureFlags[0]) {
            // display one text for share favorites
            fragment.getTitleTextView().setText(GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_facebook_favorite_only_title));
            featureTexts.add(GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_facebook_body_favorite_only_message));
        } else {
            // display a list of features
            fragment.getTitleTextView().setText(GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_facebook_multi_feature_title));

            if(featureFlags[0]) {
                // favorite sharing
                featureTexts.add(GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_facebook_friends_favorite));
            }
            if(featureFlags[1]) {
                featureTexts.add(GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_facebook_music_recommender));
            }
            if(featureFlags[2]) {
                // friend finder
                featureTexts.add(GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_facebook_friend_finder));
            }
            if(featureFlags[3]) {
                featureTexts.add(GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_facebook_web_sync));
            }
        }
    }

    @Override
    protected void proceedToNextStep() {
        // remove facebook listener
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the removal to a later pass of this thread's message loop, so
                // when called from onUserConnected the listener is removed only after that
                // callback has returned.
                GOFacebook.from(context).unregisterUserListener(FacebookOnBoardingStep.this);
            }
        });

        // Advancing happens right away; only the listener removal waits.
        super.proceedToNextStep();
    }

    @Override
    public void onActionButtonClicked() {
        super.onActionButtonClicked();

        // register facebook listener
        if(facebookChecked) {
            // The listener is registered before the session starts, so a connection reported while
            // the session runs reaches onUserConnected. context must be an Activity for the cast
            // below.
            GOFacebook.from(context).registerUserListener(context, this);
            // connect to facebook
            GOFacebook facebook = GOFacebook.from(context);
            // All session callbacks are empty; the step advances only through onUserConnected, so
            // a denied or closed session leaves the user on this page.
            facebook.execute((Activity) context, new GOFacebook.FacebookSessionTask(facebook) {

                @Override
                public void permissionsEnsured(Context context) {
                }

                @Override
                public void permissionsDenied(Context context) {
                }

                @Override
                public void sessionOpened(Context context, Session session) {
                }

                @Override
                public void sessionClosed(Context context) {
                }
            });
        } else {
            // With the box unchecked, the Facebook connection is skipped and the step advances
            // directly.
            proceedToNextStep();
        }
    }

    /**
     * Update checkbox state
     * @param checkBox checkbox instance
     * @param isOn checkbox value
     */
    public void onCheckChanged(CheckBox checkBox, Boolean isOn) {
        // Read by onActionButtonClicked; it starts true to match the fragment's pre-checked box.
        facebookChecked = isOn;
    }

    /**
     * Nothing happens, so the user stays on this step and can retry or skip.
     */
    @Override
    public void onUserDisconnected(Context context) {
        // do nothing
    }

    @Override
    public void onUserConnected(Context context, Bundle userProperties) {
        // Enable favorite sharing on success connect
        GOAccountManager.from(context).enableFavoriteSharing(true, true);
        // Favorite sharing is turned on before advancing, whatever features the page listed.
        proceedToNextStep();
    }

    @Override
    public void onUserNotConnected(Context context) {
        // do nothing
    }

    /**
     * Get the feature texts
     * @return text array
     */
    public ArrayList<String> getFeatureTexts() {
        // Returns the live list that bindFragmentContent appends to; the fragment reads it right
        // after binding.
        return featureTexts;
    }

    /**
     * Check if this step has at least one feature
     * @return true if any
     */
    private boolean hasAnyFeature() {
        boolean result = false;
        // Stops at the first true flag; all-false flags give false.
        for(boolean b : featureFlags) {
            if(b) {
                result = true;
                break;
            }

        }
        return result;
    }

    /**
     * Check if this step has multiple features
     * @return true if more than one
     */
    private boolean hasMultipleFeatures() {
        int acc = 0;
        for(boolean b : featureFlags) {
            if(b) {
                ++acc;
            }
        }
        // Counts the true flags; one enabled feature, for example friend finder alone, gives acc 1
        // and so false.
        return acc > 1;
    }
}
