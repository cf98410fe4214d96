/*
 * Base layout for each friends finder onboarding stage. The constructor inflates one shared layout
 * and styles its title, call-to-action button, two subtitles and dismiss link, and the dismiss
 * link calls the parent fragment's dismiss. Subclasses fill in the texts and the CTA action after
 * super returns and implement updateStage. updateStage runs when the view is attached to a window
 * and again whenever the parent fragment resumes.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.ixbetra.R;

/**
 * This abstract class defines the view behaviour of an onboarding stage for friends finder
 */
public abstract class FriendsFinderOnboardingView extends FrameLayout {

    /**
     * Owning fragment: the dismiss link calls it here, and subclasses call its nextStage.
     */
    protected FriendsFinderOnboardingFragment parentFragment;

    protected TextView mTitleTextView;
    /**
     * Created in initViews; subclasses must set its text and click listener, since the base leaves
     * both unset.
     */
    protected Button mCTAButton;
    protected TextView mSubtitleTextView;
    protected TextView mSubtitle2TextView;
    protected TextView mDismissButton;

    public FriendsFinderOnboardingView(Context context, FriendsFinderOnboardingFragment parentFragment) {
        super(context);
        this.parentFragment = parentFragment;
        initViews();
    }

    /**
     * Attaching happens both when the fragment first adds the view and when nextStage swaps it in,
     * so each stage refreshes as soon as it is shown.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateStage();
    }

    /**
     * Runs from the constructor, so every protected view field is already set when a subclass
     * constructor body starts.
     */
    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout root's own layout params; addView then
        // applies FrameLayout's defaults, which match the parent in both directions.
        View inflatedView = layoutInflater.inflate(R.layout.friends_finder_onboarding_layout, null);
        addView(inflatedView);

        // One colour, looked up once, is shared by the title and both subtitles.
        int textColor = GOColorManager.from(getContext()).getColor("list_cell_title");

        mTitleTextView = (TextView) findViewById(R.id.friend_finder_onboarding_title);
        mTitleTextView.setTextColor(textColor);

        mCTAButton = (Button) findViewById(R.id.friend_finder_onboarding_cta_button);
        mCTAButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        //noinspection deprecation
        GCViewUtils.setBackground(mCTAButton, GOColorManager.from(getContext()).getButtonBackgroundRoundedRectDrawable(R.dimen.friends_finder_onboard_cta_button_corner_radius));

        mSubtitleTextView = (TextView) findViewById(R.id.friend_finder_onboarding_subtitle);
        mSubtitleTextView.setTextColor(textColor);

        mSubtitle2TextView = (TextView) findViewById(R.id.friend_finder_onboarding_subtitle2);
        mSubtitle2TextView.setTextColor(textColor);

        mDismissButton = (TextView) findViewById(R.id.friend_finder_dismiss_button);
        mDismissButton.setTextColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text", "list_cell_pressed"));
        mDismissButton.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_onboarding_dismiss));
        mDismissButton.setOnClickListener(dismissClickListener);
    }

    /**
     * This field initializer runs before the constructor body, so the listener exists by the time
     * initViews attaches it.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            parentFragment.dismiss();
        }
    };

    /**
     * Returns one of two design drawables, for a subclass to show whether its CTA step is met.
     */
    protected Drawable getCTAValidityDrawable(boolean valid) {
        if (valid) {
            return GOImageManager.from(getContext()).getDesignDrawable("friends_finder_onboarding_cta_button_valid");
        } else {
            return GOImageManager.from(getContext()).getDesignDrawable("friends_finder_onboarding_cta_button_invalid");
        }
    }

    /**
     * Called from the fragment's onResume, so a stage refreshes without being detached and
     * attached again.
     */
    public void onParentFragmentResume() {
        updateStage();
    }

    /**
     * Update the view to its current stage
     */
    public abstract void updateStage();
}
