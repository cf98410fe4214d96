/*
 * Decides whether onboarding must be shown. It creates each configured step with a null displayer
 * and returns true at the first one that lacks its permission.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import android.content.Context;

import com.allevan.android.goevent.derivation.OnBoardingConfig;
import com.allevan.android.goevent.modules.base.onboarding.steps.OnBoardingStep;

public class OnBoardingHelper {

    @SuppressWarnings("unchecked")
    public static boolean isOnBoardingNeeded(Context context) {
        Boolean onBoardingNeeded = false;

        for (Class stepClass : OnBoardingConfig.getStepClasses()) {
            OnBoardingStep step;
            try {
                step = (OnBoardingStep) stepClass.getConstructor(Context.class, OnBoardingStepDisplayer.class)
                        .newInstance(context, null);
            }
            catch (Exception e) {
                e.printStackTrace();
                // A step that cannot be created makes the answer false, and an empty configuration
                // also gives false.
                return false;
            }

            if (!step.hasPermission()) {
                onBoardingNeeded = true;
                break;
            }
        }

        return onBoardingNeeded;
    }
}
