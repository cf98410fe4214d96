/*
 * Runs the location permission step, choosing between first-request texts and explanation texts,
 * and advancing once the request is answered. A flag stored in the "goevent" shared preferences
 * under GOUtils.getLocationNeverAskAgain() records a past permanent refusal. The constructor reads
 * it into neverAskAgain and, together with the helper's explanation check, into rationaleNeeded,
 * which picks the texts. On refusal the step either advances, storing the flag when the helper no
 * longer asks for explanations, or, if the flag was already set, opens the app's system settings
 * and advances when onFragmentStart sees the user return.
 */
package com.allevan.android.goevent.modules.base.onboarding.steps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.base.onboarding.OnBoardingStepDisplayer;
import com.allevan.android.goevent.modules.base.onboarding.fragments.OnBoardingStepFragment;

/**
 * Associated step for the location permission
 */
public class LocationOnBoardingStep extends OnBoardingStep {
    /**
     * Set when the settings screen is opened, so the next onFragmentStart advances.
     */
    private Boolean returnedFromSettings = false;

    /**
     * Both are fixed at construction, so a flag stored during this step only affects later
     * instances.
     */
    private Boolean rationaleNeeded;
    private Boolean neverAskAgain;

    public LocationOnBoardingStep(Context context, OnBoardingStepDisplayer displayer) {
        super(context, displayer);
        // True when a permanent refusal was stored or the helper wants more explanation; context
        // must be an Activity for the cast.
        this.rationaleNeeded = context.getSharedPreferences("goevent", Context.MODE_PRIVATE).getBoolean(GOUtils.getLocationNeverAskAgain(), false) || PermissionHelper.with((Activity) context).shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION);
        this.neverAskAgain = context.getSharedPreferences("goevent", Context.MODE_PRIVATE).getBoolean(GOUtils.getLocationNeverAskAgain(), false);
    }

    @Override
    public String getSkipButtonText() {
        return GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_location_skip);
    }

    @Override
    public String getActionButtonText() {
        // false gives the default label and true the "off" label, matching the texts chosen in
        // bindFragmentContent.
        return !this.rationaleNeeded ? GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_location_button_default) : GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_location_button_off);
    }

    @Override
    public String getActionButtonImage() {
        return "onboarding_location_icon";
    }

    @Override
    public Boolean hasPermission() {
        // Granted fine location counts as done.
        return PermissionHelper.with((Activity) context).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void bindFragmentContent(@NonNull OnBoardingStepFragment fragment) {
        if (!this.rationaleNeeded) {
            fragment.getTitleTextView().setText(GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_location_title));
            fragment.getBodyTextView().setText(GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_location_body_message));
        } else {
            fragment.getTitleTextView().setText(GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_location_title_off));
            fragment.getBodyTextView().setText(GOTextManager.from(context).getString(GOTextManager.StringKey.onboarding_location_body_message_off));
        }
    }


    @Override
    public void onActionButtonClicked() {
        super.onActionButtonClicked();

        // Each outcome of the request is handled in this listener; a grant goes straight to the
        // next step.
        PermissionHelper.with((Activity) context).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionHelper.RequestPermissionListener() {
            @Override
            public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
                proceedToNextStep();
            }

            @Override
            public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
                // Without the stored flag, a refusal still advances, and the flag is stored when
                // the helper no longer wants explanations after this refusal.
                if (!neverAskAgain) {
                    if (!PermissionHelper.with((Activity) context).shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getLocationNeverAskAgain(), true).apply();
                    }
                    proceedToNextStep();
                } else {
                    // With the flag already set, the user is sent to this app's details screen in
                    // system settings instead of advancing now.
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(i);
                    // Set after starting the settings activity; onFragmentStart advances when this
                    // page starts again.
                    returnedFromSettings = true;
                }
            }

            @Override
            public void moreExplanationsNeeded(String permission, final int requestCode) {
                // When the helper asks for explanations, the permission is checked again with a
                // listener that advances once its request completes.
                PermissionHelper.SimpleRequestPermissionListener listener = new PermissionHelper.SimpleRequestPermissionListener() {
                    @Override
                    public void onRequestPermissions() {
                        proceedToNextStep();
                    }
                };
                PermissionHelper.with((Activity) context).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, listener, false, true);
            }
        });

    }

    @Override
    public void onFragmentStart() {
        super.onFragmentStart();

        // Advances on the first start after the settings screen; clearing the flag stops later
        // starts from advancing again.
        if (returnedFromSettings) {
            proceedToNextStep();
            returnedFromSettings = false;
        }
    }
}
