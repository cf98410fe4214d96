/*
 * Builds a side menu with three parts: a user zone that shows either a Facebook login button or
 * the signed-in user's picture, name and favorites count; an optional sponsor image and cashless
 * shortcut beside a settings button; and a two-page ViewPager switched by a segmented tab bar.
 * onCreate registers two local broadcast receivers. One rewrites the favorites count text and the
 * other asks each live page to refresh, and onDestroy unregisters both. onCreateView builds the
 * views and the pager adapter, which records the pages it instantiates so that tab changes and
 * receivers can reach them. Facebook user callbacks switch the zone between its signed-in and
 * signed-out layouts, and onOpen refreshes the account and picks the first tab unless a tab was
 * already chosen.
 */
package com.allevan.android.goevent.root.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.allevan.android.goevent.gcframework.drawable.AlphaDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCSingleClickListener;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.view.AspectRatioImageView;
import com.allevan.android.goevent.gcframework.widget.segmented.GCSegmentedViewItem;
import com.allevan.android.goevent.goframework.GOBackground;
import com.allevan.android.goevent.goframework.GOBaseActivity;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.metrics.GOMetricsComponent;
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.modules.base.settings.SettingsListActivity;
import com.ixbetra.R;

import de.timroes.android.listview.EnhancedListView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RightMenuFragment extends Fragment implements ViewPager.OnPageChangeListener, GOFacebook.FacebookUserListener {

	/**
	 * Argument key read in onCreate: when true the fragment uses loader id 22, otherwise 23. The
	 * favorites page is always given this key set to true.
	 */
	public static final String EXTRA_IS_RIGHT_MENU = "com.allevan.android.goevent.extras.EXTRA_IS_RIGHT_MENU";
	/**
	 * Argument key read by the adapter's getItem: when true the favorites tab uses
	 * GOFavoritesRetroCompatibleFragment instead of GOFavoritesFragment.
	 */
	public static final String EXTRA_IS_SHOW_MODE = "com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE";

	/**
	 * The code of the loader for this fragment.
	 */
	protected int mLoaderId;

	protected Handler mHandler = new Handler();

	/**
	 * Whether or not this fragment is for the right menu.
	 */
	protected boolean mIsRightMenu;

	/**
	 * Is the default tab pending to be shown?
	 */
	private Boolean defaultTabPending = true;

	private View rootView;
	private View facebookLoginLayout;
	private View userInfoTextsLayout;
	private TextView userName;
	private TextView userFavorites;
	/**
	 * Holds the "url" field of the cashless_provider_info config JSON. It is null from onCreate
	 * until onCreateView parses that JSON, and stays null if parsing fails.
	 */
	private String cashlessUrl;
	private ImageView userImage;
	private ImageView userImageOverlay;
	private Activity activity;
	/**
	 * Keyed by tab index (FAVORITES_TAB, NOTIFICATIONS_TAB). getTabBarButton fills it and
	 * updateTabSelection reads it, expecting both keys to be present.
	 */
	private SparseArray<GCSegmentedViewItem> tabBarButtons = new SparseArray<GCSegmentedViewItem>();

	/**
	 * The ViewPager contains the top-level fragments which we can select in the tab bar.
	 */
	private ViewPager pager;

	private RightMenuPagerAdapter pagerAdapter;

	/**
	 * Shared with the pager adapter, which registers each instantiated page as a metrics name
	 * provider; onPageSelected sends view metrics through it.
	 */
	private GOMetricsComponent metricsComponent;

	/**
	 * Created and registered in onCreate, unregistered in onDestroy.
	 */
	private BroadcastReceiver favCountReceiver;

	private BroadcastReceiver otaReceiver;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Cached so the receivers, click listeners and Facebook callbacks can use the host
		// activity.
		activity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		// Missing arguments, an absent key or a false value all take the else branch.
		if (args != null && args.getBoolean(EXTRA_IS_RIGHT_MENU, false)) {
			mIsRightMenu = true;
			mLoaderId = 22;
		} else {
			mIsRightMenu = false;
			mLoaderId = 23;
		}
		cashlessUrl = null;

		favCountReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Defaults to 0 when the extra is absent, which yields the zero-quantity text.
				int numFavs = intent.getIntExtra("com.allevan.android.goevent.extras.BROADCAST_FAV_COUNT_KEY", 0);
				GOTextManager textManager = GOTextManager.from(activity);
				// Retrieve the menu text based on the number of Favorites.
				final String menuText = textManager.getStringQuantity(GOTextManager.StringKey.rightMenu_favoritesCount_message, numFavs, numFavs);
				String finalMenuText = menuText;

				// Show the number of Favorites in bold inside the menu text.
				final String numStr = String.valueOf(numFavs);
				// For example, with numFavs 3 and the text "3 favorites", this gives "<b>3</b>
				// favorites", which Html.fromHtml below renders with the number in bold.
				if (menuText.contains(numStr)) {
					finalMenuText = menuText.replace(numStr, String.format(Locale.US, "<b>%s</b>", numStr));
				}

				userFavorites.setText(Html.fromHtml(finalMenuText));
			}
		};

		LocalBroadcastManager.getInstance(getContext()).registerReceiver(
				favCountReceiver, new IntentFilter("com.allevan.android.goevent.extras.BROADCAST_FAV_COUNT"));

		otaReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Visits both page positions. getFragment returns null for a page that is not
				// instantiated, so that page is skipped. The cast expects each page to be a
				// GORightMenuSubFragment.
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					GORightMenuSubFragment fragment = (GORightMenuSubFragment) pagerAdapter.getFragment(i);
					if (fragment != null) {
						fragment.refreshAfterOTA();
					}
				}
			}
		};

		LocalBroadcastManager.getInstance(getContext()).registerReceiver(otaReceiver, new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the view is returned and attached by the fragment machinery.
		rootView = inflater.inflate(R.layout.right_menu, null);

		String languageStringCode = GOLocaleManager.from(getActivity()).getLanguageStringCode();
		// Right side menu userinfo zone.
		Drawable userinfobg = GOImageManager.from(getActivity()).getDesignDrawable("rightmenu_userinfozone_background");
		View userinfoLayout = rootView.findViewById(R.id.userinfo_layout);
		userinfoLayout.setBackgroundDrawable(userinfobg);
		// The zone height is the background's minimum height minus the ios7_negative_margin
		// dimension. For example, a 200px drawable and a 20px margin give 180px.
		userinfoLayout.getLayoutParams().height = userinfobg.getMinimumHeight() - getResources()
				.getDimensionPixelSize(R.dimen.ios7_negative_margin);
		// The sponsor image name ends with the current language code, so each language can have
		// its own drawable.
		String sponsorBackgroundName = String.format(Locale.US, "rightmenu_sponsor_button_%s", languageStringCode);
		final AutoColorDrawable sponsorBackground = GOImageManager.from(
				getContext()).getDesignAutocoloredDrawable(sponsorBackgroundName);
		// When no drawable exists for the current language, the sponsor view is left as the layout
		// defines it.
		if (sponsorBackground != null) {
			AspectRatioImageView sponsor = (AspectRatioImageView) rootView.findViewById(R.id.sponsor);
			sponsor.setImageDrawable(sponsorBackground);
			sponsor.setContentDescription(GOTextManager.from(activity).getString(GOTextManager.StringKey.rightMenu_button_sponsor_accessibility));
			// An empty sponsor link makes the image non-clickable. Otherwise sponsorClickListener
			// reads the link again when clicked.
			if (TextUtils.isEmpty(GOTextManager.from(activity).getString(GOTextManager.StringKey.rightMenu_button_sponsor_link))) {
				sponsor.setClickable(false);
			} else {
				sponsor.setOnClickListener(sponsorClickListener);
			}
		}

		String cashless = GOConfigManager.from(activity).getString("cashless_provider_info");
		// The cashless row is only shown when the config holds JSON. A malformed string or a
		// missing "url" key throws before setVisibility, so the row stays hidden and cashlessUrl
		// is reset to null.
		if (!TextUtils.isEmpty(cashless)) {
			try {
				JSONObject json = new JSONObject(cashless);
				cashlessUrl = json.getString("url");
				LinearLayout cashlessLayout = (LinearLayout) rootView.findViewById(R.id.cashless);
				cashlessLayout.setVisibility(View.VISIBLE);
				cashlessLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads cashlessUrl at click time. If the helper returns no intent,
						// nothing is started.
						Intent intent = GOIntentHelper.getUrlIntent(getContext(), cashlessUrl);
						if (intent != null) {
							intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
							startActivity(intent);
						}
					}
				});

				TextView badgeText = (TextView) rootView.findViewById(R.id.cashless_text);
				badgeText.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.rightmenu_button_cashless));
				badgeText.setTextColor(GOColorManager.from(getContext()).getColorStateListWithPressedColor("barcontainer_text"));
				ImageView badgeLogo = (ImageView) rootView.findViewById(R.id.cashless_image);
				badgeLogo.setImageDrawable(new AutoColorDrawableAutoPressed(getContext(), "rightmenu_button_cashless", "barcontainer_text"));
			} catch (JSONException e) {
				e.printStackTrace();
				cashlessUrl = null;
			}
		}

		pager = (ViewPager)rootView.findViewById(R.id.pager);
		pager.addOnPageChangeListener(this);
        metricsComponent = new GOMetricsComponent(getContext());
		// The child fragment manager ties the page fragments to this fragment's lifecycle. The
		// metrics component is shared with the adapter.
		pagerAdapter = new RightMenuPagerAdapter(getChildFragmentManager(), metricsComponent);
		pager.setAdapter(pagerAdapter);
		GOBackground.setBackground(pager, getContext());

		LinearLayout tabBarContainer = (LinearLayout) rootView.findViewById(R.id.tabbar);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		// Both buttons share one LayoutParams with width 0 and weight 1, so they split the bar
		// evenly. Their left-to-right order matches the page indexes 0 and 1.
		tabBarContainer.addView(getTabBarButton(RightMenuPagerAdapter.FAVORITES_TAB), buttonLayoutParams);
		tabBarContainer.addView(getTabBarButton(RightMenuPagerAdapter.NOTIFICATIONS_TAB), buttonLayoutParams);

		userImage = (ImageView) rootView.findViewById(R.id.user_image);
		userImageOverlay = (ImageView) rootView.findViewById(R.id.user_image_overlay);
        userImageOverlay.setImageDrawable(GOImageManager.from(activity).getDesignDrawable("rightmenu_userinfozone_userimageborder"));
		userInfoTextsLayout = rootView.findViewById(R.id.userinfo_texts_layout);
		// Get TextViews for user info and set their color.
		userName = (TextView) userInfoTextsLayout.findViewById(R.id.user_name);
		userName.setTextColor(GOColorManager.from(getContext()).getColor("rightMenu_userInfoZone_text"));
		userFavorites = (TextView) userInfoTextsLayout.findViewById(R.id.user_favorites);
		userFavorites.setTextColor(GOColorManager.from(getContext()).getColor("rightMenu_userInfoZone_text"));
        // Setup the Facebook login button.
		facebookLoginLayout = rootView.findViewById(R.id.facebook_login_layout);
        ImageView facebookButton = (ImageView) facebookLoginLayout.findViewById(R.id.facebook_login_button);
        facebookButton.setImageDrawable(GOImageManager.from(getContext()).getDesignAutocoloredDrawable(String.format(Locale.US, "rightmenu_userinfozone_button_facebooklogin_%s", languageStringCode)));
        facebookButton.setContentDescription(GOTextManager.from(activity).getString(GOTextManager.StringKey.rightmenu_favoriteszone_button_facebooklogin_accessibility));
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFacebook();
            }
        });

        ImageView imgSettingsButton = (ImageView) rootView.findViewById(R.id.settings);
        imgSettingsButton.setImageDrawable(new AlphaDrawableAutoPressed(getContext(), "rightmenu_userinfozone_button_settings"));
        imgSettingsButton.setOnClickListener(settingsClickListener);
        imgSettingsButton.setContentDescription(GOTextManager.from(activity).getString(GOTextManager.StringKey.rightmenu_userinfozone_button_settings_accessibility));

        // Registered only after the views the listener callbacks touch have been found. It is
        // paired with the unregister call in onDestroyView.
        GOFacebook.from(activity).registerUserListener(activity, this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistered here because the callbacks update views that belong to this view hierarchy.
        GOFacebook.from(activity).unregisterUserListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with the registrations in onCreate, so the receivers live as long as the
        // fragment, not its view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(favCountReceiver);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(otaReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded to GOFacebook so a login started from this fragment
        // can complete.
        GOFacebook
            .from(activity)
            .onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Ask for Facebook authentication.
     */
    public void loginFacebook() {
        // Show the user info UI and hide the login button.
        userImage.setVisibility(View.VISIBLE);
        userInfoTextsLayout.setVisibility(View.VISIBLE);
        userImageOverlay.setVisibility(View.VISIBLE);
        facebookLoginLayout.setVisibility(View.GONE);

        // Only sessionClosed reacts, with an error toast; the other callbacks do nothing. User
        // details arrive later through onUserConnected.
        GOFacebook facebook = GOFacebook.from(activity);
		facebook.execute(activity,
				new GOFacebook.FacebookSessionTask(facebook) {
					@Override
					public void permissionsEnsured(Context context) {

					}

					@Override
					public void sessionOpened(Context context, Session session) {
					}

					@Override
					public void permissionsDenied(Context context) {
					}

					@Override
					public void sessionClosed(Context context) {
						// Fills the empty_service_error_format text with the localized Facebook
						// label and shows it as a short toast.
						GCToastUtils.showShortToast(context, GOTextManager.from(context).getUSString(GOTextManager.StringKey.empty_service_error_format,
								GOTextManager.from(context).getString(GOTextManager.StringKey.generic_facebook)), "ERROR_DEFAULT");
					}
				});
    }

    /**
     * Show the user authenticated UI.
     */
    @Override
    public void onUserConnected(Context context, Bundle userDetails) {
        userImage.setVisibility(View.VISIBLE);
        userInfoTextsLayout.setVisibility(View.VISIBLE);
        userImageOverlay.setVisibility(View.VISIBLE);
        facebookLoginLayout.setVisibility(View.GONE);

        // Show the user info.
        String userNameText = userDetails.getString("name");
        // The display name comes from the "name" entry of the details bundle.
        userName.setText(userNameText);
        GOFacebook.from(context);
        // The profile picture is loaded straight into userImage by the static helper.
        GOFacebook.loadFacebookUserImage(userImage);
    }

    @Override
    public void onUserDisconnected(Context context) {
        // The UI changes the same way when the user becomes disconnected and when
        // it was never connected.
        onUserNotConnected(context);
    }

    /**
     * Show the user not-authenticated UI.
     */
    @Override
    public void onUserNotConnected(Context context) {
        // The image and texts are cleared as well as hidden, so a later sign-in does not briefly
        // show the previous user's data.
        userImage.setVisibility(View.GONE);
        userImage.setImageDrawable(null);
        userInfoTextsLayout.setVisibility(View.GONE);
        userName.setText(null);
        userFavorites.setText(null);
        userImageOverlay.setVisibility(View.GONE);
        facebookLoginLayout.setVisibility(View.VISIBLE);
    }

    public void onFirstComplexFavoriteAdded() {
        // Switches to the favorites page (index 0) before animating the favorites list. This also
        // clears defaultTabPending.
        setActiveFragment(0);
        final LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
        // Before the view exists or after it is destroyed, only the tab switch happens.
        if (getView() != null) {
            // Searched from this fragment's root, so it finds the list inside the favorites page's
            // view.
            final EnhancedListView favList = (EnhancedListView) getView().findViewById(R.id.fav_list);
            favList.setLayoutAnimation(controller);
            favList.setLayoutAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The listener and the animation are cleared once the fade ends, so later
                    // layout passes do not replay it.
                    favList.setLayoutAnimationListener(null);
                    favList.setLayoutAnimation(null);
                    // The reminder dialog appears only when alerts are enabled and the alert time
                    // is positive, so the -1 branch of getAlertMessage does not apply on this
                    // path.
                    if (GOAlertManager.from(getContext()).areAlertsEnabled()) {
                        if (GOAlertManager.from(getContext()).getAlertTimeBefore() > 0) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setMessage(getAlertMessage())
                                    .setPositiveButton(GOTextManager.from(activity).getString(GOTextManager.StringKey.generic_ok), null);
                            dialog.create().show();
                        }
                    }
                }
            });
        }
    }

    private GCSingleClickListener sponsorClickListener = new GCSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            String url = GOTextManager.from(activity).getString(GOTextManager.StringKey.rightMenu_button_sponsor_link);
            try {
                if (url.startsWith("internal://")) {
                    if (GOInternalUrlHelper.isAvailable(getContext(), url)) {
                        activity.startActivity(GOInternalUrlHelper.getIntent(getContext(), url));
                    }
                } else {
                    activity.startActivity(GOIntentHelper.getUrlIntent(getContext(), url));
                }

                // Sent whenever the start call did not throw, including when an internal link was
                // unavailable and nothing was opened.
                GOMetricsManager.from(v.getContext()).sendEvent("sponsor_right_menu", "clic", null, null);
            } catch (Exception e) {
                Log.e(LeftMenuFragment.class.getSimpleName(), "Error opening sponsor link", e);
            }
        }
    };

    /**
     * Opens the settings list with the present-as-modal extra set.
     */
    private GCSingleClickListener settingsClickListener = new GCSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            Intent intent = new Intent(activity, SettingsListActivity.class);
            intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
            startActivity(intent);
        }
    };

    public Object getGoeventService(String service) {
        // The cast requires the host activity to be a GOBaseActivity.
        return ((GOBaseActivity) activity).getGoeventService(service);
    }

    public void onClosed() {}

    public void onOpen() {
        // The account service is looked up through the host activity. When it exists, it is asked
        // to update, with true passed.
        GOAccountManager mAccountingService = (GOAccountManager) getGoeventService("account");
        if (mAccountingService != null) {
            mAccountingService.update(true);
        }

        // The flag starts true and only setActiveFragment clears it. Tab-bar clicks change pages
        // without clearing it, so each open resets to tab 0 until setActiveFragment has run once.
        if (defaultTabPending ) {
            setActiveFragment(0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // getFragment returns null for a page not yet instantiated. The page is cast to both
        // GORightMenuSubFragment and GOMetricsNameProvider.
        GORightMenuSubFragment fragment = (GORightMenuSubFragment) pagerAdapter.getFragment(position);
        if (fragment != null) {
            metricsComponent.sendViewMetric((GOMetricsNameProvider) fragment);
		    fragment.onPageChanged();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds the text of the reminder popup from the alert settings.
     */
    private String getAlertMessage() {
        GOTextManager textManager = GOTextManager.from(activity);
        String message;

        // -1 selects the no-reminder text.
        if (GOAlertManager.from(activity).getAlertTimeBefore() == -1) {
            message = textManager.getString(GOTextManager.StringKey.favorites_local_push_no_reminder);
        } else {
            // For any other value, the delay is turned into readable text and inserted into the
            // favorites-settings message.
            String delay = GOAlertManager.getStringAlertTimeBefore(activity, GOAlertManager.from(activity).getAlertTimeBefore());
            message = String.format(Locale.US, textManager.getString(GOTextManager.StringKey.rightmenu_popup_favoritesSettings), delay);
        }

        return message;
    }

    /**
     * Selects the given tab in the right menu pager.
     *
     * @param menuItemId The item to activate.
     */
    public void setActiveFragment(int menuItemId) {
        // Cleared even when the pager is not built yet, so a later onOpen does not override an
        // explicit choice.
        defaultTabPending = false;

        if (pager != null && pagerAdapter != null) {
            // false jumps to the page without a smooth-scroll animation. The tab bar is then
            // updated to match.
            pager.setCurrentItem(menuItemId, false);
            updateTabSelection(menuItemId);
        }
    }

    /**
     * tagId serves as the view id, the page index and the tabBarButtons key; the click listener
     * reads v.getId() to pick the page. Favorites starts selected to match the pager's default
     * page 0. Any other tagId gets no text.
     */
    public GCSegmentedViewItem getTabBarButton(int tagId) {
		GCSegmentedViewItem segmentedItem = new GCSegmentedViewItem(getContext());

		if (tagId == RightMenuPagerAdapter.FAVORITES_TAB) {
			String buttonText = GOTextManager.from(getContext()).getString(GOTextManager.StringKey.rightMenu_favorites_segment_title);
			segmentedItem.setText(buttonText);
			segmentedItem.setContentDescription(buttonText);
			segmentedItem.setSelected(true);
		} else if (tagId == RightMenuPagerAdapter.NOTIFICATIONS_TAB) {
			String buttonText = GOTextManager.from(getContext()).getString(GOTextManager.StringKey.notification_inbox_segment_title);
			segmentedItem.setText(buttonText);
			segmentedItem.setContentDescription(buttonText);
			segmentedItem.setSelected(false);

		}
		segmentedItem.setTextColor(GOColorManager.from(getContext()).getColorStateList("barcontainer_text"));
		segmentedItem.setId(tagId);
		segmentedItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(v.getId(), false);
                updateTabSelection(v.getId());

			}
		});
		segmentedItem.setGravity(Gravity.CENTER);
		segmentedItem.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small_alt));
		// Recorded so updateTabSelection can find it; calling again with the same tag replaces the
		// earlier button.
		tabBarButtons.put(tagId, segmentedItem);
		return segmentedItem;
	}

	private void updateTabSelection(int checkedId) {
		// Both buttons are cleared before the chosen one is selected, so exactly one looks
		// selected when checkedId is 0 or 1.
		tabBarButtons.get(RightMenuPagerAdapter.FAVORITES_TAB).setSelected(false);
		tabBarButtons.get(RightMenuPagerAdapter.NOTIFICATIONS_TAB).setSelected(false);
		tabBarButtons.get(checkedId).setSelected(true);
	}

	/**
	 * The pager adapter keeps a reference to the instantiated subfragments, one per tab,
	 * so they can be reached from the tab bar and the broadcast receivers.
	 */
	public class RightMenuPagerAdapter extends FragmentPagerAdapter {

		private GOMetricsComponent metricsComponent;

        /**
         * Maps a position to the live page fragment. instantiateItem adds entries and destroyItem
         * removes them, so getFragment returns null for pages that are not instantiated.
         */
        private SparseArray fragments = new SparseArray(2);

		public static final int FAVORITES_TAB = 0;

		public static final int NOTIFICATIONS_TAB = 1;

		public RightMenuPagerAdapter(FragmentManager fm, GOMetricsComponent metricsComponent) {
			super(fm);

            this.metricsComponent = metricsComponent;
		}

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Recorded here rather than in getItem because instantiateItem also returns fragments
            // the FragmentManager restored without calling getItem.
            fragments.append(position, fragment);
			// Each instantiated page is registered as a metrics name provider, so pages must
			// implement GOMetricsNameProvider.
			metricsComponent.actAsMetricsNameProvider((GOMetricsNameProvider)fragment);
            return fragment;
        }

        @Override
		public Fragment getItem(int position) {
			Fragment frag = null;
			Bundle bundle = new Bundle();
			switch (position) {
			case FAVORITES_TAB:
                // This is the outer fragment's getArguments, reachable because this adapter is a
                // non-static inner class.
                if (getArguments() != null && getArguments().getBoolean(EXTRA_IS_SHOW_MODE, false)) {
                    frag = new GOFavoritesRetroCompatibleFragment();
                } else {
                    frag = new GOFavoritesFragment();
                }
                // Only the favorites page gets EXTRA_IS_RIGHT_MENU set to true; the notifications
                // page gets an empty bundle.
                bundle.putBoolean(EXTRA_IS_RIGHT_MENU, true);
                break;

			case NOTIFICATIONS_TAB:
				frag = new GONotificationsListFragment();
				break;
			}

			// Positions other than 0 and 1 return null; getCount keeps the pager within those two.
			if (frag == null) {
				return null;
			}

			frag.setArguments(bundle);

			return frag;

		}

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The provider is removed before the map entry is deleted, because it is looked up
            // from that map.
            metricsComponent.removeMetricsProvider((GOMetricsNameProvider) fragments.get(position));
            fragments.delete(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragment(int position) {
            return (Fragment) fragments.get(position);
        }

		@Override
		public int getCount() {
			// Fixed at two pages, matching FAVORITES_TAB and NOTIFICATIONS_TAB.
			return 2;
		}

	}

}
