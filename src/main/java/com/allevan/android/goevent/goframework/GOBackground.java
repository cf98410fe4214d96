/*
 * Paints a background with a color looked up by name in GOColorManager, for a fragment's view, a
 * plain view or an activity's window. The name defaults to
 * ColorNames.application_general_background. The fragment and activity forms let a caller replace
 * it through EXTRA_BACKGROUND_CUSTOM_NAME, in the fragment arguments or the launching intent.
 */
package com.allevan.android.goevent.goframework;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class GOBackground {

    public static final String EXTRA_BACKGROUND_CUSTOM_NAME = "com.allevan.android.goevent.activity.BACKGROUND_CUSTOM_NAME";

    public static void setBackground(Fragment fragment) {
        // Before the view exists, or once the fragment is detached, this does nothing, so it must
        // run after onCreateView has produced a view.
        if (fragment.getActivity() == null || fragment.getView() == null) {
            return;
        }

        String backgroundColorName = ColorNames.application_general_background;

        Bundle bundle = fragment.getArguments();
        if (bundle != null && bundle.containsKey(EXTRA_BACKGROUND_CUSTOM_NAME)) {
            backgroundColorName = bundle.getString(EXTRA_BACKGROUND_CUSTOM_NAME);
        }

        View view = fragment.getView();
        view.setBackgroundColor(GOColorManager.from(fragment.getActivity()).getColor(backgroundColorName));
    }

    /**
     * There is no override here; the plain-view form always uses the general background key.
     */
    public static void setBackground(View view, Context context) {
        view.setBackgroundColor(GOColorManager.from(context).getColor(ColorNames.application_general_background));
    }

    /**
     * Draw a background fast at the begins of onCreate Method of the Activity.
     *
     * @param activity The activity to draw the background
     */
    public static void setBackground(Activity activity) {
        String backgroundColorName = ColorNames.application_general_background;
        if (activity.getIntent() != null && activity.getIntent().hasExtra(EXTRA_BACKGROUND_CUSTOM_NAME)) {
            backgroundColorName = activity.getIntent().getStringExtra(EXTRA_BACKGROUND_CUSTOM_NAME);
        }

        // Set the background as soon as possible.
        Drawable backgroundDrawable = new ColorDrawable(GOColorManager.from(activity).getColor(backgroundColorName));
        // A window drawable doesn't depend on the content view, so GOActivityHandler.onCreate can
        // set it before any layout exists.
        activity.getWindow().setBackgroundDrawable(backgroundDrawable);
    }
}
