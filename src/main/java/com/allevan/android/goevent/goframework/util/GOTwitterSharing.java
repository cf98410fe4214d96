/*
 * Shares a plain-text tweet through apps in GOApps.TWITTER_APPS, and opens the store page for the
 * Twitter app when none match. The constructor builds the ACTION_SEND intent and a filtered
 * chooser kept for processOptionPressed. That method logs share metrics, then launches the only
 * matching app directly or shows a chooser dialog when several match. doShareOnTwitter builds a
 * fresh chooser and shows the list inside TwitterDialogFragment. Both paths show a share_error
 * toast if nothing can open the store link.
 */
package com.allevan.android.goevent.goframework.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.share.GOIntentChooser;

public class GOTwitterSharing {

	/**
	 * Built once in the constructor and reused by processOptionPressed; doShareOnTwitter makes its
	 * own.
	 */
	private GOIntentChooser intentChooser;
	private Intent shareIntent;

	public GOTwitterSharing(Context context, String initialTweetText) {
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, initialTweetText);

		intentChooser = new GOIntentChooser(context, shareIntent);
		intentChooser.setFilterPolicy(new GOIntentChooser.RestrictFilterPolicy(GOApps.TWITTER_APPS));
	}

	public void doShareOnTwitter(final Context context, final FragmentManager fragmentManager) {
    	final GOIntentChooser chooser = new GOIntentChooser(context, shareIntent);
    	chooser.setFilterPolicy(new GOIntentChooser.RestrictFilterPolicy(GOApps.TWITTER_APPS));

        final int size = chooser.getChoiceCount();

        // With no matching app, the market URI is tried; ActivityNotFoundException means nothing
        // handles that scheme.
        if (size == 0) {
        	try {
            	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")));
            } catch(ActivityNotFoundException e) {
            	GCToastUtils.showShortToast(context, GOTextManager.from(context).getString(GOTextManager.StringKey.share_error), "DEFAULT_BACKGROUND");
            }
        } else {
        	// Only the intent is handed over; the dialog rebuilds its chooser from it in
        	// onCreateDialog.
        	DialogFragment dialogFragment = TwitterDialogFragment.newInstance(shareIntent);
        	dialogFragment.show(fragmentManager,"ALERT_TWEET_DIALOG");
        }
	}

	public static class TwitterDialogFragment extends DialogFragment {
		/**
		 * Keeping the intent in the arguments Bundle lets the framework recreate the fragment
		 * through its no-arg constructor and still find the intent.
		 */
		public static TwitterDialogFragment newInstance ( Intent intent ){
			TwitterDialogFragment tdf = new TwitterDialogFragment ();
			Bundle bundle = new Bundle ();
			bundle.putParcelable("EXTRA_INTENT", intent);
			tdf.setArguments(bundle);
			return tdf;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Intent intent = getArguments().getParcelable("EXTRA_INTENT");
			final GOIntentChooser chooser = new GOIntentChooser(getActivity(), intent);
			chooser.setFilterPolicy(new GOIntentChooser.RestrictFilterPolicy(GOApps.TWITTER_APPS));
			return chooser.createDialog(getActivity());
		}
	}

	public void processOptionPressed(final Activity activity) {

		final GOMetricsManager metricManager = GOMetricsManager.from(activity);

		// Metrics are sent before the app check, so an attempt is logged even when no Twitter app
		// is installed.
		metricManager.sendSocial("twitter", "tweet", null);

        Bundle t = new Bundle();
    	t.putString("event_service", "twitter");
    	t.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction("tweet"));
    	t.putString("event_identifier", null);
    	metricManager.sendUserEvent("share", t);

    	final int size = intentChooser.getChoiceCount();
    	if (size == 0) {
        	try {
            	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")));
            } catch(ActivityNotFoundException e) {
            	GCToastUtils.showShortToast(activity, GOTextManager.from(activity).getString(GOTextManager.StringKey.share_error), "DEFAULT_BACKGROUND");
            }
        } else if (size == 1) {
        	try {
        		activity.startActivity(intentChooser.getChoiceAt(0).launchStrategy.getTarget(shareIntent));
    		} catch (ActivityNotFoundException e) {
    			GCToastUtils.showShortToast(activity, GOTextManager.from(activity).getString(GOTextManager.StringKey.share_error), "DEFAULT_BACKGROUND");
    		}
        } else if (size > 1) {
        	intentChooser.createDialog(activity).show();
        }

	}
	
}
