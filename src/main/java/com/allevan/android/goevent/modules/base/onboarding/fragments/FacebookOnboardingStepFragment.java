/*
 * Builds the Facebook onboarding page on top of the base step page: once the base view is
 * inflated, it empties the body container, hides the skip button, adds one text view per feature
 * text from the linked step, then appends a checkbox row whose changes are forwarded to that step.
 * With more than one feature text, each is left-aligned and given a leading-margin span that
 * indents it and draws a marker before its first line; a single text is centered instead. The base
 * onCreateView must run first, because it fills the container and action button this code reads.
 */
package com.allevan.android.goevent.modules.base.onboarding.fragments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.onboarding.steps.FacebookOnBoardingStep;
import com.ixbetra.R;

import java.util.ArrayList;

public class FacebookOnboardingStepFragment extends OnBoardingStepFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View result = super.onCreateView(inflater, container, savedInstanceState);
        // The base class returns no view when no step is linked, so there is nothing to customize.
        if (result == null)
            return null;

        // Drops whatever the base layout put in the body, so only the feature texts and the
        // checkbox row appear.
        getBodyContainerLayout().removeAllViews();

        // hide skip
        result.findViewById(R.id.onboarding_skip_button).setVisibility(View.GONE);

        // prepare for text
        int margin_chevron = (int) (20 * getResources().getDisplayMetrics().density);
        // Dips are converted to pixels; at density 2.0 the chevron margin is 40 px and the padding
        // 20 px.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        // The cast holds only if the linked step is a FacebookOnBoardingStep; any other step
        // throws ClassCastException here.
        final FacebookOnBoardingStep fbOnboardingStep = ((FacebookOnBoardingStep) getStep());

        // insert text
        ArrayList<String> texts = fbOnboardingStep.getFeatureTexts();
        for (String text : texts) {

            // prepare text
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.setMargins(0,0,0,padding);
            textView.setLayoutParams(textViewLayoutParams);
            // The list size is the same for every pass, so all texts share one mode: left-aligned
            // with a marker, or centered.
            if (fbOnboardingStep.getFeatureTexts().size() > 1) {
                textView.setGravity(Gravity.LEFT);
                // The span covers the first character, so null or empty texts are skipped and
                // their view is left without text.
                if (text != null && text.length() > 0) {
                    SpannableString sstext = new SpannableString(text);
                    // A leading-margin span applies to the whole paragraph holding it, so covering
                    // one character indents every line of that text.
                    sstext.setSpan(new ChevronMarginSpan(margin_chevron), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    textView.setText(sstext);
                }
            } else {
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setText(text);
            }
            textView.setTextColor(GOColorManager.from(getContext()).getColor("onboarding_main_color"));

            // apply style
            textView.setTextSize(getResources().getDimension(R.dimen.text_small) / getResources().getDisplayMetrics().density);

            // add
            getBodyContainerLayout().addView(textView);
        }

        // insert checkbox
        LinearLayout checkboxLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.generic_checkbox_left_text, getBodyContainerLayout(), false);

        // set layout params
        LinearLayout.LayoutParams checkboxParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The row is centered with padding above and below; it was inflated unattached and is
        // added last, after all feature texts.
        checkboxParam.gravity = Gravity.CENTER;
        checkboxParam.setMargins(0,padding,0,padding);
        checkboxLayout.setPadding(0,0,0,0);
        checkboxLayout.setLayoutParams(checkboxParam);

        // apply style
        TextView checkboxText = (TextView) checkboxLayout.findViewById(R.id.checkbox_text);
        checkboxText.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.onboarding_facebook_button));
        checkboxText.setTextColor(GOColorManager.from(getContext()).getColor("onboarding_main_color"));
        // getDimension gives pixels, and setTextSize reads the value as sp, so dividing by density
        // restores the number; 28 px at density 2.0 gives 14.
        checkboxText.setTextSize(getResources().getDimension(R.dimen.text_small) / getResources().getDisplayMetrics().density);
        checkboxText.setTypeface(Typeface.DEFAULT_BOLD);

        // register
        CheckBox checkbox = (CheckBox) checkboxLayout.findViewById(R.id.checkbox_text_check);
        // The box starts checked, and the listener is attached afterwards, so this initial state
        // is not reported to the step.
        checkbox.setChecked(true);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle passes the checkbox and its new state to the step.
                fbOnboardingStep.onCheckChanged((CheckBox) compoundButton, b);
            }
        });

        // change cta margins
        ViewGroup.MarginLayoutParams ctaLayoutParam = (ViewGroup.MarginLayoutParams) getActionButton().getLayoutParams();
        // The cast assumes the action button sits in a parent whose params carry margins; all four
        // are cleared.
        ctaLayoutParam.setMargins(0, 0, 0, 0);

        // add
        getBodyContainerLayout().addView(checkboxLayout);

        return result;
    }

    /**
     * Span for chevron leading margin
     */
    private class ChevronMarginSpan implements LeadingMarginSpan {
        /**
         * Width in pixels reserved before each line.
         */
        private int margin = 0;
        public ChevronMarginSpan(int margin) {
            this.margin = margin;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // The same width is returned for first and later lines, so wrapped lines stay aligned
            // with the first.
            return margin;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
            // Called for every line of the paragraph; comparing the line start with the span start
            // limits drawing to the first line.
            if (((Spanned) text).getSpanStart(this) == start) {
                Paint.Style prevStyle = p.getStyle();
                p.setStyle(Paint.Style.FILL);
                // The marker is drawn at x 0 whatever x and dir are, with its baseline at bottom
                // minus descent; the paint is shared with the text, so its style is restored
                // after.
                c.drawText(String.valueOf('\u3009'), 0, bottom - p.descent(), p);
                p.setStyle(prevStyle);
            }
        }
    }
}
