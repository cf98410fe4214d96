/*
 * Hosts the onboarding flow as a pager that shows the configured steps one at a time. The steps
 * whose permission is not yet granted are created up front and walked with an iterator. Each
 * proceedNextStep call appends the next step to the adapter and moves the pager and dot indicator
 * to it; after the last step it tells the listener that onboarding is finished. Steps receive this
 * view as their displayer, so they can call proceedNextStep to advance.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allevan.android.goevent.derivation.OnBoardingConfig;
import com.allevan.android.goevent.gcframework.widget.DotPageIndicatorView;
import com.allevan.android.goevent.gcframework.widget.NonSwipeableViewPager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.modules.base.onboarding.fragments.OnBoardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.steps.OnBoardingStep;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GOOnBoardingView extends RelativeLayout implements OnBoardingStepDisplayer {

    /**
     * Holds the steps not yet shown; the adapter holds only those already passed to
     * proceedNextStep.
     */
    private Iterator<OnBoardingStep> stepIterator;
    private OnBoardingListener listener;

    private OnBoardingPagerAdapter pagerAdapter;
    private NonSwipeableViewPager pager;

    private DotPageIndicatorView dotIndicator;

    public GOOnBoardingView(Context context, FragmentManager fm, OnBoardingListener listener) {
        super(context);
        View.inflate(context, R.layout.onboarding, this);

        findViewById(R.id.onboarding_container).setBackgroundColor(GOColorManager.from(context).getColor("onboarding_background"));

        Drawable drawableLogo = GOImageManager.from(context).getDesignDrawable("onboarding_festival_logo");
        if (drawableLogo != null) {
            ImageView imageLogo = (ImageView)findViewById(R.id.onboarding_logo);
            imageLogo.setImageDrawable(drawableLogo);
            imageLogo.setVisibility(View.VISIBLE);
        }

        Drawable drawableFooter = GOImageManager.from(context).getDesignDrawable("onboarding_footer_background");
        if (drawableFooter != null) {
            ImageView imageFooter = (ImageView)findViewById(R.id.onboarding_footer);
            imageFooter.setImageDrawable(drawableFooter);
            imageFooter.setVisibility(View.VISIBLE);
        }

        List<OnBoardingStep> steps = createSteps();

        this.stepIterator = steps.iterator();

        dotIndicator = (DotPageIndicatorView) findViewById(R.id.onboarding_page_indicator);
        dotIndicator.setDotsColor(ColorUtils.setAlphaComponent(
                GOColorManager.from(getContext()).getColor("onboarding_main_color"), (int)(0.5f * 255)));
        dotIndicator.setCurrentDotColor(GOColorManager.from(context).getColor("onboarding_main_color"));
        // The dot count is the full step total, even though the adapter starts empty.
        dotIndicator.setDotsCount(steps.size());

        // The listener must be set before proceedNextStep below, because with no steps that call
        // finishes onboarding at once.
        this.listener = listener;

        pagerAdapter = new OnBoardingPagerAdapter(fm);
        pager = (NonSwipeableViewPager) findViewById(R.id.onboarding_pager);
        pager.setAdapter(pagerAdapter);
        pager.customizeScrollAnimation(500);

        // Shows the first step, or ends at once when every configured step already has its
        // permission.
        proceedNextStep();
        pager.setCurrentItem(0, true);
    }

    @SuppressWarnings("unchecked")
    private List<OnBoardingStep> createSteps() {
        List<OnBoardingStep> steps = new ArrayList<>();

        try {
            // Each class needs a public constructor taking (Context, OnBoardingStepDisplayer). Any
            // reflection failure is rethrown as InstantiationError, which aborts the view's
            // construction.
            for (Class stepClass : OnBoardingConfig.getStepClasses()) {
                OnBoardingStep step = (OnBoardingStep) stepClass.getConstructor(Context.class, OnBoardingStepDisplayer.class)
                        .newInstance(getContext(), this);

                // Steps whose permission is already granted are skipped, matching the check in the
                // onboarding helper.
                if (!step.hasPermission())
                    steps.add(step);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new InstantiationError("Could not instantiate the given OnboardingStepFragment child");
        }

        return steps;
    }

    @Override
    public void proceedNextStep() {
        if (stepIterator.hasNext()) {
            OnBoardingStep step = stepIterator.next();

            pagerAdapter.addStep(step);

            // indexOf uses equals, so an equal step added earlier would return that earlier index.
            int index = pagerAdapter.getStepIndex(step);

            dotIndicator.setCurrentDotIndex(index);
            pager.setCurrentItem(index, true);
        }
        else
            listener.onBoardingIsFinished();
    }

    private class OnBoardingPagerAdapter extends FragmentPagerAdapter {

        private List<OnBoardingStep> steps;

        public OnBoardingPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            steps = new ArrayList<>();
        }

        @SuppressWarnings("unchecked")
        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment through the no-arg constructor of the step's
            // fragment class and hands it the step. FragmentPagerAdapter calls this only when no
            // fragment for that position is already held by the manager.
            try {
                Class stepClass = steps.get(position).getFragmentClass();
                OnBoardingStepFragment fragment = (OnBoardingStepFragment) stepClass.getConstructor().newInstance();
                fragment.setStep(steps.get(position));

                return fragment;
            }
            catch (Exception e) {
                throw new InstantiationError("Could not instantiate the given OnboardingStepFragment child");
            }
        }

        public void addStep(OnBoardingStep step) {
            steps.add(step);
            // Notifying first lets the pager see the new count before setCurrentItem targets the
            // new index.
            notifyDataSetChanged();
        }

        public int getStepIndex(OnBoardingStep step) {
            return steps.indexOf(step);
        }

        @Override
        public int getCount() {
            return steps.size();
        }
    }
}
