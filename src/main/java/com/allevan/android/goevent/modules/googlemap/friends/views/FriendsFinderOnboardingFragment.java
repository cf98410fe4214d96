/*
 * Runs the friends finder onboarding as a sequence of stage views shown one at a time inside a
 * full-size FrameLayout. The first stage comes from the onboarding manager. Each stage view calls
 * nextStage to advance or dismiss to skip, and both paths end in openGoogleMap once onboarding is
 * over. The fragment keeps the shown view in currentView so that resume events reach it. It also
 * forwards activity results to GOFacebook when the host is not the main mobile activity.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;

public class FriendsFinderOnboardingFragment extends GOFragment {
    /**
     * The stage view now inside frameLayout. It stays null when the current stage has no view, and
     * then onResume has nothing to forward.
     */
    private FriendsFinderOnboardingView currentView;
    /**
     * Container made in onCreateView that holds at most one stage view. nextStage replaces its
     * child at index 0.
     */
    private FrameLayout frameLayout;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Stages that createStageView does not handle give null, which leaves the frame empty and
        // currentView unset.
        FriendsFinderOnboardingView view = createStageView(FriendsFinderManager.OnBoardingManager.currentStage(getContext()));
        if (view != null) {
            frameLayout.addView(view);
            currentView = view;
        }

        return frameLayout;
    }

    @Override
    public String getMetricsViewName() {
        return "NO_ANALYTICS";
    }

    public void nextStage() {
        // The stage returned here decides what happens next: a stage with a view replaces the
        // shown one, COMPLETED opens the map, and any other stage without a view leaves the screen
        // as it is.
        FriendsFinderManager.OnBoardingManager.Stage next = FriendsFinderManager.OnBoardingManager.nextOnBoardingStage(getActivity());
        FriendsFinderOnboardingView view = createStageView(next);

        if (view != null) {
            // The old stage view is removed before the new one is added so the frame keeps a
            // single child.
            frameLayout.removeViewAt(0);
            frameLayout.addView(view);
            currentView = view;
        } else if (next == FriendsFinderManager.OnBoardingManager.Stage.COMPLETED) {
            openGoogleMap();
        }
    }

    /**
     * Maps FACEBOOK_LOGIN, LOCATION_ACTIVATION and SHARING_ACTIVATION to their views, and gives
     * each one this fragment so its buttons can call nextStage or dismiss. Every other stage,
     * COMPLETED included, returns null.
     */
    private FriendsFinderOnboardingView createStageView(FriendsFinderManager.OnBoardingManager.Stage stage) {
        FriendsFinderOnboardingView view = null;
        if (stage == FriendsFinderManager.OnBoardingManager.Stage.FACEBOOK_LOGIN) {
           view = new FriendsFinderFacebookOnboardingView(getActivity(), this);
        } else if (stage == FriendsFinderManager.OnBoardingManager.Stage.LOCATION_ACTIVATION) {
           view = new FriendsFinderLocationOnboardingView(getActivity(), this);
        } else if (stage == FriendsFinderManager.OnBoardingManager.Stage.SHARING_ACTIVATION) {
           view = new FriendsFinderSharingActivationOnboardingView(getActivity(), this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the shown stage run its updateStage again each time the fragment resumes.
        if (currentView != null) {
            currentView.onParentFragmentResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to GOFacebook only when there is an activity and it is not a
        // GOMainMobileActivity.
        if (getActivity() != null && !(getActivity() instanceof GOMainMobileActivity)) {
            GOFacebook.from(getActivity()).onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    /**
     * Replaces onboarding with GoogleMapFragment and passes on the same arguments. In
     * GOMainMobileActivity, a left-menu launch swaps the fragment in place; otherwise the back
     * stack is popped first. In GOOneFragmentActivity, a modal presentation swaps in place;
     * otherwise the activity is finished before the map is started. Any other host does nothing.
     */
    private void openGoogleMap() {
        if (getActivity() instanceof GOMainMobileActivity) {
            boolean fromLeftMenu = getArguments().getBoolean("com.allevan.android.goevent.OPEN_FROM_LEFTMENU", false);
            if (fromLeftMenu) {
                ((GOMainMobileActivity)getActivity()).replaceFragment(GoogleMapFragment.class, getArguments());
            } else {
                getFragmentManager().popBackStack();
                startFragment(FriendsFinderOnboardingFragment.this, GoogleMapFragment.class, getArguments());
            }
        } else if (getActivity() instanceof GOOneFragmentActivity) {
            Boolean modal = getArguments().getBoolean("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false);

            if (modal) {
                ((GOOneFragmentActivity)getActivity()).replaceFragment(GoogleMapFragment.class, getArguments());
            } else {
                getActivity().finish();
                startFragment(FriendsFinderOnboardingFragment.this, GoogleMapFragment.class, getArguments());
            }
        }
    }

    /**
     * The onboarding screen is dismissed
     * So we mark it completed to be sure we don't display it all again
     * And we open the Google Map
     */
    public void dismiss() {
        FriendsFinderManager.OnBoardingManager.complete(getContext());
        openGoogleMap();
    }
}
