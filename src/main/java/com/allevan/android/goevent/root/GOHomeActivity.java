/*
 * Defines the contract a home activity implements and a nested State object that runs its startup
 * sequence as a numbered state machine. The host sets State.activity to itself, then calls
 * restoreState, handleIntent and processNextState. State casts activity back to GOHomeActivity to
 * inflate and look up the splash, pub and onboarding views. processNextState advances currentState
 * through states 0 or 2, then 3 for the pub, then 4 to 6 for the teaser and onboarding, and
 * finally 7, recursing until a step has to wait for a view, a timer posted on handler, or the
 * user. Reaching state 7 calls onAllStateProcessed at most once per State, guarded by firstStart.
 */
package com.allevan.android.goevent.root;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.allevan.android.goevent.derivation.OnBoardingConfig;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.GOPubManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.ads.Pub;
import com.allevan.android.goevent.modules.base.onboarding.OnBoardingHelper;
import com.allevan.android.goevent.modules.videoatlaunch.GOTeaserUtils;
import com.ixbetra.R;

public interface GOHomeActivity {

	public static final String EXTRA_INTENT = "com.allevan.android.goevent.extra.INTENT";
	public static final String EXTRA_METRIC_CATEGORY = "com.allevan.android.goevent.extra.CATEGORY";
	public static final String EXTRA_METRIC_ACTION = "com.allevan.android.goevent.extra.ACTION";
	public static final String EXTRA_METRIC_LABEL = "com.allevan.android.goevent.extra.LABEL";
	
	/**
	 * Request code the teaser activity is started with in processNextState, so the host can
	 * recognise its result.
	 */
	public static final int TEASER_REQUEST_CODE = 7767;
	public static final String STATE_KEY_FORGET_EXTRA_INTENT = "com.allevan.android.goevent.state.FORGET_EXTRA_INTENT";
	
	public View inflateSplashscreenView();
	public View getSplashscreenView();
	public View inflatePubView();
	public View getPubView();
	
	public void onAllStateProcessed();
	
	public View inflateOnBoardingView();
	
	public class State {
		
		public static final int STATE_START = 0;
		public static final int STATE_DONE = 7;
		
		/**
		 * Must be set by the host before use and must implement GOHomeActivity, because every view
		 * call casts it; while it is null, handleIntent, processNextState and the dismiss methods
		 * do nothing, and saveState and restoreState also need it set.
		 */
		public android.app.Activity activity = null;
		
		public int currentState = STATE_START;
		/**
		 * Cleared after the first onAllStateProcessed call so later passes through state 7 do not
		 * repeat it.
		 */
		public boolean firstStart = true;

		/**
		 * Moves past the splash to state 2 and runs the following steps before fading the splash
		 * view out.
		 */
		private Runnable splashscreenTask = new Runnable() {
			
			@Override
			public void run() {
				currentState = 2;
				processNextState();
				dismissSplashscreen();
			}
		};
		
		/**
		 * Fires after the pub's display time: with onboarding disabled the pub fades out and the
		 * next step runs after the animation; with onboarding enabled the view is hidden and
		 * processNextState runs at once.
		 */
		private Runnable pubTimeoutTask = new Runnable() {
			
			@Override
			public void run() {
				currentState = 4;
				dismissPub(!OnBoardingConfig.isEnabled());
			}
		};
		
		/**
		 * new Handler() binds to the looper of the thread that constructs State, so State must be
		 * created on a thread with a looper, and the posted tasks run on that thread.
		 */
		public Handler handler = new Handler();
		public GCDetachableResultReceiver receiver = new GCDetachableResultReceiver(handler);
		
		private Pub pub;
		
		public void handleIntent(Intent intent) {
			
			if (activity == null || intent == null)
				return;
			
			// The notification id is removed from the intent after it is processed, so a later
			// call with the same intent does not handle it again.
			String action = intent.getStringExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID");
			
			if (intent.getStringExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID") != null) {
				
				GONotificationManager.from(activity).processNotification(action, true);
				intent.removeExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID");
				// Jumps straight to state 7, so the next processNextState skips splash, pub and
				// onboarding and goes to the completion check.
				forceEndState();
				
			} else if (intent.getParcelableExtra(GOHomeActivity.EXTRA_INTENT) != null && (intent.getFlags()&Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {

				// Reached only when the intent was not relaunched from recent-apps history, so a
				// forwarded intent is not replayed that way; a failure while logging or starting
				// it is swallowed, and the extra is still removed and the sequence ended.
				Intent extraIntent = intent.getParcelableExtra(GOHomeActivity.EXTRA_INTENT);
				
				try {
					// don't forget to execute the extra's intent !
					if (extraIntent.hasExtra(GOHomeActivity.EXTRA_METRIC_CATEGORY))
						GOMetricsManager.from(activity).sendEvent(extraIntent.getStringExtra(GOHomeActivity.EXTRA_METRIC_CATEGORY),
								extraIntent.getStringExtra(GOHomeActivity.EXTRA_METRIC_ACTION),
								extraIntent.getStringExtra(GOHomeActivity.EXTRA_METRIC_LABEL), null);
					activity.startActivity(extraIntent);
				} catch (Exception e) {}
				
				intent.removeExtra(GOHomeActivity.EXTRA_INTENT);
				forceEndState();
			}
		}
		
		public void dismissSplashscreen() {
			
			if (activity == null || ((GOHomeActivity) activity).getSplashscreenView() == null)
				return;
			
			// The view is set GONE first and the fade-out is then started on it, so it leaves the
			// layout while the animation plays.
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
			
			((GOHomeActivity) activity).getSplashscreenView().setVisibility(View.GONE);
			((GOHomeActivity) activity).getSplashscreenView().startAnimation(animation);
		}
		
		public void dismissPub(boolean animAndProcessNextState) {
			
			if (activity == null || ((GOHomeActivity) activity).getPubView() == null)
				return;
			
			((GOHomeActivity) activity).getPubView().setVisibility(View.GONE);
			
			if (animAndProcessNextState) {
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
				
				((GOHomeActivity) activity).getPubView().startAnimation(animation);

				// The next step is delayed by the animation's duration so it starts only once the
				// fade-out has finished.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						processNextState();
					}
				}, animation.getDuration());
			} else {
				processNextState();
			}
		}
		
		public void processNextState() {
			
			if (activity == null)
				return;
			
			// Locale and onboarding flag are read on every call, including each recursive one, so
			// each state sees the current values.
			int locale = GOLocaleManager.from(activity).getLanguage();
			final GOPubManager pubManager = GOPubManager.from(activity);
            
            SharedPreferences prefs = activity.getSharedPreferences("goevent", android.content.Context.MODE_PRIVATE);
            boolean onBoardingFinished = prefs.getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);
			
			switch (currentState) {
			
			case STATE_START:
			case 2:
				
				String pubUrl = "";
				
				if (!TextUtils.isEmpty(pubUrl))
					pub = pubManager.getPub(locale);
				
				// States 0 and 2 both lead to state 3, which the recursive call handles
				// immediately.
				currentState = 3;
				processNextState();
				
				break;
				
			case 1:

				// Returning when the view already exists keeps repeated calls from inflating a
				// second splash.
				if (((GOHomeActivity) activity).getSplashscreenView() != null)
					return;
				
				((GOHomeActivity) activity).inflateSplashscreenView();
				
				break;
				
			case 3:
				
				// An existing pub view means the pub is showing, so the call waits for
				// pubTimeoutTask or a click to move on.
				if (((GOHomeActivity) activity).getPubView() != null)
					return;
				
				if (pub != null) {
					
					View pubLayout = ((GOHomeActivity) activity).inflatePubView();
					
					Bitmap temp = pub.getBitmap(activity, locale);
					
					if (temp != null) {
						
						ImageView img = (ImageView) pubLayout.findViewById(R.id.pub_img);
						
						pubManager.onDisplayPub(pub, locale);
						
						img.setOnClickListener(new ImageView.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// A click cancels the timeout and sets state 4 without calling
								// processNextState, so the sequence resumes only on the next
								// processNextState call.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pubManager.getClickUrl(pub, locale)));
								
								handler.removeCallbacks(pubTimeoutTask);
								currentState = 4;
								activity.startActivity(intent);
							}
						});
						
						img.setImageBitmap(temp);
						
						handler.postDelayed(pubTimeoutTask, pubManager.getDisplayTime());
					}
					
					break;
				} else {
					// With no pub, the state becomes 4 and control falls through into case 4
					// instead of breaking.
					currentState = 4;
				}
				
			case 4:
						
				if (isTeaserNeeded(activity))
				{
					activity.startActivityForResult(GOTeaserUtils.getTeaserIntent(activity, false), GOHomeActivity.TEASER_REQUEST_CODE);
					// The teaser flag is committed synchronously; state 5 then waits for the next
					// processNextState call, which passes through 5 and 6.
					activity.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getTeaserKey(), true).commit();
					currentState = 5;
					break;
				}
				else
				{
					currentState = 6;
				}
				
			case 5:
			
				currentState = 6;
				
			case 6:
				currentState = 7;
				
				// Onboarding is shown only when it is needed, enabled and not finished; the state
				// is already 7, so the next call reaches the completion check. When it is enabled
				// but not needed it is marked finished, and because the recursive call re-reads
				// the preferences, state 7 sees the flag as true.
				if (OnBoardingHelper.isOnBoardingNeeded(activity) && OnBoardingConfig.isEnabled() && !onBoardingFinished)
				{
					((GOHomeActivity) activity).inflateOnBoardingView();
					break;
				}
				else if (OnBoardingConfig.isEnabled() && !OnBoardingHelper.isOnBoardingNeeded(activity))
				{
					activity.getSharedPreferences("goevent", android.content.Context.MODE_PRIVATE).edit()
							.putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).apply();
				}
				
				processNextState();
				
				break;
				
			case STATE_DONE:

				// With onboarding enabled, completion waits for the finished flag, so ending the
				// sequence while onboarding is on screen does not call onAllStateProcessed.
				if (firstStart && (!OnBoardingConfig.isEnabled() || (OnBoardingConfig.isEnabled() && onBoardingFinished))) {
					((GOHomeActivity) activity).onAllStateProcessed();
					firstStart = false;
				}
				
				break;
			}
		}
		
		private boolean isTeaserNeeded(Context context)
		{
			// Returns false for every context, so case 4 moves on to state 6 without starting the
			// teaser.
			return false;
		}
		
		public void forceEndState()
		{
			currentState = STATE_DONE;
		}
		
		public void restoreState(Bundle savedInstanceState)
		{
			// A missing bundle or key restarts at STATE_START; otherwise the saved state resumes,
			// for example 3 if a pub was up.
			currentState = (savedInstanceState != null ? savedInstanceState.getInt(GOUtils.getStartingStateKey(), STATE_START) : STATE_START);
			
			if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_KEY_FORGET_EXTRA_INTENT, false))
				activity.getIntent().removeExtra(EXTRA_INTENT);
		}
		
		public void saveState(Bundle outState)
		{
			outState.putInt(GOUtils.getStartingStateKey(), currentState);
			
			// True once handleIntent has removed EXTRA_INTENT; after recreation the activity's
			// intent carries the extra again, so restoreState strips it and the forwarded intent
			// is not started twice.
			outState.putBoolean(STATE_KEY_FORGET_EXTRA_INTENT, !activity.getIntent().hasExtra(EXTRA_INTENT));
		}
	};
}
