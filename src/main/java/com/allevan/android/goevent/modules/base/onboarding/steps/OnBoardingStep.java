package com.allevan.android.goevent.modules.base.onboarding.steps;

import android.content.Context;
import android.support.annotation.NonNull;

import com.allevan.android.goevent.modules.base.onboarding.OnBoardingStepDisplayer;
import com.allevan.android.goevent.modules.base.onboarding.fragments.OnBoardingStepFragment;

import java.lang.ref.WeakReference;

/**
 * Abstract link with features of the app.
 * Defines title, content and action button (action) of the feature.
 */
public abstract class OnBoardingStep {

    /**
     * A weak reference, so the step does not keep the displayer alive. If the displayer is null at
     * construction, the reference stays null and both advance paths do nothing.
     */
    private WeakReference<OnBoardingStepDisplayer> displayerRef; // The displayer which allows user to proceed to next step
    /**
     * Some subclasses cast this to Activity, so for them it must be an Activity.
     */
    protected Context context;              // Current app context

    /**
     * Default constructor
     * @param context task context
     * @param displayer displayer which allows us to proceed to next step
     */
    public OnBoardingStep(Context context, OnBoardingStepDisplayer displayer) {
        this.context = context;
        if(displayer != null) {
            this.displayerRef = new WeakReference<>(displayer);
        }
    }

    /**
     * Get fragment to be displayed
     * @return the fragment
     */
    public Class<? extends OnBoardingStepFragment> getFragmentClass() {
        // Subclasses that need extra views return their own fragment class.
        return OnBoardingStepFragment.class;
    }

    /**
     * Return text for the skip button.
     * @return skip button text
     */
    public abstract String getSkipButtonText();

    /**
     * Return text for the action button.
     * @return action button text
     */
    public abstract String getActionButtonText();

    /**
     * Return image for the action button, or null if none.
     * @return action button image name
     */
    public abstract String getActionButtonImage();

    /**
     * Return is step has already been proceed by user
     * @return true allow (or desired) permission
     */
    public abstract Boolean hasPermission();

    /**
     * Fragment initialize its views, then ask step to bind text according to the step.
     * @param fragment the fragment to be bound with text
     */
    public abstract void bindFragmentContent(@NonNull OnBoardingStepFragment fragment);

    // Overridable actions on events

    /**
     * Event triggered when the action button of the step is clicked.
     * Default behaviour does nothing.
     */
    public void onActionButtonClicked() {
    }

    /**
     * Event triggered when the skip button of the step is clicked.
     * Default behaviour is to proceed to the next step.
     */
    public void onSkipButtonClicked() {
        // Calls the displayer directly rather than proceedToNextStep, so subclass overrides of
        // proceedToNextStep do not run on skip. FacebookOnBoardingStep's listener removal is one
        // example.
        if(this.displayerRef != null) {
            this.displayerRef.get().proceedNextStep();
        }
    }

    /**
     * Event triggered when the fragment started
     */
    public void onFragmentStart() {
        // do nothing
    }

    /**
     * Used by subclasses to allow user to go in next step
     */
    protected void proceedToNextStep() {
        // Subclasses that override this must call super, or the step never advances.
        if (this.displayerRef != null) {
            this.displayerRef.get().proceedNextStep();
        }
    }
}
