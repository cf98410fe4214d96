/*
 * Callback for when all the onboarding steps have been passed.
 */
package com.allevan.android.goevent.modules.base.onboarding;

public interface OnBoardingListener {

    void onBoardingIsFinished();
}
