package com.allevan.android.goevent.derivation;

import com.allevan.android.goevent.modules.base.onboarding.steps.FacebookOnBoardingStep;
import com.allevan.android.goevent.modules.base.onboarding.steps.LocationOnBoardingStep;
import com.allevan.android.goevent.modules.base.onboarding.steps.WristbandOnboardingStep;

/**
 * Build-time configuration of the onboarding shown at the first start.
 */
public final class OnBoardingConfig {

	/** The steps, in the order they are shown (the order is a choice of this build). */
	private static final Class<?>[] STEP_CLASSES = {
		LocationOnBoardingStep.class,
		FacebookOnBoardingStep.class,
		WristbandOnboardingStep.class
	};

	private OnBoardingConfig() { }

	/** The onboarding is shown when it has steps. */
	public static boolean isEnabled() {
		return STEP_CLASSES.length > 0;
	}

	/** @return the {@link com.allevan.android.goevent.modules.base.onboarding.steps.OnBoardingStep} classes, each with a (Context, OnBoardingStepDisplayer) constructor */
	public static Class<?>[] getStepClasses() {
		return STEP_CLASSES;
	}
}
