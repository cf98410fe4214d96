/*
 * Base fragment that renders one onboarding step: it inflates the basic page, colors title, body,
 * action and skip controls, sends both button clicks to the step, and finally lets the step bind
 * its own content into the fragment. setStep must be called before the view is created; when the
 * step is missing, no view is built and onStart does not notify anything. The view fields are
 * filled only in onCreateView, so subclasses call it first and then change the page through the
 * accessors.
 */
package com.allevan.android.goevent.modules.base.onboarding.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.modules.base.onboarding.steps.OnBoardingStep;
import com.ixbetra.R;

/**
 * Base class for onboarding steps fragment.
 * Define the layout and the method called during fragment life.
 */
public class OnBoardingStepFragment extends Fragment {

    /**
     * Set only through setStep and not kept in the saved state, so it is null after the system
     * recreates the fragment.
     */
    private OnBoardingStep step;        // Step linked to this fragment

    private TextView titleTextView;     // title
    private TextView bodyTextView;      // Body

    private Button actionButton;        // Action button

    private LinearLayout bodyContainerLayout;       // Body container layout

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // restored by the system without its step (the onboarding view that held it is not restored): no page
        if (step == null)
            return null;

        // get view
        View result = inflater.inflate(R.layout.onboarding_basic_page, null);

        // get body container
        bodyContainerLayout = ((LinearLayout) result.findViewById(R.id.onboarding_body_container));

        // apply style
        int mainColor = GOColorManager.from(getContext()).getColor("onboarding_main_color");

        // title
        titleTextView = ((TextView) result.findViewById(R.id.onboarding_title));
        // Title and body share the main color.
        titleTextView.setTextColor(mainColor);

        // body text
        bodyTextView = ((TextView) result.findViewById(R.id.onboarding_body_text));
        bodyTextView.setTextColor(mainColor);

        // buttons
        actionButton = ((Button) result.findViewById(R.id.onboarding_cta_button));
        // Button text comes from the step, so each step labels its own call to action.
        actionButton.setText(step.getActionButtonText());
        actionButton.setTextColor(GOColorManager.from(getContext()).getColor("onboarding_alt_color"));
        // Rounded background in the main color, with its own pressed state, and text in the
        // alternate color so it contrasts.
        GCViewUtils.setBackground(actionButton, GOColorManager.from(getContext()).getButtonRoundedBackgroundDrawableAutoPressed("onboarding_main_color", R.dimen.onboarding_cta_button_corner_radius));

        // listener
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment only forwards the click; what it does is up to the step.
                step.onActionButtonClicked();
            }
        });

        // get action button image (if any)
        String imageName = step.getActionButtonImage();
        // The image is optional; when the step gives a name, it is drawn left of the text in the
        // alternate color.
        if ( imageName != null ) {

            // get image
            AutoColorDrawableAutoPressed imageDrawable = new AutoColorDrawableAutoPressed(getContext(), imageName, "onboarding_alt_color");

            // set to button
            actionButton.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null);
        }

        // display "skip" button
        TextView skipButton = (TextView) result.findViewById(R.id.onboarding_skip_button);
        // A color state list is used so the skip text changes color while pressed.
        skipButton.setTextColor(GOColorManager.from(getContext()).getColorStateListWithPressedColor("onboarding_main_color"));
        skipButton.setText(step.getSkipButtonText());

        // listener
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip handling is likewise left to the step.
                step.onSkipButtonClicked();
            }
        });

        // allow step to bind content texts
        step.bindFragmentContent(this);

        // return
        return result;
    }

    // Accessors

    public TextView getTitleTextView() {
        // Each view accessor returns null until onCreateView has run with a step set.
        return titleTextView;
    }

    public TextView getBodyTextView() {
        return bodyTextView;
    }

    public LinearLayout getBodyContainerLayout() {
        return bodyContainerLayout;
    }

    public Button getActionButton() {
        return actionButton;
    }

    public OnBoardingStep getStep() {
        return this.step;
    }

    /**
     * Final, so subclasses cannot change how the step is attached; it must be called before the
     * view is created.
     */
    public final void setStep( @NonNull OnBoardingStep step ) {
        this.step = step;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Same guard as onCreateView: a fragment recreated without its step starts without
        // notifying anything.
        if (step != null)
            step.onFragmentStart();
    }
}
