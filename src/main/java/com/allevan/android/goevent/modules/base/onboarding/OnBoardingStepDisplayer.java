/*
 * Lets an onboarding step ask its host to show the next step.
 */
package com.allevan.android.goevent.modules.base.onboarding;

public interface OnBoardingStepDisplayer {

    void proceedNextStep();
}
