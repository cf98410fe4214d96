/*
 * Runs the wristband pairing step: the action button opens a web address from the text manager,
 * and the step advances when the page starts again after that. hasPermission always reports false,
 * and the title and body come from fixed text keys.
 */
package com.allevan.android.goevent.modules.base.onboarding.steps;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.modules.base.onboarding.OnBoardingStepDisplayer;
import com.allevan.android.goevent.modules.base.onboarding.fragments.OnBoardingStepFragment;

/**
 * Associated step for the wristband pairing
 */
public class WristbandOnboardingStep extends OnBoardingStep {

    /**
     * Set by onActionButtonClicked and cleared after advancing, so onFragmentStart advances only
     * once per URL launch.
     */
    private Boolean urlOpened = false;      // waiting for url

    public WristbandOnboardingStep(Context context, OnBoardingStepDisplayer displayer) {
        super(context, displayer);
    }

    @Override
    public String getSkipButtonText() {
        return GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_wristband_skip);
    }

    @Override
    public String getActionButtonText() {
        return GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_wristband_button);
    }

    @Override
    public String getActionButtonImage() {
        return "onboarding_wristband_icon";
    }

    @Override
    public Boolean hasPermission() {
        // Returning false means this step never reports itself as already done.
        return false;
    }


    @Override
    public void bindFragmentContent(@NonNull OnBoardingStepFragment fragment) {
        fragment.getTitleTextView().setText(GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_wristband_title));
        fragment.getBodyTextView().setText(GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_wristband_body_message));
    }


    @Override
    public void onActionButtonClicked() {
        super.onActionButtonClicked();

        // open the web URL
        Intent intent = GOIntentHelper.getUrlIntent(context, GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_wristband_url));
        context.startActivity(intent);
        // Set after starting the activity; coming back to this page from the opened URL triggers
        // onFragmentStart.
        urlOpened = true;
    }

    @Override
    public void onFragmentStart() {
        super.onFragmentStart();

        // Only a start that follows the URL launch advances; the page's first start does nothing.
        if( urlOpened ) {
            // proceed to next step
            proceedToNextStep();
            // process done
            urlOpened = false;
        }
    }
}
