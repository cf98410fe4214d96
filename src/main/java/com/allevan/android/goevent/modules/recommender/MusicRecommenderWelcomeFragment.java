/*
 * Drives the music recommender's welcome screen: it records that the feature has been opened, lets
 * the user choose recommendation sources (favourites and Facebook likes) inside a bubble, and then
 * swaps in the analysis fragment. The action button has two roles, switched by swapping its click
 * listener: selectSourcesListener shows and positions the bubble and installs goListener, while a
 * tap on the root view runs hideBubbleListener to hide the bubble and restore
 * selectSourcesListener. goListener sends metrics and then opens the analysis directly, or
 * registers this fragment as a Facebook user listener first. The Facebook callbacks then open the
 * analysis, start a session task or show an error toast.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suppresses deprecation warnings such as those from Resources.getDrawable(int) and the old
 * Facebook Session API used below.
 */
@SuppressWarnings("deprecation")
public class MusicRecommenderWelcomeFragment extends GOFragment implements GOFacebook.FacebookUserListener {

	/**
	 * Source-selection bubble holding both checkboxes; selectSourcesListener makes it visible and
	 * hideBubbleListener animates it out.
	 */
	private View bubbleView;
	private CheckBox favoritesCheck;
	private CheckBox facebookCheck;

	/**
	 * Its text, listener and enabled state change as the bubble is opened and closed.
	 */
	private Button actionButton;
	/**
	 * Created on the thread that constructs the fragment; onUserConnected uses it to defer
	 * unregistering the Facebook listener.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps this instance and its view fields across configuration changes.
		setRetainInstance(true);

		// Save mark that this section has been used at least once
		getActivity().getSharedPreferences("goevent", Context.MODE_PRIVATE).edit()
				.putBoolean(GOUtils.getMusicRecommenderHasBeenUsed(), true).commit();

		final GOTextManager textManager = GOTextManager.from(getContext());
		View v = inflater.inflate(R.layout.music_recommender_intro, container, false);

		// Texts
		((TextView)v.findViewById(R.id.title)).setText(textManager.getString(GOTextManager.StringKey.musicRecommenderWelcome_title));
		((TextView)v.findViewById(R.id.title)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
		((TextView)v.findViewById(R.id.body)).setText(textManager.getString(GOTextManager.StringKey.musicRecommenderWelcome_body));
		((TextView)v.findViewById(R.id.body)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
		((TextView)v.findViewById(R.id.bubble_title)).setText(textManager.getString(GOTextManager.StringKey.musicRecommenderWelcome_sources_title));
		((TextView)v.findViewById(R.id.bubble_title)).setTextColor(GOColorManager.from(getContext()).getColor("black"));

		actionButton = ((Button)v.findViewById(R.id.btn_mr));
		actionButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
		GCViewUtils.setBackground(actionButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
		actionButton.setText(textManager.getString(GOTextManager.StringKey.musicRecommenderWelcome_button_begin));
		actionButton.setOnClickListener(selectSourcesListener);

		favoritesCheck = ((CheckBox)v.findViewById(R.id.check_favorites));
		favoritesCheck.setButtonDrawable(getContext().getResources().getDrawable(R.drawable.music_recommender_check));
		favoritesCheck.setTextColor(GOColorManager.from(getContext()).getColor("black"));
		// When favourites are disabled the box is hidden and never configured here; sendMetrics
		// also checks MODE before reporting it.
		if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) {
			favoritesCheck.setText(textManager.getString(GOTextManager.StringKey.musicRecommenderWelcome_source_myFavorites));
			// Checked only if at least one favourite exists, and enabled only in that case, so
			// with no favourites the box stays unchecked and cannot be ticked. Enabled is set
			// once, so a box that started checked can still be unchecked and re-checked.
			favoritesCheck.setChecked(hasFavorites());
			favoritesCheck.setEnabled(favoritesCheck.isChecked());
			favoritesCheck.setOnCheckedChangeListener(checkChangeListener);
		} else {
			favoritesCheck.setVisibility(View.GONE);
		}

		facebookCheck = ((CheckBox)v.findViewById(R.id.check_facebook));
		facebookCheck.setButtonDrawable(getContext().getResources().getDrawable(R.drawable.music_recommender_check));
		facebookCheck.setTextColor(GOColorManager.from(getContext()).getColor("black"));
		facebookCheck.setText(textManager.getString(GOTextManager.StringKey.musicRecommenderWelcome_source_myFacebookLikes));
		// Facebook is selected by default, so at least one source is on when the bubble first
		// opens.
		facebookCheck.setChecked(true);
		facebookCheck.setOnCheckedChangeListener(checkChangeListener);

		// Bubble view
		bubbleView = v.findViewById(R.id.bubble_select_mode);
		GCViewUtils.setBackground(bubbleView, GOImageManager.from(getContext()).getDesignDrawable("musicrecommender_bubble_down_android"));

		// Other listeners
		v.setOnClickListener(hideBubbleListener);
		v.setSoundEffectsEnabled(false);

		return v;
	}

	/**
	 * In Show mode it counts the distinct artists linked to favourite shows whose object_type is
	 * 2; otherwise it counts favourite artists. It returns true when the count is above zero, and
	 * false when the cursor is null or empty.
	 */
	private boolean hasFavorites() {

		int n = 0;

		if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
			final GOFavoriteManager favMan = GOFavoriteManager.from(getContext());

			// The favourite show ids are placed inline into the IN clause as the text returned by
			// csvFromSet.
			Cursor c = GCSQLiteUtils.rawQuery(
					GOSQLiteProvider.getInstance(getContext()).getDatabase(),
					String.format(Locale.US, "SELECT DISTINCT Artists.title AS Title, Artists._id AS Id FROM Shows, Artists WHERE Shows.object_type = %1$d AND Shows._id IN (%2$s) AND Artists._id = Shows.object_id ORDER BY Artists.sort_order",
							Integer.valueOf(2),
							MusicRecommenderUtils.csvFromSet(favMan.getShows())
					));
			if (c != null) {
				// moveToFirst is false on an empty result, so an empty cursor gives 0.
				n = c.moveToFirst() ? c.getCount() : 0;
				c.close();
			}
		} else {
			n = GOFavoriteManager.from(getContext()).getArtists().size();
		}

		return n > 0;
	}

	/**
	 * The event label lists the selected sources joined by commas: with both checked it is
	 * "facebook,favorite", and with none it is an empty string.
	 */
	protected void sendMetrics() {
		List<String> sources = new ArrayList<String>();
		if (facebookCheck.isChecked()) {
			sources.add("facebook");
		}
		if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled && favoritesCheck.isChecked()) {
			sources.add("favorite");
		}

		GOMetricsManager.from(getContext()).sendEvent(
				"feature_musicrecommender",
				"go_button",
				TextUtils.join(",", sources),
				null
		);
	}

	private void connectFacebook() {
		GOFacebook.from(getActivity()).registerUserListener(getActivity(), this);
	}

	/**
	 * Shared by both checkboxes: the action button is enabled only while at least one source is
	 * checked.
	 */
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			actionButton.setEnabled(favoritesCheck.isChecked() || facebookCheck.isChecked());
		}
	};

	/**
	 * Does nothing unless the bubble is showing. Otherwise it restores the "begin" role and
	 * re-enables the button, because opening the bubble does not depend on any source being
	 * checked.
	 */
	private View.OnClickListener hideBubbleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (bubbleView.getVisibility() == View.VISIBLE) {
				actionButton.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.musicRecommenderWelcome_button_begin));
				actionButton.setOnClickListener(selectSourcesListener);
				actionButton.setEnabled(true);
				final Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_fade_out_center);
				a.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Hides the bubble only after the shrink animation ends, so the animation
						// stays visible. INVISIBLE rather than GONE keeps its measured size for
						// the next positioning.
						bubbleView.setVisibility(View.INVISIBLE);
					}
				});
				bubbleView.startAnimation(a);
			}
		}
	};

	/**
	 * Installs goListener before showing the bubble, so the next click starts the recommendation.
	 */
	private View.OnClickListener selectSourcesListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			actionButton.setOnClickListener(goListener);
			// Recomputed because hideBubbleListener may have forced the button on while no source
			// is checked.
			actionButton.setEnabled(favoritesCheck.isChecked() || facebookCheck.isChecked());
			actionButton.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.musicRecommenderWelcome_button_start));
			bubbleView.setVisibility(View.VISIBLE);
			bubbleView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.grow_fade_in_center));
			FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) bubbleView.getLayoutParams();
			// Places the bubble just above the button and centres it by width. For example, with
			// the button top at 800, a bubble height of 250, a button width of 300 and a bubble
			// width of 200, the margins are top 550 and left 50.
			l.topMargin = actionButton.getTop() - bubbleView.getHeight();
			l.leftMargin = (actionButton.getWidth() - bubbleView.getWidth()) / 2;
			bubbleView.setLayoutParams(l);

			// Track
			GOMetricsManager.from(getContext()).sendEvent(
					"feature_musicrecommender",
					"select_sources_button", null, null);
		}
	};

	/**
	 * Facebook needs a connected user first; with only favourites selected it goes straight to the
	 * analysis.
	 */
	private View.OnClickListener goListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Metrics
			sendMetrics();

			if (facebookCheck.isChecked()) {
				connectFacebook();
			} else {
				openAnalysis();
			}
		}
	};

	/**
	 * Unregistering is posted to the handler instead of running inside this callback. With no open
	 * session, a session task runs that reacts only to a closed session, by showing the error
	 * toast. With an open session, the analysis opens at once.
	 */
	@Override
	public void onUserConnected(final Context context, Bundle bundle) {
		final GOFacebook manager = GOFacebook.from(context);
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				manager.unregisterUserListener(MusicRecommenderWelcomeFragment.this);
			}
		});

		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			// sessionOpened is empty, so this task does not itself open the analysis.
			manager.execute(getActivity(), new GOFacebook.FacebookSessionTask(manager) {
				@Override
				public void sessionClosed(Context context) {
					showErrorToast(context);
				}

				@Override
				public void permissionsEnsured(Context context) {
				}

				@Override
				public void permissionsDenied(Context context) {
				}

				@Override
				public void sessionOpened(Context context, Session session) {
				}
			});
		} else {
			openAnalysis();
		}
	}

	/**
	 * Stops listening so that later connection changes no longer reach this fragment.
	 */
	@Override
	public void onUserDisconnected(Context context) {
		GOFacebook.from(context).unregisterUserListener(this);
		showErrorToast(context);
	}

	@Override
	public void onUserNotConnected(Context context) {
		// The callback can arrive after the fragment is detached, when getActivity() is null.
		if (getActivity() != null) {
			final GOFacebook facebook = GOFacebook.from(context);
			facebook.execute(getActivity(), new GOFacebook.FacebookSessionTask(facebook) {
				@Override
				public void sessionClosed(Context context) {
					showErrorToast(context);
				}

				@Override
				public void permissionsEnsured(Context context) {
				}

				@Override
				public void permissionsDenied(Context context) {
				}

				@Override
				public void sessionOpened(Context context, Session session) {
				}
			});
		}
	}

	/**
	 * Formats the service error message with the localized Facebook name and shows it as a short
	 * toast.
	 */
	private void showErrorToast(Context context) {
		GCToastUtils.showShortToast(context, GOTextManager.from(context).getUSString(GOTextManager.StringKey.empty_service_error_format, GOTextManager.from(context).getString(GOTextManager.StringKey.generic_facebook)), "ERROR_DEFAULT");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes activity results to the active Facebook Session so its login flow can finish.
		Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
	}

	private void openAnalysis() {
		// Skipped when the fragment is detached, for example after a late Facebook callback.
		if (getActivity() != null) {
			Bundle extras = new Bundle();
			extras.putBoolean("com.allevan.android.goevent.extra.USE_FAVORITES", favoritesCheck.isChecked());
			extras.putBoolean("com.allevan.android.goevent.extra.USE_FACEBOOK", facebookCheck.isChecked());
			// The host activity type depends on whether the fragment is shown in a modal, and each
			// type has its own replaceFragment.
			if (isFragmentInModal()) {
				((GCOneFragmentActivity)getActivity()).replaceFragment(MusicRecommenderAnalysisFragment.class, extras);
			} else {
				((GOMainMobileActivity)getActivity()).replaceFragment(MusicRecommenderAnalysisFragment.class, extras);
			}
		}
	}

	@Override
	public String getMetricsViewName() {
		// View name that GOFragment reports to metrics.
		return "/musicrecommender/welcome";
	}
}
