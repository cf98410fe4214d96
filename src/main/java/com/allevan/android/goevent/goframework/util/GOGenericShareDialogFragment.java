/*
 * Builds a share chooser dialog from fragment arguments. The action, MIME type and extras become
 * an Intent, which GOIntentChooser resolves together with the metric action and target it is
 * given. When an FB title argument is present, a dedicated entry built by FacebookShareFragment
 * from the five FB arguments is added. In that case a filter policy built from GOApps.FACEBOOK is
 * also set on the chooser.
 */
package com.allevan.android.goevent.goframework.util;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.facebook.FacebookShareFragment;
import com.allevan.android.goevent.goframework.share.GOActivityResolveInfo;
import com.allevan.android.goevent.goframework.share.GOIntentChooser;

public class GOGenericShareDialogFragment extends DialogFragment {

	public static final String ALERT_DIALOG_SHARE = "ALERT_DIALOG_SHARE";

	public static final String ARGS_ACTION = "com.allevan.android.goevent.goframework.util.dialog.ACTION";
	public static final String ARGS_TYPE = "com.allevan.android.goevent.goframework.util.dialog.TYPE";
	public static final String ARGS_EXTRA = "com.allevan.android.goevent.goframework.util.dialog.EXTRA";
	public static final String ARGS_METRIC_ACTION = "com.allevan.android.goevent.goframework.util.dialog.METRIC_ACTION";
	public static final String ARGS_METRIC_TARGET = "com.allevan.android.goevent.goframework.util.dialog.METRIC_TARGET";

	public static final String ARGS_FB_TITLE = "com.allevan.android.goevent.goframework.util.dialog.FB_TITLE";
	public static final String ARGS_FB_SUBTITLE = "com.allevan.android.goevent.goframework.util.dialog.FB_SUBTITLE";
	public static final String ARGS_FB_DESCRIPTION = "com.allevan.android.goevent.goframework.util.dialog.FB_DESCRIPTION";
	public static final String ARGS_FB_ATTACHED_URL = "com.allevan.android.goevent.goframework.util.dialog.FB_ATTACHED_URL";
	public static final String ARGS_FB_IMAGE_URL = "com.allevan.android.goevent.goframework.util.dialog.FB_IMAGE_URL";

	public GOGenericShareDialogFragment() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// ARGS_ACTION is the only required key; every other argument is optional.
		if (getArguments() == null || !getArguments().containsKey(ARGS_ACTION)) {
			throw new IllegalArgumentException("MISSING ARGUMENT IN YOUR DIALOG!!!!");
		}

		String action = getArguments().getString(ARGS_ACTION);
		String type = getArguments().getString(ARGS_TYPE);
		Bundle extras = getArguments().getBundle(ARGS_EXTRA);

		String metricAction = getArguments().getString(ARGS_METRIC_ACTION);
		String metricTarget = getArguments().getString(ARGS_METRIC_TARGET);

		Intent intent = new Intent(action);

		// An empty or absent type leaves the intent untyped.
		if (!TextUtils.isEmpty(type)) {
			intent.setType(type);
		}

		if (extras != null) {
			intent.putExtras(extras);
		}

		GOIntentChooser chooser = new GOIntentChooser(getActivity(), intent, metricAction, metricTarget);
		// Only the title key's presence is checked; a missing subtitle, description or URL is
		// passed on as null.
		if (getArguments().containsKey(ARGS_FB_TITLE)) {
			chooser.addIncluded(GOActivityResolveInfo.forFacebook(getActivity(), FacebookShareFragment.createFacebookSharingIntent(getActivity(),
					getArguments().getString(ARGS_FB_TITLE),
					getArguments().getString(ARGS_FB_SUBTITLE),
					getArguments().getString(ARGS_FB_DESCRIPTION),
					getArguments().getString(ARGS_FB_ATTACHED_URL),
					getArguments().getString(ARGS_FB_IMAGE_URL)
			)));
			// Set after the dedicated entry is added, using the same package name constant.
			chooser.setFilterPolicy(new GOIntentChooser.ExcludeFilterPolicy(GOApps.FACEBOOK));
		}

		// The dialog is rebuilt from the arguments each time the fragment recreates it, for
		// example after a rotation.
		Dialog dialog = chooser.createDialog(getActivity());

		return dialog;
	}
}
