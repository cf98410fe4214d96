/*
 * Runs the mobile home screen: a sliding left menu and an optional right favorites menu around a
 * content frame that holds one GOFragment, plus a menu bar, What's On and audio popups, and
 * splash, ad and onboarding overlays on the window's decor view. onCreate registers the OTA
 * receiver and restores or creates the retained GOHomeActivity.State. It then sets up the sliding
 * menu and its back handler, builds the menu fragments, the popup helper, the menu bar and the
 * popups, and loads the home feature fragment. onResume feeds the intent to the State and advances
 * it; onAllStateProcessed then opens the menu or activates the content fragment and starts beacon
 * monitoring. showFeatureFragment, pushFragment and replaceFragment swap content and share
 * currentFragmentRef and fragmentChangeInProgress with onBackStackChanged, which activates
 * whatever a back pop reveals.
 */
package com.allevan.android.goevent.root.mobile;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.derivation.OnBoardingConfig;
import com.allevan.android.goevent.gcframework.GCIntent;
import com.allevan.android.goevent.gcframework.GCSliddingFragmentActivity;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCBundleUtils;
import com.allevan.android.goevent.gcframework.util.GCDecorViewHack;
import com.allevan.android.goevent.gcframework.view.animation.SimpleAnimationListener;
import com.allevan.android.goevent.gcframework.widget.GCPopupDisplayHelper;
import com.allevan.android.goevent.goframework.GOBaseActivity;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioUtils;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOBeaconManager;
import com.allevan.android.goevent.goframework.manager.GOColocatorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.base.audio.popup.AudioPlayerPopUpFragment;
import com.allevan.android.goevent.modules.base.audio.popup.AudioPlayerPopup;
import com.allevan.android.goevent.modules.base.onboarding.GOOnBoardingView;
import com.allevan.android.goevent.modules.base.onboarding.OnBoardingListener;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnFragment;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnPopup;
import com.allevan.android.goevent.root.GOHomeActivity;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.ixbetra.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Date;

/**
 * Implements several callback interfaces so the sliding menu, the fragment back stack, the left
 * menu width measurement, the onboarding view and the home state machine all report back to this
 * one activity.
 */
public class GOMainMobileActivity extends GCSliddingFragmentActivity
		implements FragmentManager.OnBackStackChangedListener, GOBaseActivity,OnBoardingListener, GOHomeActivity, LeftMenuFragment.OnLeftMenuWidthComputedListener, MenuBarOwner, SlidingMenu.OnCloseListener {

	/**
	 * Boolean extra read in onNewIntent; when true, the home feature fragment and both menus are
	 * rebuilt, along with any What's On or audio popup that already existed.
	 */
	public static final String EXTRA_LANGUAGE_CHANGED = "com.allevan.android.goevent.LANGUAGE_CHANGED";
	/**
	 * The left menu listener puts this flag into a feature fragment's arguments before
	 * showFeatureFragment, so the opened fragment can tell where it came from.
	 */
	public static final String EXTRA_OPEN_FROM_LEFTMENU = "com.allevan.android.goevent.OPEN_FROM_LEFTMENU";

	private static final String LOG_TAG = GOMainMobileActivity.class
			.getSimpleName();

    // State of this Activity
    private GOHomeActivity.State homeState;

    // Splashscreen view
	private View splashscreenView;
	/**
	 * Inflated on demand by inflatePubView and added straight to the window's decor view, above
	 * the sliding menu layout.
	 */
	private View pubView;
	/**
	 * Added to the decor view by inflateOnBoardingView and removed again in onBoardingIsFinished.
	 */
	private GOOnBoardingView onBoardingView;

	// Menu Bar
	private ImageView leftMenuButton;
	/**
	 * Rebuilt by setupMenuBar; resetMenuBar puts whatsOnButton and audioPlayerButton back into its
	 * custom slots after other code has swapped them.
	 */
	private MenuBar menuBar;
	private ImageView whatsOnButton;
	private ImageView audioPlayerButton;
	/**
	 * Only created when hasRightMenu is true; onFavoriteToggledOn checks the same flag before it
	 * uses this view.
	 */
	private ImageView favoriteStarView;

	// Popup helper
	private GCPopupDisplayHelper popupHelper;

	// Right Menu additional info
	private RightMenuFragment rightMenuFragment;

	// Left menu fragment
	private LeftMenuFragment leftMenuFragment;

	// What's On Menu fragment
	private WhatsOnFragment whatsOnFragment;

	/**
	 * Replaced on every setupAudioPlayerPopup call; onNewIntent treats a non-null value as proof
	 * that the audio popup was set up and must be rebuilt.
	 */
	private AudioPlayerPopUpFragment audioPlayerFragment;

	/**
	 * Hamburger and back-arrow icons; updateLeftButtonState picks between them by back stack
	 * depth, and refreshMenuBarIcons recreates both after an OTA.
	 */
	private AutoColorDrawable leftMenuIcon;
	private AutoColorDrawable leftArrowIcon;

	// Audio player button drawables
	private Drawable audioPlayingIcon;
	/**
	 * updatePlayerButtonState picks between this and audioPlayingIcon from the playback status.
	 */
	private Drawable audioIdleIcon;

	/**
	 * Obtained in onCreate through getGoeventService; onStart reads the player status from it.
	 */
	private GOAudioManager audioManager;

	// OTA
	private BroadcastReceiver otaReceiver;

    // Current Fragment
    private WeakReference<GOFragment> currentFragmentRef;

	/**
	 * The theme is applied before super.onCreate so the window is created with it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Default theme
		setTheme(R.style.GoeventTheme);

        // First
        super.onCreate(savedInstanceState);

        // Setup OTA receiver
		otaReceiver = new BroadcastReceiver() {
			// Only schedule and image OTA types rebuild the menus, icons, stacked fragments and
			// What's On button; any other type, including a missing extra that defaults to -1, is
			// ignored.
			@Override
			public void onReceive(Context context, Intent intent) {
				// Get type
				final int type = intent.getIntExtra(
						"com.allevan.android.goevent.gcframework.extra.OTA_TYPE",
						-1);
				switch (type) {
					case GCIntent.OTA_TYPE_SCHEDULE:
					case GCIntent.OTA_TYPE_IMAGES:
						setupMenuFragments();
						refreshMenuBarIcons();
						refreshFragmentsAfterOta();
						updateWhatsOnButton();
						break;
				}
			}
		};

		// Register OTA receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(otaReceiver, new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));

		GOMetricsManager.from(this).setDefaultUncaughtExceptionHandlerToCurrentThread();

        // Load the previous state
		homeState = (GOHomeActivity.State) getLastCustomNonConfigurationInstance();
		if (homeState == null) {
			homeState = new GOHomeActivity.State();
		}
		// The retained State had its activity cleared before handover, so it is pointed at this
		// new instance before it restores from the bundle.
		homeState.activity = this;
		homeState.restoreState(savedInstanceState);
		// firstStart is true unless the restored state is 7, the same value onResume checks before
		// it starts beacons.
		homeState.firstStart = homeState.currentState != 7;

		// Disable the right menu if the left menu background reaches the full width threshold or if favorites
		// are disabled
		Drawable background = GOImageManager.from(this).getDesignDrawable("leftmenu_background");
		// hasRightMenu starts from its field initializer and can only be turned off here, before
		// setContentView, because it also decides the sliding mode, the secondary menu, the right
		// menu fragment and the menu bar's right-menu button.
		if(background!=null && (background.getIntrinsicWidth() >= getResources().getDimensionPixelSize(R.dimen.left_menu_full_width_threshold)) || Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Disabled) {
			hasRightMenu = false;
		}

		setContentView(R.layout.go_content_frame);
		// Supplies the R.id.menu_frame container that setupMenuFragments fills with the left menu
		// fragment.
		setBehindContentView(R.layout.menu_frame);

		getSlidingMenu().setMode(
				hasRightMenu ? SlidingMenu.LEFT_RIGHT
						: SlidingMenu.LEFT);

		// Left Shadow setup
		BitmapDrawable leftShadow = (BitmapDrawable) GOImageManager.from(this).getDesignDrawable("leftmenu_shadow");
        // Tiles the shadow bitmap horizontally so it fills the shadow width instead of being drawn
        // only once.
        leftShadow.setTileModeX(Shader.TileMode.REPEAT);
		getSlidingMenu().setShadowWidth(leftShadow.getIntrinsicWidth());
		getSlidingMenu().setShadowDrawable(leftShadow);

        // Right Shadow setup
		BitmapDrawable rightShadow = (BitmapDrawable) GOImageManager.from(this).getDesignDrawable("rightmenu_shadow");
		rightShadow.setTileModeX(Shader.TileMode.REPEAT);
		getSlidingMenu().setSecondaryShadowDrawable(rightShadow);

        // Sliding Menu Settings
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// onClose reactivates the content fragment whenever either menu closes; the two open
		// listeners deactivate it, so the content is active only while no menu is open.
		getSlidingMenu().setOnCloseListener(this);
		getSlidingMenu().setOnOpenListener(leftMenuOpenListener);
		getSlidingMenu().setFadeEnabled(false);
		// Returning true consumes the back press and returning false falls back to the default
		// back behavior. The branches run in priority order: a visible popup, the open right menu,
		// the back stack, reopening the left menu at the root, then closing a menu shown over a
		// pushed fragment. onLeftMenuWidthComputed can replace this handler with a simpler one.
		getSlidingHelper().setBackButtonHandler(
				new SlidingActivityHelper.BackButtonHandler() {
                    @Override
                    public boolean onBackButtonPressed(SlidingMenu slidingMenu) {
                        // 1 - If a popup is visible, hide that !
                        if (!popupHelper.hideVisiblePopup()) {
                            // 2 - If the right menu is open, close it
                            if (slidingMenu.isSecondaryMenuShowing()) {
                                slidingMenu.showContent();
                                return true;
                            }
                            // 3 - If we have 1+ fragments in the back stack, we pop that
                            else if (!slidingMenu.isMenuShowing()
                                    && getFragmentManager().getBackStackEntryCount() != 0) {
                                // Cleared so onBackStackChanged, which fires after the pop, points
                                // currentFragmentRef at the revealed fragment and activates it.
                                fragmentChangeInProgress = false;
                                getFragmentManager().popBackStack();
                                return true;
                            }
                            // 4 - If we are on the home screen, we can show the menu (if not done already)
                            else if (!slidingMenu.isMenuShowing()
                                    && getFragmentManager().getBackStackEntryCount() == 0 && leftMenuOpened) {
                                slidingMenu.showMenu(true);
                                return true;
                            }
                            // 5 - If the menu is shown over a pushed fragment, go back to the content
                            else if (slidingMenu.isMenuShowing()
                                    && getFragmentManager().getBackStackEntryCount() != 0) {
                                slidingMenu.showContent();
                                return true;
                            }
                            else
                            {
                                // Passes the press on to the default back behavior.
                                return false;
                            }
                        }

                        // A popup was hidden, so the press is consumed and the menus and fragments
                        // stay as they are.
                        return true;
                    }
				});

		// Menu fragments
		setupMenuFragments();

		// Right menu decor
		if (hasRightMenu) {
			// The behind offset is the part of the content that stays visible while the right menu
			// is open; for example, a 1080 px display and a 300 px right menu width give an offset
			// of 780 px.
			int width = getDisplayWidth()
					- getResources().getDimensionPixelSize(
							R.dimen.right_menu_width);
			getSlidingMenu().setRightBehindOffset(width);
			getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
			getSlidingMenu().setSecondaryOnOpenListner(rightMenuOpenListener);
		}

		// Must be created before createWhatsOnFragment and setupAudioPlayerPopup below, which
		// register their popups with it; the back handler and the button listeners also use it.
		this.popupHelper = new GCPopupDisplayHelper(
				(ViewGroup) findViewById(R.id.popup_frame));

		// Setup Menu bar
		setupMenuBar();

		// Setup What's On if its period is active
		if (isWhatsOnPeriodActive()){
			// Outside the active period no fragment is made here; updateWhatsOnButton creates it
			// later, when the period becomes active.
			whatsOnFragment = createWhatsOnFragment();
		}

		// Setup audio player
		setupAudioPlayerPopup();

		audioManager = (GOAudioManager) getGoeventService("audio");

		//Create icon heads
		audioPlayingIcon = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_playing", "menubar_global");
		audioIdleIcon = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_idle", "menubar_global");

		// Setup current button icon state, no load or process first item
		if(savedInstanceState!=null){
			updateLeftButtonState();
		}
		else
        {
        	// Load the current home feature
            String firstHomeFeature = GOMobileHomeScreenManager.from(this).getCurrentHomeFeature(new Date());
			
			try {
			    FeatureHelper.FragmentIntent intent = FeatureHelper.getFragmentIntentForFeature(getApplicationContext(), firstHomeFeature);

				// A feature the helper cannot map is tried as a url/ prefix; split with a limit of
				// 2 keeps later slashes in the remainder, so url/host/a/b yields host/a/b.
				if (intent==null)
				{
					String[] urlParts = firstHomeFeature.split("/", 2);
					if("url".equalsIgnoreCase(urlParts[0])){
					     final String url = urlParts[1];
					     intent = GOIntentHelper.getUrlFragmentIntent(getApplicationContext(), url, true);
					}
				}

				if(intent != null)
				{
					// The fragment is built by reflection through its public no-argument
					// constructor; any failure here is caught below and only logged, and nothing
					// is committed to the content frame.
					Constructor<? extends GOFragment> ctor = intent.getFragmentClass().getConstructor();
					Bundle args = intent.args;
					GOFragment f = ctor.newInstance();
					f.setHasOptionsMenu(true);
					f.setArguments(args);

					FragmentTransaction ft = getFragmentManager().beginTransaction();

					// Save the current fragment
					currentFragmentRef = new WeakReference<GOFragment>(f);
					ft.replace(R.id.content_frame, f);

					// commitAllowingStateLoss lets the transaction run even after state has been
					// saved, and accepts that it may be lost on restore.
					ft.commitAllowingStateLoss();
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error loading first fragment", e);
			} 

        }

		// From here on, onBackStackChanged keeps currentFragmentRef and the left button icon in
		// step with the back stack.
		getFragmentManager().addOnBackStackChangedListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate for process-level recreation; the retained instance
		// covers configuration changes.
		homeState.saveState(outState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
        // The State's receiver is told to clear and its activity link is dropped before the State
        // is handed over, so it does not point at the instance being destroyed; the next onCreate
        // sets activity again.
        super.onRetainCustomNonConfigurationInstance();

        // Clear the receiver
        homeState.receiver.clearReceiver();
        homeState.activity = null;
		
		return homeState;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Register playback service receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED");
		intentFilter.addCategory(this.getPackageName());
		intentFilter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
		// Registered here and unregistered in onStop, so playback updates reach the button only
		// between start and stop; the filter matches only the playback state changed action.
		this.registerReceiver(playbackReceiver, intentFilter);
		// Update player button state, done in onStart so all other views are
		// created first (to avoid crashes).
		if (hasAudioItems())
			updatePlayerButtonState(audioManager.getPlayerStatus());
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Process the new intent
        homeState.handleIntent(getIntent());
        // handleIntent runs first so the state machine sees the latest intent, which onNewIntent
        // stores with setIntent.
        homeState.processNextState();

		// Re-checked on every resume so the button follows the current schedule period after the
		// activity comes back.
		updateWhatsOnButton();
		invalidateOptionsMenu();

        // load shared Preferences
        final SharedPreferences sharedPrefs = this.getSharedPreferences("goevent", MODE_PRIVATE);
        final Boolean onBoardingFinish = sharedPrefs.getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);

        // Once all states are processed, start the beacons
        if(homeState.currentState == 7 && (!OnBoardingConfig.isEnabled() || onBoardingFinish)) {
            // Monitoring must be started...
            GOBeaconManager.from(this).checkPermissionToStartMonitoring(this); // If this make a bluetooth activity result, this will trigger a startMonitoring if the activity result is OK
            // Beacons start here only after every state has been processed and onboarding is
            // disabled or finished; onAllStateProcessed also starts them, without the onboarding
            // check.
            GOColocatorManager.from(getApplication()).startStopIfNeeded(this);
        }
	}

    /**
     * Work is posted to mainHandler so it runs after this callback returns. Either the left menu
     * is opened and its fragment activated, or the current content fragment is marked active,
     * never both.
     */
    @Override
    public void onAllStateProcessed() {
        // If the option is set in the config, open the left menu
        if (GOConfigManager.from(this).getBoolean("left_menu_open")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getSlidingMenu().showMenu();
                    leftMenuFragment.activateFragmentIfInactive();
                }
            });
        }
        else
        {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Activate the current fragment
                    if(currentFragmentRef != null)
                    {
                        // The weak reference may already be cleared, and then nothing is
                        // activated.
                        GOFragment f = currentFragmentRef.get();
                        if (f != null)
                            f.onFragmentActive();
                    }
                }
            });
        }

        // Monitoring must be started...
        GOBeaconManager.from(this).checkPermissionToStartMonitoring(this); // If this make a bluetooth activity result, this will trigger a startMonitoring if the activity result is OK
        GOColocatorManager.from(getApplication()).startStopIfNeeded(this);
    }

    @Override
	protected void onStop() {
		super.onStop();
		// Unregister playback service receiver
		unregisterReceiver(playbackReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forward activity result to right menu
		if (rightMenuFragment != null) {
			// The right menu gets every result whatever its request code, independently of the
			// routing below.
			rightMenuFragment.onActivityResult(requestCode, resultCode, data);
		}

		// Forward to top fragment
		if (requestCode == GOHomeActivity.TEASER_REQUEST_CODE) {
			homeState.processNextState();
		} else {
			Fragment fragment = getCurrentFragment();
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.e("GOMobileMainActivity",
						"Could not deliver activity result to top fragment");
			}
		}

		// Beacon monitoring starts only when Bluetooth enabling returned RESULT_OK.
		if (requestCode == GOBeaconManager.REQUEST_CODE_ENABLE_BLUETOOTH && resultCode == RESULT_OK) {
			GOBeaconManager.from(this).startMonitoring();
		}

		if (requestCode == GOBeaconManager.REQUEST_CODE_ENABLE_BLUETOOTH && resultCode != RESULT_OK) {
			Log.w(LOG_TAG, "Bluetooth not accessible; Not Monitoring");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stored before anything else so the onResume that follows passes this intent, not the
		// launch intent, to homeState.handleIntent.
		setIntent(intent);

		super.onNewIntent(intent);

		// Handle language changes
		if (intent.getBooleanExtra(EXTRA_LANGUAGE_CHANGED, false)) {
			// Reinit first screen
			String firstHomeFeature = GOMobileHomeScreenManager.from(this).getCurrentHomeFeature(new Date());
			// showFeatureFragment also pops the whole back stack, so after a language change the
			// home fragment is the root again.
			showFeatureFragment(FeatureHelper.getFragmentIntentForFeature(getApplicationContext(), firstHomeFeature));

			// Reinit menus
			setupMenuFragments();

			// Only popups that already existed are rebuilt, so a language change never creates a
			// What's On or audio popup that was not set up before.
			if(whatsOnFragment!=null){
				whatsOnFragment = createWhatsOnFragment();
			}

			if(audioPlayerFragment!=null){
				setupAudioPlayerPopup();
			}

			invalidateOptionsMenu();
		}
	}

	@Override
	public void onDestroy() {
		// Safe to clear even when the State was retained, since the next instance's onCreate
		// points it at itself again.
		super.onDestroy();

		// Clear the home state's activity
		homeState.activity = null;

		// Pairs with the OTA receiver registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(otaReceiver);
	}

	@Override
	public boolean onFastBackgroundDrawingRequested() {
		return false;
	}

	//region Splashscreen

	@Override
	public View getSplashscreenView() {
		return splashscreenView;
	}

	@Override
	public View inflateSplashscreenView() {
		// Inflated with the decor view for layout params but not attached, then added by hand; top
		// padding equal to the status bar height keeps the content below the status bar.
		splashscreenView = getLayoutInflater().inflate(R.layout.go_splashscreen,
                getDecorViewGroup(), false);
		splashscreenView.setPadding(0, GCDecorViewHack.getStatusBarHeight(this), 0, 0);
		getDecorViewGroup().addView(splashscreenView);
		return splashscreenView;
	}

	@Override
	public View getPubView() {
		return pubView;
	}

	@Override
	public View inflatePubView () {
		// Same inflate, pad and add pattern as the splash screen, using the ad layout.
		pubView = getLayoutInflater().inflate(R.layout.pub,
				getDecorViewGroup(), false);
		pubView.setPadding(0, GCDecorViewHack.getStatusBarHeight(this), 0, 0);
		getDecorViewGroup().addView(pubView);
		return pubView;
	}

	//endregion

	//region On Boarding

	@Override
	public View inflateOnBoardingView () {
		// Uses the support fragment manager, while the content frame and left menu use the
		// platform one.
		onBoardingView = new GOOnBoardingView(this, getSupportFragmentManager(), this);
		onBoardingView.setPadding(0, GCDecorViewHack.getStatusBarHeight(this), 0, 0);
		getDecorViewGroup().addView(onBoardingView);
		return onBoardingView;
	}

	@Override
	public void onBoardingIsFinished() {
		// Stores completion under the key onResume reads before starting beacons, removes the
		// overlay, then advances the state machine.
		final SharedPreferences sharedPrefs = this.getSharedPreferences("goevent", MODE_PRIVATE);
		sharedPrefs.edit().putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).apply();
		getDecorViewGroup().removeView(onBoardingView);

		homeState.processNextState();
	}

	//endregion

	private ViewGroup getDecorViewGroup() {
		return (ViewGroup) getWindow().getDecorView();
	}

	private GOFragment getCurrentFragment() {
		// The cast assumes the content frame only ever holds GOFragment instances; returns null
		// when the frame is empty.
		return (GOFragment) getFragmentManager().findFragmentById(
				R.id.content_frame);
	}

	/**
	 * Each call creates new menu fragments and replaces the old ones, which is how OTA and
	 * language changes refresh the menus. The left menu goes through the platform fragment manager
	 * and the right menu through the support one.
	 */
	private void setupMenuFragments() {
		// Init left menu fragment
		leftMenuFragment = new LeftMenuFragment();
		// The width callback goes to onLeftMenuWidthComputed, which sets the left behind offset.
		leftMenuFragment.setOnWidthComputedListener(this);
		leftMenuFragment.setOnFeatureClickListener(leftMenuFeatureListener);
		getFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, leftMenuFragment)
				.commitAllowingStateLoss();

		// Init right menu fragment
		if (hasRightMenu) {
			Bundle args = new Bundle();
			args.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_RIGHT_MENU", true);
			android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			rightMenuFragment = new RightMenuFragment();
			// EXTRA_IS_SHOW_MODE is true only for the Show favorite mode; every other non-disabled
			// mode gets false.
			if (Config_Android.Features.Favorite.MODE ==  Constants.FavoriteMode.Show) {
				args.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", true);
			} else {
				args.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", false);
			}
			rightMenuFragment.setArguments(args);
			ft.replace(R.id.menu_frame_two, rightMenuFragment);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Null intents are ignored. It deactivates the old fragment, pops every back stack entry, then
	 * replaces the content without adding to the back stack, so the new fragment becomes the root.
	 */
	private void showFeatureFragment(FeatureHelper.FragmentIntent intent) {
		if (intent != null) {
			try {
				// Set current fragment as deactivated
				GOFragment previousFragment = getCurrentFragment();
				if (previousFragment != null)
					previousFragment.onFragmentInactive();

				// Set before the pops so that the back stack callbacks they cause do not
				// reactivate the fragment being replaced; it stays true until a back press or the
				// left button pop clears it.
				fragmentChangeInProgress = true;

                // Remove back stack if we are pressing this in a back stack
                for(int i = getFragmentManager().getBackStackEntryCount(); i > 0; i--)
                {
                    // One pop is queued per entry, so three stacked fragments give three pops
                    // before the replace below.
                    getFragmentManager().popBackStack();
                }

				// Replace the fragment content
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				Class<? extends GOFragment> clzz = intent.getFragmentClass();
				Constructor<? extends GOFragment> ctor = clzz.getConstructor();
				Bundle args = intent.args;
				GOFragment f = ctor.newInstance();
				f.setHasOptionsMenu(true);
				f.setArguments(args);

				// Save the current fragment
				currentFragmentRef = new WeakReference<GOFragment>(f);

				ft.replace(R.id.content_frame, f, clzz.getSimpleName());

				// A true ARGS_NO_TRANSITION_ANIMATION argument skips the fade; with no arguments
				// the fade is always used.
				boolean noAnimation = false;
				if (args != null) {
					noAnimation = args
							.getBoolean(
									"com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION",
									false);
				}
				if (!noAnimation) {
					ft.setCustomAnimations(R.animator.fade_in_set,
							R.animator.fade_out_set);
				}

				ft.commitAllowingStateLoss();
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error loading feature fragment", e);
			}
		}
	}

	/**
	 * True only when the content frame already holds a fragment of exactly the requested class
	 * whose arguments GCBundleUtils finds equal; the left menu then only toggles instead of
	 * rebuilding.
	 */
	private boolean isFragmentAlreadyShown(FeatureHelper.FragmentIntent intent) {
		Fragment fragment = getCurrentFragment();
		return fragment != null // we already have a fragment
				&& fragment.getClass().equals(intent.clzz) // same type of
															// fragment
				&& GCBundleUtils.areBundlesEqual(intent.args,
						fragment.getArguments()); // same arguments
	}

	/**
	 * The default display's width in pixels; both menu behind offsets are computed from it.
	 */
	private int getDisplayWidth() {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		return size.x;
	}

	/**
	 * Unlike showFeatureFragment, this adds the transaction to the back stack so back returns to
	 * currentFragment, which must not be null. The new fragment has no options menu and is marked
	 * active before the transaction runs.
	 */
	public void pushFragment(GOFragment currentFragment,
			Class<? extends GOFragment> clzz, Bundle args) {
		try {
			Constructor<? extends GOFragment> ctor = clzz.getConstructor();
			GOFragment f = ctor.newInstance();
			f.setHasOptionsMenu(false);
			f.setArguments(args);
			f.onFragmentActive();

			// Replace the fragment content
			FragmentTransaction ft = getFragmentManager().beginTransaction();

			// Stays true after this push, so the onBackStackChanged it causes leaves the
			// already-activated new fragment alone.
			fragmentChangeInProgress = true;

			ft.addToBackStack(null);

			boolean noAnimation = false;
			if (args != null) {
				noAnimation = args
						.getBoolean(
								"com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION",
								false);
			}
			if (!noAnimation) {
				// The four-argument form also sets the pop enter and exit animations, so popping
				// back fades the same way.
				ft.setCustomAnimations(R.animator.fade_in_set,
						R.animator.fade_out_set, R.animator.fade_in_set,
						R.animator.fade_out_set);
			}

			// Saving the fragment state
			currentFragmentRef = new WeakReference<GOFragment>(f);

			ft.replace(R.id.content_frame, f, clzz.getName());

			ft.commitAllowingStateLoss();

			currentFragment.onFragmentInactive();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error pushing fragment", e);
		}
	}

	/**
	 * Swaps the content without touching the back stack, deactivating the old fragment and
	 * activating the new one, with the same fade rule as pushFragment but no pop animations.
	 * Returns the new fragment, or null when construction or the transaction throws.
	 */
	@Override
	public Fragment replaceFragment(Class<? extends GOFragment> clzz,
			Bundle args) {
		try {
			// Set current fragment as deactivated
			GOFragment currentFragment = getCurrentFragment();
			if (currentFragment!=null)
				currentFragment.onFragmentInactive();

			// Replace the fragment content
			GOFragment f = clzz.getConstructor().newInstance();
			f.setHasOptionsMenu(false);
			f.setArguments(args);
			f.onFragmentActive();

			// Replace the fragment content
			FragmentTransaction ft = getFragmentManager().beginTransaction();

			boolean noAnimation = false;
			if (args != null) {
				noAnimation = args
						.getBoolean(
								"com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION",
								false);
			}
			if (!noAnimation) {
				ft.setCustomAnimations(R.animator.fade_in_set,
						R.animator.fade_out_set);
			}

			// Saving the fragment state
			currentFragmentRef = new WeakReference<GOFragment>(f);

			ft.replace(R.id.content_frame, f, clzz.getName());

			ft.commitAllowingStateLoss();

			return f;
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error replacing fragment", e);
			return null;
		}
	}

	/**
	 * Walks the back stack from newest to oldest entry, uses each entry's name as a tag to look up
	 * a fragment, and refreshes any GOFragment it finds; the current fragment is refreshed after
	 * the loop.
	 */
	private void refreshFragmentsAfterOta() {
		int fragmentBackStackCount = getFragmentManager()
				.getBackStackEntryCount();
		// refresh all of the stack
		for (int i = fragmentBackStackCount - 1; i >= 0; i--) {
			String fragmentTag = getFragmentManager().getBackStackEntryAt(i)
					.getName();
			Fragment f = getFragmentManager().findFragmentByTag(fragmentTag);
			if (f instanceof GOFragment) {
				((GOFragment) f).refreshAtferOTA();
			}
		}
		if(currentFragmentRef!=null){
			GOFragment currentFragment = currentFragmentRef.get();
			if (currentFragment!=null)
				currentFragment.refreshAtferOTA();
		}
		
	}

	//region Menu Bar

	@Override
	public MenuBar getMenuBar() {
		return menuBar;
	}

	/**
	 * The center view is only hidden, not removed; a button is reset only when a different one
	 * occupies its slot.
	 */
	@Override
	public void resetMenuBar() {
		// If the center view is still here, we can hide it
		if (menuBar.getCenterView() != null)
			menuBar.getCenterView().setVisibility(View.INVISIBLE);
		// We can setup back the audio / whats on buttons
		if (menuBar.getCustomRightButton() != audioPlayerButton)
			menuBar.setCustomRightButton(audioPlayerButton);
		if (menuBar.getCustomLeftButton() != whatsOnButton)
			menuBar.setCustomLeftButton(whatsOnButton);
	}

	/**
	 * Builds the left menu button and, with a right menu, the right-menu button and the favorite
	 * star, then creates the MenuBar with both. The What's On button goes in the custom left slot
	 * and the audio button in the custom right slot.
	 */
	private void setupMenuBar() {
		leftMenuIcon = new AutoColorDrawableAutoPressed(this,
				"menubar_button_leftmenu", "menubar_global");
		leftArrowIcon = new AutoColorDrawableAutoPressed(this,
				"menubar_button_leftarrow", "menubar_global");

		// Left menu button
		leftMenuButton = new ImageView(this);
		leftMenuButton.setImageDrawable(leftMenuIcon);
		leftMenuButton.setOnClickListener(leftMenuButtonListener);
		leftMenuButton.setContentDescription(GOTextManager.from(this)
				.getString(GOTextManager.StringKey.menuBar_button_leftMenu_accessibility));

		// Right menu button, only when the right menu is enabled
		ImageView customLeftButton = null;
        if (hasRightMenu) {
			customLeftButton = new ImageView(this);
			customLeftButton.setVisibility(View.VISIBLE);
			customLeftButton.setImageDrawable(new AutoColorDrawableAutoPressed(
					this, "menubar_button_rightmenu",
					"menubar_global"));
			customLeftButton.setContentDescription(GOTextManager.from(this)
					.getString(GOTextManager.StringKey.menuBar_button_rightMenu_accessibility));
			customLeftButton.setOnClickListener(rightMenuClickListener);

            // Star view
            if (favoriteStarView == null) {
                favoriteStarView = (ImageView) LayoutInflater.from(this).inflate(R.layout.menubar_favorite_star,
                        getDecorViewGroup(), false);
                favoriteStarView.setImageDrawable(GOImageManager.from(this)
                        .getDesignColoredDrawable("menubar_button_rightmenu_star",
                                "menubar_global", "menubar_global"));
                favoriteStarView.setVisibility(View.GONE);

                // Compensate for translucent status bar
                ((FrameLayout.LayoutParams)favoriteStarView.getLayoutParams()).topMargin += GCDecorViewHack.getStatusBarHeight(this);

                getDecorViewGroup().addView(favoriteStarView);
            }
		}

		menuBar = new MenuBar(this, leftMenuButton, customLeftButton);

		// Whats on button
		if (whatsOnButton == null) {
			ensureWhatsOnButton();
		}

		// Audio button
		audioPlayerButton = new ImageView(this);
		audioPlayerButton.setOnClickListener(audioPlayerClickListener);
		audioPlayerButton.setContentDescription(GOTextManager.from(this)
				.getString(GOTextManager.StringKey.menuBar_button_audioPlayer_accessibility));
		// whatsOnButton is never null here, since ensureWhatsOnButton ran above when it was
		// missing.
		menuBar.setCustomLeftButton(whatsOnButton);
		menuBar.setCustomRightButton(audioPlayerButton);

		// Center view
		menuBar.resetCenterView();
	}

	//endregion

	private View.OnClickListener whatsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is anchored at the button's horizontal center: left 40 and width 80 give x
			// = 40 + 80 / 2 = 80.
			popupHelper.togglePopup(R.id.popup_whatson,
					v.getLeft() + v.getWidth() / 2);
		}
	};

	private View.OnClickListener audioPlayerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The anchor is the parent's right edge minus one and a half button widths: a right
			// edge of 1080 and a 96 px button give 1080 - 96 - 48 = 936.
			View localParent = (View) v.getParent(); // Buttons are added in
													// frameLayout
			popupHelper.togglePopup(R.id.popup_audio_player,
					localParent.getRight() - v.getWidth() - v.getWidth() / 2);
		}
	};

	private View.OnClickListener rightMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getSlidingMenu().showSecondaryMenu();
		}
	};

	// Listens when the main menu is displayed
	private SlidingMenu.OnOpenListener leftMenuOpenListener = new SlidingMenu.OnOpenListener() {
		@Override
		public void onOpen() {
			if (leftMenuFragment != null && getSlidingMenu().getMenu().isShown()) {
                leftMenuFragment.onOpen();
			}

            leftMenuOpened = true;

			// Deactivate the current fragment
			GOFragment currentFragment = getCurrentFragment();
			if(currentFragment!=null)
				currentFragment.onFragmentInactive();
		}
	};

	// Listens when the second menu is displayed
	private SlidingMenu.OnOpenListener rightMenuOpenListener = new SlidingMenu.OnOpenListener() {
		@Override
		public void onOpen() {
			if (rightMenuFragment != null) {
				rightMenuFragment.onOpen();
			}
			// Deactivate the current fragment
			GOFragment currentFragment = getCurrentFragment();
			if(currentFragment!=null)
				currentFragment.onFragmentInactive();
		}
	};

	/**
	 * At the root the button opens the left menu; with fragments stacked it acts as back, popping
	 * one entry and hiding any popup. Clearing fragmentChangeInProgress lets onBackStackChanged
	 * activate the revealed fragment.
	 */
	private View.OnClickListener leftMenuButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getFragmentManager().getBackStackEntryCount() == 0) {
                // Show Menu
				getSlidingMenu().showMenu();
                leftMenuFragment.onFragmentActive();
			} else {
                fragmentChangeInProgress = false;
                getFragmentManager().popBackStack();
                popupHelper.hideVisiblePopup();
			}
		}
	};

	private LeftMenuFragment.OnLeftMenuFeatureSelected leftMenuFeatureListener = new LeftMenuFragment.OnLeftMenuFeatureSelected() {

		// A fragment feature is tried first; otherwise an activity intent is started, for a result
		// when it carries a request code extra, and an unknown feature is only logged. A fragment
		// that is already shown just toggles the menu.
		@Override
		public void onLeftMenuFeatureSelected(String feature) {
			try {
				FeatureHelper.FragmentIntent fragmentIntent = FeatureHelper
						.getFragmentIntentForFeature(getApplicationContext(), feature);
				if (fragmentIntent == null) {
					Intent intent = FeatureHelper.getIntentForFeature(GOMainMobileActivity.this, feature);
					if (intent == null) {
						Log.e(LOG_TAG, "Unknown feature: " + feature);
					}
					else {
						if (intent.hasExtra("com.allevan.android.goevent.extra.REQUEST_CODE")) {
							startActivityForResult(intent,
								intent.getIntExtra("com.allevan.android.goevent.extra.REQUEST_CODE", 0));
						} else {
							startActivity(intent);
						}
					}
				} else if (isFragmentAlreadyShown(fragmentIntent)) {
					getSlidingMenu().toggle();
				} else {
					// Mark the fragment as opened from left menu
					if (fragmentIntent.args == null) {
						fragmentIntent.args = new Bundle();
					}

					// Arguments are created when missing so that the flag can always be added.
					fragmentIntent.args.putBoolean(EXTRA_OPEN_FROM_LEFTMENU, true);

                    // Push feature fragment
					showFeatureFragment(fragmentIntent);

					// Close the menu
					if(getSlidingMenu().isMenuShowing())
					{
						getSlidingMenu().toggle();
					}
					popupHelper.hideVisiblePopup();
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error loading feature fragment", e);
			}
		}
	};

	/**
	 * When no change of ours is in progress, as after a back pop, the fragment now in the content
	 * frame becomes current and is activated; the left button icon is refreshed in every case.
	 */
	@Override
	public void onBackStackChanged() {
        // Reset the current fragment if needed
		if(!fragmentChangeInProgress)
        {
            GOFragment f = getCurrentFragment();
            currentFragmentRef = new WeakReference<GOFragment>(f);
            f.onFragmentActive();
        }

        updateLeftButtonState();
	}

	@Override
	public void onClose() {
		if (rightMenuFragment != null) {
			rightMenuFragment.onClosed();
		}
        if (leftMenuFragment != null) {
            leftMenuFragment.onClosed();
        }

		// Mark as activated the current fragment
		if(currentFragmentRef!=null){
			GOFragment currentFragment = currentFragmentRef.get();
            if (currentFragment!=null)
			    currentFragment.onFragmentActive();
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the result to PermissionHelper after the base class has handled it.
        PermissionHelper.with(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	//region Left Menu

	private void updateLeftButtonState() {
		// With no back stack entries the button shows the menu icon; with one or more it shows the
		// back arrow, with matching accessibility text.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			leftMenuButton.setImageDrawable(leftMenuIcon);
			leftMenuButton.setContentDescription(GOTextManager.from(this)
					.getString(GOTextManager.StringKey.menuBar_button_leftMenu_accessibility));
		} else {
			leftMenuButton.setImageDrawable(leftArrowIcon);
			leftMenuButton.setContentDescription(GOTextManager.from(this)
					.getString(GOTextManager.StringKey.menuBar_button_leftArrow_accessibility));
		}
	}

	/**
	 * Recreates the icons from design images that an OTA may have replaced. The audio icons reach
	 * the button only at the next updatePlayerButtonState call.
	 */
	private void refreshMenuBarIcons() {
		if (whatsOnButton != null){
			whatsOnButton.setImageDrawable(new AutoColorDrawableAutoPressed(
					GOMainMobileActivity.this, "menubar_button_whatson",
					"menubar_global"));
		}
		leftMenuIcon = new AutoColorDrawableAutoPressed(this,
				"menubar_button_leftmenu", "menubar_global");
		leftArrowIcon = new AutoColorDrawableAutoPressed(this,
				"menubar_button_leftarrow", "menubar_global");
		updateLeftButtonState();
		audioPlayingIcon = new AutoColorDrawableAutoPressed(this,
				"menubar_button_audioplayer_playing",
				"menubar_global");
		audioIdleIcon = new AutoColorDrawableAutoPressed(this,
				"menubar_button_audioplayer_idle",
				"menubar_global");
	}

	/**
	 * A menu at least as wide as the threshold is treated as full width: offset 0, a simpler back
	 * handler replaces the one from onCreate, and the menu opens. Otherwise the offset is display
	 * width minus menu width, so 1080 - 800 leaves 280 px of content visible.
	 */
	@Override
	public void onLeftMenuWidthComputed(int width) {
		if (width >= getResources().getDimensionPixelSize(
				R.dimen.left_menu_full_width_threshold)) {
			getSlidingMenu().setLeftBehindOffset(0);
			getSlidingHelper().setBackButtonHandler(
					new SlidingActivityHelper.BackButtonHandler() {
                        @Override
                        public boolean onBackButtonPressed(SlidingMenu slidingMenu) {
                            // If the menu is shown, call the default back behavior
                            if (!slidingMenu.isSecondaryMenuShowing()) {
                                if (slidingMenu.isMenuShowing()) {
                                    return false;
                                } else {
                                    slidingMenu.showMenu();
                                    return true;
                                }
                            }
                            else {
                                slidingMenu.showContent();
                                return true;
                            }
                        }
					});
			// Posted to the menu view's queue, so it runs after the current call instead of during
			// it.
			getSlidingMenu().post(new Runnable() {
				@Override
				public void run() {
					getSlidingMenu().showMenu();
				}
			});
		} else {
			int desiredBehindOffset = getDisplayWidth() - width;
			getSlidingMenu().setLeftBehindOffset(desiredBehindOffset);
		}
	}

	//endregion
	
	//region Audio player popup

	private boolean hasAudioItems() {
		return GOAudioManager.hasItems();
	}

	/**
	 * Also makes the button visible; PLAYING and WAITING show the playing icon and any other
	 * status the idle one. It does nothing before setupMenuBar has created the button.
	 */
	private void updatePlayerButtonState(int playbackStatus) {
		if (audioPlayerButton != null) {
			audioPlayerButton.setVisibility(View.VISIBLE);
			if (playbackStatus == GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING
					|| playbackStatus == GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING) {
				audioPlayerButton.setImageDrawable(audioPlayingIcon);
			} else {
				audioPlayerButton.setImageDrawable(audioIdleIcon);
			}
		}
	}

	/**
	 * Reuses the popup registered under popup_audio_player and refreshes its footer, or creates
	 * and registers one; a new fragment is attached each time and refreshed at once if the popup
	 * is on screen.
	 */
	private void setupAudioPlayerPopup() {
		AudioPlayerPopup popup = (AudioPlayerPopup) popupHelper
				.getPopup(R.id.popup_audio_player);
		if (popup == null) {
			popup = new AudioPlayerPopup(this);
			popupHelper.addPopup(popup, R.id.popup_audio_player);
		} else {
			popup.refreshFooter();
		}

		audioPlayerFragment = new AudioPlayerPopUpFragment();
		audioPlayerFragment.setArguments(Bundle.EMPTY);
		popup.setFragment(audioPlayerFragment, this);

		if (popupHelper.isPopupVisible(R.id.popup_audio_player)) {
			audioPlayerFragment.refreshOnAttach();
		}
	}

	public void hidePlayerPopup() {
		if (popupHelper.isPopupVisible(R.id.popup_audio_player)) {
			popupHelper.hideVisiblePopup();
		}
	}

	/**
	 * The button changes only for the playback changed action, and only when the id matches the
	 * session id derived from the current background audio URL and the status is error, idle,
	 * playing or waiting; with no background arguments nothing happens.
	 */
	private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			int playbackStatus = intent.getIntExtra(
					"com.allevan.android.goevent.gcframework.audio.STATUS",
					-1);
			int id = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.ID", -1);
			Bundle bundle = GOAudioManager.getBackgroundArgs();

			if(bundle!=null){
				// Retrieve Session ID
				String url = bundle.getString("com.allevan.android.goevent.args.AUDIO_URL");
				int currentPlayerID = GOAudioUtils.getSessionID(url);
				// Ignore status received from older players,
				if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(action) && id == currentPlayerID &&
						(playbackStatus == GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR || playbackStatus == GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE || playbackStatus == GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING || playbackStatus == GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING)) {
					updatePlayerButtonState(playbackStatus);
				}
			}
		}
	};

	//endregion
	
	//region Favorites

	public void onFavoriteToggledOn() {
		// Show animation for complex right menu
		if (hasRightMenu && Looper.getMainLooper().getThread() == Thread.currentThread()) {
			// Handle this only if no menu is visible
			if (!getSlidingMenu().isMenuShowing() && !getSlidingMenu().isSecondaryMenuShowing()) {
				// Bring the favorite star to the top so it will be visible above everything.
				favoriteStarView.bringToFront();

				// Reached only on the main thread with a right menu and both menus closed, so
				// calls from other threads do nothing; the star is visible only while the
				// animation runs, and its end listener hides it again.
				favoriteStarView.setVisibility(View.VISIBLE);

				Animation animation = AnimationUtils.loadAnimation(
						GOMainMobileActivity.this, R.anim.menu_favorite_star);
				animation.setAnimationListener(new SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						favoriteStarView.setVisibility(View.GONE);
					}
				});
				favoriteStarView.startAnimation(animation);
				final SharedPreferences sharedPref = this.getSharedPreferences(
						"goevent", MODE_PRIVATE);
				// The first-favorite flow runs once: alerts must be disabled or have a positive
				// lead time, and the flag is written with commit before onFirstFavoriteAdded is
				// called.
				if (((GOAlertManager.from(this).areAlertsEnabled() && GOAlertManager.from(this).getAlertTimeBefore() > 0) || (!GOAlertManager.from(this).areAlertsEnabled())) && !sharedPref.getBoolean(GOUtils.getFirstFavoriteAnimationPerformed(), false)) {
					sharedPref.edit().putBoolean(GOUtils.getFirstFavoriteAnimationPerformed(), true).commit();
					onFirstFavoriteAdded();
				}
			}
		}
	}

	/**
	 * Waits 1564 ms on mainHandler, then opens the right menu on segment 0 and notifies its
	 * fragment; nothing happens if there is no right menu fragment.
	 */
	public void onFirstFavoriteAdded() {
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (rightMenuFragment != null) {
					getSlidingMenu().showSecondaryMenu();
					rightMenuFragment.setActiveFragment(0);

					rightMenuFragment.onFirstComplexFavoriteAdded();
				}
			}

		}, 1564);
	}

	//endregion
	
	//region Whats On menu

	private void ensureWhatsOnButton() {
		// Always creates a new button, so callers check for null first to keep the instance the
		// menu bar already holds.
		whatsOnButton = new ImageView(this);
		whatsOnButton.setImageDrawable(new AutoColorDrawableAutoPressed(this,
				"menubar_button_whatson", "menubar_global"));
		whatsOnButton.setOnClickListener(whatsOnClickListener);
		whatsOnButton.setContentDescription(GOTextManager.from(this)
				.getString(GOTextManager.StringKey.menuBar_button_whatsOn_accessibility));
	}

	/**
	 * Makes the button visible, reuses or registers the What's On popup, and links a new fragment
	 * and the popup to each other.
	 */
	private WhatsOnFragment createWhatsOnFragment() {
		if (whatsOnButton == null){
			ensureWhatsOnButton();
		}
		whatsOnButton.setVisibility(View.VISIBLE);
		WhatsOnPopup popup = (WhatsOnPopup) popupHelper
				.getPopup(R.id.popup_whatson);
		if (popup == null) {
			popup = new WhatsOnPopup(this);
			popupHelper.addPopup(popup, R.id.popup_whatson);
		} else {
			popup.refreshFooter();
		}

		WhatsOnFragment whatsOnFragment = new WhatsOnFragment();
		whatsOnFragment.setPopup(popup);
		popup.setFragment(whatsOnFragment, this);

		return whatsOnFragment;
	}

	private boolean isWhatsOnPeriodActive() {
		// Active only while the configuration reports the During period for the arguments -1 and
		// 0.
		return GOConfigManager.from(this).getCurrentPeriod(-1, 0) == Constants.GOSchedulePeriod.During;
	}

	/**
	 * When the period becomes active, the fragment is created if needed and the button shown. When
	 * it ends, a visible popup is hidden and the button made INVISIBLE, which keeps its space in
	 * the bar. Otherwise a visible popup is refreshed.
	 */
	private void updateWhatsOnButton() {
		if (isWhatsOnPeriodActive()
				&& (whatsOnButton == null || whatsOnButton.getVisibility() != View.VISIBLE)) {
			// Enable the What's On button
			if (whatsOnFragment == null){
				whatsOnFragment = createWhatsOnFragment();
			}
			whatsOnButton.setVisibility(View.VISIBLE);
		} else if (!isWhatsOnPeriodActive() && whatsOnButton != null
				&& whatsOnButton.getVisibility() == View.VISIBLE) {
			// Disable the What's On button
			if (popupHelper.isPopupVisible(R.id.popup_whatson)) {
				popupHelper.hideVisiblePopup();
			}
			whatsOnButton.setVisibility(View.INVISIBLE);
		} else if (whatsOnFragment != null
				&& popupHelper.isPopupVisible(R.id.popup_whatson)) {
			// If the Whats On popup is currently visible, refresh the view now
			whatsOnFragment.refreshWhatsOn();
		}
	}
	
	//endregion
	
	//region Misc
	
	@Override
	public String getMetricsViewName() {
		// A fixed view name for this activity.
		return "NO_ANALYTICS";
	}

	//endregion

    private boolean fragmentChangeInProgress = false; // When we show another fragment, we set this to true so that onBackStackChanged does not reactivate the current fragment
    /**
     * Set true by the left menu open listener and never cleared in this class; the back handler
     * reads it at the root.
     */
    private boolean leftMenuOpened = false;

    /**
     * Ignored when there is no right menu fragment.
     */
    public void setRightMenuActiveSegment(int segment) {
		if (rightMenuFragment != null) {
			rightMenuFragment.setActiveFragment(segment);
		}
	}

	/**
	 * Field initializers run while the activity is constructed, before onCreate, so this default
	 * is in place when onCreate may turn it off.
	 */
	private boolean hasRightMenu = (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled);

	/**
	 * The no-argument constructor binds the handler to the looper of the thread that constructs
	 * the activity, which is the main thread.
	 */
	private Handler mainHandler = new Handler();

}
