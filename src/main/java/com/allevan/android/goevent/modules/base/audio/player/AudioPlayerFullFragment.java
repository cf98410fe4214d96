/*
 * Runs a full-screen audio player for one audio source, whose URL and type come from the fragment
 * arguments. It shows a current-track zone with a play/pause/stop button, a progress ring and a
 * share action, plus an optional streaming-service connect button. Playlist-like types also get a
 * track list. onCreate resolves the arguments and a session id. onStart connects the player
 * receiver and starts single items directly, while sync-backed sources start playback once
 * onShowData delivers the track list. The player callbacks only repaint when the reported session
 * id matches this fragment's. Spotify token checks in isOutdated and onActivityResult gate
 * loading, and presentedSpotifyLogin survives recreation through the saved state.
 */
package com.allevan.android.goevent.modules.base.audio.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.view.AutoColorTextView;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.GOAudioUtils;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotifyListener;
import com.allevan.android.goevent.goframework.facebook.FacebookShareFragment;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.widget.AudioPlayerButton;
import com.allevan.android.goevent.goframework.widget.GOListViewCellAccessorized;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlayerFragment;
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;
import com.ixbetra.R;

import greendroid.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own root-view touch listener, so every touch on the root goes through the
 * gesture detector, which closes the activity on a downward fling.
 */
public class AudioPlayerFullFragment extends AbstractAudioPlayerFragment implements View.OnTouchListener {
    
	//==============================================================================================
	// Static members
	//==============================================================================================
	private static final String TAG3 = AudioPlayerFullFragment.class.getSimpleName();
	
	//==============================================================================================
	// Members
	//==============================================================================================
	
	private int sessionId;
	/**
	 * Source URL taken from the arguments. It also yields the session id, and for single items
	 * started in onStart it doubles as the share URL.
	 */
	private String audioUrl;
	/**
	 * Drives every per-type choice below: layouts, list clicks, the streaming button, the syncing
	 * intent and the metrics names.
	 */
	private GOAudioConstants.AudioType audioType;
	private AudioTrackAdapter trackAdapter;
	/**
	 * Null until onShowData receives a sync result. Row clicks replay it, and the update methods
	 * use it to tell whether a sync-backed source has loaded.
	 */
	private ArrayList<GOAudioTrackItem> tracks;
	private GestureDetector gestureDetector;
	private AudioServiceConnectionListener streamingListener;
	/**
	 * A Handler built with no arguments binds to the Looper of the constructing thread.
	 * Streaming-service callbacks are posted through it so their UI work runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Set when a streaming service finishes connecting, so the next onShowData restarts playback
	 * from the first track even when the session id already matches.
	 */
	private boolean restartPlayback = false;

	/**
	 * Records that the Spotify login screen was launched, so it is not launched again. Once set,
	 * isOutdated always returns false.
	 */
	private boolean presentedSpotifyLogin = false;

	//==============================================================================================
	// Activity lifecycle
	//==============================================================================================
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the flag so that a recreated fragment does not present the Spotify login a
		// second time.
		if (savedInstanceState != null) {
			presentedSpotifyLogin = savedInstanceState.getBoolean("didPresentSpotifyLogin", false);
		}

		// The fragment cannot work without arguments, because URL, type and playback options are
		// all read from them.
		if (getArguments() == null) { throw new IllegalArgumentException("No Argument for this Fragment: that's impossible... " + "setArguments() - see source for required fields"); }
		
		// When opened for audio that is already playing, the manager's background arguments are
		// merged in. putAll overwrites matching keys, so the URL and type of the playing session
		// win over the ones passed in.
		if (getArguments().getBoolean("com.allevan.android.goevent.args.PLAYING", false)) {
			Bundle background = GOAudioManager.getBackgroundArgs();
			if (background != null ){
				getArguments().putAll(background);
			}
		}
		
		// getSyncingIntent, the layout-id getters and isOutdated all read audioUrl or audioType,
		// so both must be assigned before super.onCreate and any later base-class call reaches
		// those overrides.
		audioUrl = getArguments().getString("com.allevan.android.goevent.args.AUDIO_URL");
		// Session id derived from the URL. It is compared with the current track's session id to
		// decide whether player events belong to this screen.
		sessionId = GOAudioUtils.getSessionID(audioUrl);
		audioType = (GOAudioConstants.AudioType) getArguments().getSerializable("com.allevan.android.goevent.args.AUDIO_TYPE");
		
		super.onCreate(savedInstanceState);
		
		// Built here because it needs the activity. onTouch feeds it every root-view touch.
		gestureDetector = new GestureDetector(getActivity(), new GestureListener());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With neither a type nor a URL there is nothing to play, so the host activity is finished
		// and no view is returned.
		if (audioType == null && audioUrl == null) {
			getActivity().finish();
			return null;
		}
		
		GOTextManager textManager = GOTextManager.from(getContext());
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		// onTouch always returns true, so the root consumes its touches. This lets flings anywhere
		// on the background reach the detector.
		rootView.setOnTouchListener(this);
		
        // Colors
        if (getTracksZoneLayoutId() > 0) {
            // The layout id is -1 for types without a tracks zone, and in that case the list does
            // not exist, so the separator is only coloured when the id is positive.
            GOColorManager.from(getContext()).setListSeparatorColor((ListView) rootView.findViewById(android.R.id.list), "audioPlayer_artistAndTrack_text");
        }
        
        // The same button shows loading, play, pause or stop depending on player state, and its
        // ring shows elapsed against total time.
        AudioPlayerButton button = ((AudioPlayerButton) rootView.findViewById(R.id.audioplayer_current_track_zone_player_button));
        button.setPlayDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_play", "white"));
        button.setPauseDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_pause", "white"));
        button.setStopDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_stop", "white"));
        button.getProgressCircle().setBackgroundPaintColor(GOColorManager.from(getContext()).getColor("audioPlayerWidgetFull_radialCounter_totalTime"));
        button.getProgressCircle().setProgressPaintColor(GOColorManager.from(getContext()).getColor("audioPlayerWidgetFull_radialCounter_elapsedTime"));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A single tap toggles the manager between playing and stopped. The button's
                // visual state follows later through updateCurrentTrackZone.
                mAudioManager.togglePlayStop();
            }
        });
        
        ((TextView) rootView.findViewById(R.id.audioplayer_current_track_zone_loading)).setText(textManager.getString(GOTextManager.StringKey.audioPlayer_loading));
        ((TextView) rootView.findViewById(R.id.audioplayer_current_track_zone_loading)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));

        AutoColorTextView sharingView = ((AutoColorTextView) rootView.findViewById(R.id.audioplayer_current_track_zone_action_bar_sharing));
        sharingView.setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));
        // Radio types get the "share radio" label; every other type gets "share track".
        if (audioType.isRadio()) {
            sharingView.setText(textManager.getString(GOTextManager.StringKey.audioPlayer_button_shareRadio));
        } else {
            sharingView.setText(textManager.getString(GOTextManager.StringKey.audioPlayer_button_shareTrack));
        }
        // SRC_ATOP tints the view's drawn pixels with the colour, darkening the share label while
        // it is pressed or disabled.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(GOColorManager.from(getContext()).getColor("black_75"), PorterDuff.Mode.SRC_ATOP);
        sharingView.setPressedColorFilter(filter);
        sharingView.setDisabledColorFilter(filter);
        GCViewUtils.setBackground(sharingView, GOImageManager.from(getContext()).getStateListDrawable("transparent", "transparent"));
        
        sharingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares whatever track the manager currently holds. If it holds none, the tap
                // does nothing.
                GOAudioTrackItem track = mAudioManager.getCurrentTrack();

                if (track != null) {
                    Intent intent;
                    // Live items share a message formatted with the project name and the share
                    // URL, without an image. Other tracks share the track name, artist, share URL
                    // and artwork.
                    if (track.isLiveItem()) {
                        String shareText = String.format(Locale.US, textManager.getString(GOTextManager.StringKey.audioPlayer_button_shareRadioMessage), textManager.getString(GOTextManager.StringKey.project_name));
                        intent = FacebookShareFragment.createFacebookSharingIntent(getActivity(), shareText, null, null, track.getShareURL(), null);
                    } else {
                        intent = FacebookShareFragment.createFacebookSharingIntent(getActivity(), track.getTrackName(), track.getArtistName(), null, track.getShareURL(), track.getImageURL());
                    }

                    // Asks the sharing screen to present itself modally.
                    intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
                    startActivity(intent);
                    // Both metrics calls pass fromShare=true, so they get a real view name even
                    // when the arguments disable analytics.
                    GOMetricsManager.from(getContext()).sendSocial("facebook", track.isLiveItem() ? "share_radio" : "share_track", getMetricsViewName(true));

                    //user metrics
                    Bundle params = new Bundle();
                    params.putString("event_service", "facebook");
                    params.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction(track.isLiveItem() ? "share_radio" : "share_track"));
                    params.putString("event_identifier", getMetricsViewName(true));
                    GOMetricsManager.from(getActivity()).sendUserEvent("share", params);
                }
            }
        });
        // Sharing stays disabled until updateCurrentTrackZone sees an idle or playing status for
        // this session.
        sharingView.activate(false);
		
		// The connect button exists only when the type has a streaming-service image.
		// getStreamingServiceButtonLayoutId applies the same test to decide whether the button's
		// layout is inflated.
		if (AudioUtils.getStreamingServiceImageId(getContext(), audioType) != null) {
			final Button streamingButton = (Button) rootView.findViewById(R.id.audioplayer_streaming_service_button);
	        streamingButton.setTextColor(GOColorManager.from(getContext()).getColorStateList("audioPlayer_artistAndTrack_text", "audioPlayer_artistAndTrack_text_selected", "audioPlayer_artistAndTrack_text_selected"));
			streamingButton.setCompoundDrawablesWithIntrinsicBounds(AudioUtils.getStreamingServiceImageId(getContext(), audioType) ,null, null, null);
			
			// Both callbacks post to the handler, so the toast and view changes run on the
			// handler's thread whichever thread reports the result.
			streamingListener = new AudioServiceConnectionListener() {
				
				@Override
				public void onError() {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							GCToastUtils.showShortToast(getContext(), GOTextManager.from(getContext()).getString(GOTextManager.StringKey.empty_no_internet_connection), "ERROR_DEFAULT");
						}
					});
				}
				
				@Override
				public void onComplete(Bundle args) {
					// After a successful connection, the loading state is shown and the manager is
					// released. The restartPlayback flag is then set and the data is reloaded, so
					// that onShowData starts the fresh list from index 0. Finally the button turns
					// into an inert, unlabelled icon.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							onShowLoading(true, Bundle.EMPTY);
							mAudioManager.release(getActivity());
							restartPlayback  = true;
							reloadData();
							streamingButton.setClickable(false);
                            GCViewUtils.setBackground(streamingButton, null);
							streamingButton.setText(null);
						}
					});
				}
			};
			// When the service is already connected, the button is shown as a plain icon with no
			// background, text or click action.
			if (AudioUtils.isStreamingServiceConnected(getContext(), audioType, audioUrl)) {
				streamingButton.setClickable(false);
                GCViewUtils.setBackground(streamingButton, null);
				streamingButton.setText(null);
			} else {
			    // Otherwise it becomes a rounded "connect" button whose listener runs the
			    // service-specific connect flow and reports back to streamingListener.
			    GCViewUtils.setBackground(streamingButton, GOColorManager.from(getActivity()).getButtonRoundedBackgroundDrawable("audioPlayerFull_streamingService_buttonBackground_normal", "audioPlayerFull_streamingService_buttonBackground_pressed", "audioPlayerFull_streamingService_buttonBackground_selected", null, 0));
	            streamingButton.setText(textManager.getString(GOTextManager.StringKey.generic_connect));
				streamingButton.setOnClickListener(AudioUtils.getStreamingServiceListener(getActivity(), audioType, streamingListener));
			}
		}
		
		// Only playlist-like types have a list, so only they get row clicks. Live and unknown
		// types need no extra wiring.
		switch (audioType) {
			case AudioTypeUnknown:
				break;
			case AudioTypeLive:
			case AudioTypeDeezerLive:
			case AudioTypeDeezerArtistLive:
				break;
			case AudioTypePlaylist:
			case AudioTypeSpotify:
			case AudioTypeDeezerPlaylist:
			case AudioTypeSoundcloud:
                ListView list = (ListView) rootView.findViewById(android.R.id.list);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Plays the whole loaded list, starting at the tapped row, with this
                        // fragment's arguments.
                        mAudioManager.playItems(tracks, position, getArguments());
                    }
                });
		        break;
		}
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A Spotify playlist whose token is invalid and cannot be refreshed cannot load. An
		// authentication error is therefore shown, but the streaming zone is made visible so the
		// user can still connect.
		if (!TextUtils.isEmpty(audioUrl) && GOSpotify.isPlaylistUrl(audioUrl) && !GOSpotify.isTokenValid(getActivity()) && !GOSpotify.canRefreshToken(getActivity())) {
			Bundle errorBundle = new Bundle();
			errorBundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE", GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.spotify_authentication_required_title));
			errorBundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE", GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.spotify_authentication_required_subtitle));

			fatalError(getActivity(), errorBundle);

			if (mStreamingZone != null) {
				mStreamingZone.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers for player broadcasts while visible. onStop undoes this.
		connect(getPlayerReceiver(), true, true);

		int status = this.mAudioManager.getPlayerStatus();
		// This local shadows the field. It holds the session of the track the manager is playing
		// now, or -1 when there is none.
		int sessionId = mAudioManager.getCurrentTrack() ==  null ? -1 : mAudioManager.getCurrentTrack().getSessionId();
		// Types that need no sync are started here as a single item built from the URL.
		// Sync-backed types wait for onShowData to start the list.
		if (sessionId != this.sessionId && !requiredService()) {
			GOAudioTrackItem track = new GOAudioTrackItem(audioType, audioUrl);
			track.setShareURL(audioUrl);
			mAudioManager.playItem(track, getArguments());
		}

		// The UI is refreshed with the status and session read before any playItem call, so a
		// freshly started item first shows as loading.
		updateCurrentTrackZone(status, sessionId, Bundle.EMPTY);
		updateTracksZone(status, sessionId, Bundle.EMPTY);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Paired with the connect in onStart, so no player updates arrive while the fragment is
		// stopped.
		disconnect(getPlayerReceiver());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("didPresentSpotifyLogin", presentedSpotifyLogin);
	}

	//==============================================================================================
	// Abstract methods implementations
	//==============================================================================================

	@Override
	protected Intent getSyncingIntent() {
		// A null intent means the type needs no sync service; requiredService relies on this.
		return AudioUtils.getSyncingIntent(getContext(), audioType, audioUrl);
	}

	@Override
	protected boolean isOutdated() {
		// For a Spotify playlist with an invalid token, before login was shown: refresh the token
		// if possible (success restores the zones, failure opens login), otherwise open login and
		// set the flag. Either way it returns false, so no reload happens meanwhile.
		if (!presentedSpotifyLogin && !TextUtils.isEmpty(audioUrl) && GOSpotify.isPlaylistUrl(audioUrl) && !GOSpotify.isTokenValid(getActivity())) {
			if (GOSpotify.canRefreshToken(getActivity())) {
				GOSpotify.refreshToken(getActivity(), new GOSpotify.TokenSwapListener() {
					@Override
					public void onSwapped() {
						restoreZones();
					}
					@Override
					public void onFailure() {
						GOSpotify.login(getActivity());
					}
				});
			} else if (!presentedSpotifyLogin){
				GOSpotify.login(getActivity());
				presentedSpotifyLogin = true;
			}

			return false;

		} else if (!presentedSpotifyLogin){
			// When no Spotify handling applies and login was never shown, the base class decides,
			// e.g. a valid token with the flag false defers to super.isOutdated().
			return super.isOutdated();
		}

		return false;
	}

	@Override
	protected int getCurrentTrackZoneLayoutId() {
		int ret;

		// Live types use the big current-track layout and playlist types the little one. Unknown
		// and other types get -1, meaning no layout.
		switch (audioType) {
			case AudioTypeUnknown:
				ret = -1;
				break;

			case AudioTypeLive:
			case AudioTypeDeezerLive:
			case AudioTypeDeezerArtistLive:
				ret = R.layout.audioplayer_full_current_track_zone_big;
				break;

			case AudioTypePlaylist:
			case AudioTypeSpotify:
			case AudioTypeDeezerPlaylist:
			case AudioTypeSoundcloud:
				ret = R.layout.audioplayer_full_current_track_zone_little;
				break;

			default:
				ret = -1;
				break;
		}

		return ret;
	}

	@Override
	protected int getTracksZoneLayoutId() {
		int ret;

		// Only playlist-like types have a tracks zone. Every other type returns -1.
		switch (audioType) {
			case AudioTypeUnknown:
				ret = -1;
				break;

			case AudioTypePlaylist:
			case AudioTypeSpotify:
			case AudioTypeDeezerPlaylist:
			case AudioTypeSoundcloud:
				ret = R.layout.audioplayer_tracks_zone;
				break;

			default:
				ret = -1;
				break;
		}

		return ret;
	}

	@Override
	protected int getStreamingServiceButtonLayoutId() {
		// Returns -1, meaning no button, unless the type has a streaming-service image, matching
		// the check in onCreateView.
		return AudioUtils.getStreamingServiceImageId(getContext(), audioType) != null ? R.layout.audioplayer_streaming_service_button : -1;
	}

	@Override
	protected void updateCurrentTrackZone(int status, int sessionId, Bundle params) {
		// Player callbacks can arrive after the fragment is detached or its view is gone, so
		// nothing is touched then.
		if (getActivity() == null || getView() == null) { return; }
		// Because && binds tighter than ||, this passes when no service is required, or when one
		// is required and a non-empty track list has loaded.
		if (requiredService() && (tracks != null && tracks.size() != 0) || !requiredService()) {
			AudioPlayerButton playerButton = ((AudioPlayerButton) getView().findViewById(R.id.audioplayer_current_track_zone_player_button));

			// Events for another session must not repaint this screen, so such events show the
			// loading state instead.
			if (sessionId == this.sessionId) {
				switch (status) {
					// Waiting means buffering: the spinner state and loading label replace the
					// track info, and sharing is disabled.
					case GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING:
						playerButton.setState(AudioPlayerButton.State.Loading);
						getView().findViewById(R.id.audioplayer_current_track_zone_loading).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.audioplayer_current_track_zone_track_infos).setVisibility(View.GONE);
						((AutoColorTextView) getView().findViewById(R.id.audioplayer_current_track_zone_action_bar_sharing)).activate(false);
						break;

					// Idle shows the play state with track info visible and sharing enabled.
					case GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE:
						playerButton.setState(AudioPlayerButton.State.Play);
						getView().findViewById(R.id.audioplayer_current_track_zone_loading).setVisibility(View.GONE);
						getView().findViewById(R.id.audioplayer_current_track_zone_track_infos).setVisibility(View.VISIBLE);
						((AutoColorTextView) getView().findViewById(R.id.audioplayer_current_track_zone_action_bar_sharing)).activate(true);
						break;

					// While playing, the button offers pause if the manager can pause this track
					// and stop otherwise.
					case GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING:
						if (mAudioManager.isHandlingPause()) {
							playerButton.setState(AudioPlayerButton.State.Pause);
						} else {
							playerButton.setState(AudioPlayerButton.State.Stop);
						}
						getView().findViewById(R.id.audioplayer_current_track_zone_loading).setVisibility(View.GONE);
						getView().findViewById(R.id.audioplayer_current_track_zone_track_infos).setVisibility(View.VISIBLE);

						((AutoColorTextView) getView().findViewById(R.id.audioplayer_current_track_zone_action_bar_sharing)).activate(true);
						break;

					case GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR:
                        // An error flagged as needing login opens the Spotify login. Otherwise a
                        // toast is shown, and single-item types also get the fatal error screen,
                        // since they have no list to fall back on.
                        if (params.getBoolean("needLoginKey", false)) {
                            GOSpotify.login(getActivity());
                        } else {
                            if (getActivity() != null) {
                                GCToastUtils.showShortToast(getActivity(), GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.audioPlayer_error_title), "ERROR_DEFAULT");
                            }
                            if (!requiredService()) {
                                fatalError(getActivity());
                            }
                        }
						break;

					default:
						break;
				}

                // Track info is refreshed on every status for this session, not only when the
                // status changes.
                GOAudioTrackItem track = mAudioManager.getCurrentTrack();
				if (track != null) {
					((TextView)getView().findViewById(R.id.audioplayer_current_track_zone_title)).setText(track.getTrackName());
					((TextView)getView().findViewById(R.id.audioplayer_current_track_zone_title)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));
					((TextView)getView().findViewById(R.id.audioplayer_current_track_zone_subtitle)).setText(track.getArtistName());
					((TextView)getView().findViewById(R.id.audioplayer_current_track_zone_subtitle)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));
					((TextView)getView().findViewById(R.id.audioplayer_current_track_zone_subtitle2)).setText(track.getTrackDuration());
					((TextView)getView().findViewById(R.id.audioplayer_current_track_zone_subtitle2)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));
					
					// The default artwork size matches the current-track layout: big for live
					// types and small for playlists.
					if (getCurrentTrackZoneLayoutId() == R.layout.audioplayer_full_current_track_zone_big) {
						((AsyncImageView)getView().findViewById(R.id.audioplayer_current_track_zone_image)).setDefaultImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("audioplayerwidget_artistpicture_defaultbig"));
					} else {
						((AsyncImageView)getView().findViewById(R.id.audioplayer_current_track_zone_image)).setDefaultImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("audioplayerwidget_artistpicture_defaultsmall"));
					}
					((AsyncImageView)getView().findViewById(R.id.audioplayer_current_track_zone_image)).setUrl(track.getImageURL());
				}
			} else {
				// Reached when the manager is on another session or has no track, for example
				// during the gap before a just-requested item starts.
				showCurrentTrackLoading();
			}
		}
	}

	/**
	 * True for any type with a syncing intent. Such types load a track list before playing, and
	 * the update methods wait for it.
	 */
	protected boolean requiredService() {
		return getSyncingIntent() != null;
	}

	@Override
	protected void onShowData(boolean show, Bundle data) {
		// Handles the sync result. The track list is read from the RESULT key and bound to a new
		// adapter.
		super.onShowData(show, data);

		if (show && getActivity() != null && getView() != null) {
			if (data.containsKey("com.allevan.android.goevent.service.RESULT")) {	

				tracks = data.getParcelableArrayList("com.allevan.android.goevent.service.RESULT");
				this.trackAdapter = new AudioTrackAdapter(getActivity(), tracks);

                ListView list = (ListView) getView().findViewById(android.R.id.list);
                list.setAdapter(trackAdapter);

				// An empty result cannot be played, so the fatal error screen is shown instead of
				// the list.
				if (tracks.size() == 0) {
					fatalError(getActivity());
				} else {
					list.setVisibility(View.VISIBLE);

					int sessionId = mAudioManager.getCurrentTrack() ==  null ? -1 : mAudioManager.getCurrentTrack().getSessionId();
					int status = this.mAudioManager.getPlayerStatus();

                    // Playback starts at index 0 when the manager is on a different session, or
                    // after a streaming connection forced a restart. The flag is cleared so that
                    // later reloads do not restart again.
                    if (sessionId != this.sessionId || restartPlayback) {
                        this.mAudioManager.playItems(tracks, 0, getArguments());
                        restartPlayback = false;
                    }

					// Ensure UI is up-to-date 
                    updateCurrentTrackZone(status, sessionId, Bundle.EMPTY);
                    updateTracksZone(status, sessionId, Bundle.EMPTY);
					
					// Scrolls the list to the manager's current position, so a resumed session
					// shows its playing row.
					list.setSelection(mAudioManager.getPosition());
				}
			}
		}
	}

	@Override
	protected void updateTracksZone(int status, int sessionId, Bundle params) {
		// Rows read the current item and status from the manager at bind time, so redrawing them
		// is enough to move the highlight and play indicator.
		if (trackAdapter != null) {
			trackAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void updateProgress(int status, int sessionId, Bundle params) {
		// Same guards as updateCurrentTrackZone: the view must exist, a sync-backed source must
		// have tracks, and the session must match.
		if (getActivity() == null || getView() == null) { return; }

		if (requiredService() && (tracks != null && tracks.size() != 0) || !requiredService()) {
			AudioPlayerButton playerButton = ((AudioPlayerButton) getView().findViewById(R.id.audioplayer_current_track_zone_player_button));

			if (sessionId == this.sessionId) {
				GOAudioTrackItem track = mAudioManager.getCurrentTrack();

				if (track != null) {
					// Missing progress counts as 0, which draws an empty ring.
					int progress = params.getInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", 0);
					long duration = track .getTrackDurationAsLong();

					// Guards against dividing by a zero or unknown duration. In that case the ring
					// keeps its previous value.
					if (duration > 0) {
						// This yields a 0–100 value when progress and duration share a unit, e.g.
						// progress 30000 with duration 120000 gives 3000000/120000 = 25.
						playerButton.setProgress((int) (progress * 100 / duration));
					}
				}
			}
		}
	}

    @Override
	protected void onShowError(final boolean show, final Bundle data) {
		super.onShowError(show, data);

		// Any error reported while attached replaces the player with the error screen, carrying
		// the error bundle's title and subtitle.
		if (show && getActivity() != null) {
			fatalError(getActivity(), data);
		}
	}

	@Override
	protected void onShowLoading(boolean show, Bundle data) {
		super.onShowLoading(show, data);

		// Only showing is acted on. Hiding is left to the status updates that follow.
		if (show) {
			showCurrentTrackLoading();
		}
	}

	/**
	 * Puts the current-track zone into a neutral loading look: spinner button, loading label
	 * instead of track info, and sharing disabled.
	 */
	private void showCurrentTrackLoading() {
		if (getView() == null) { return ; }

		((AudioPlayerButton) getView().findViewById(R.id.audioplayer_current_track_zone_player_button)).setState(AudioPlayerButton.State.Loading);

		getView().findViewById(R.id.audioplayer_current_track_zone_loading).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.audioplayer_current_track_zone_track_infos).setVisibility(View.GONE);
		((AutoColorTextView) getView().findViewById(R.id.audioplayer_current_track_zone_action_bar_sharing)).activate(false);
	}

	//==============================================================================================
	// Getters & Setters
	//==============================================================================================
	@Override
	public String getMetricsViewName() {
		// Screen views respect the NO_ANALYTICS argument, unlike share events.
		return getMetricsViewName(false);
	}

	/**
	 * With fromShare true the NO_ANALYTICS flag is ignored. Playlist types map to
	 * /media/player/playlist/<service> and live types to /media/player/radio/<service>. An unknown
	 * or null type falls back to "NO_ANALYTICS".
	 */
	protected String getMetricsViewName(boolean fromShare) {
		String ret = "NO_ANALYTICS";
		
		if (!fromShare && getArguments().getBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", false)) return ret;
		
		if (audioType != null) {
			switch (audioType) {
				case AudioTypePlaylist:
					return String.format(Locale.US, "/media/player/playlist/%s", "custom");
				case AudioTypeDeezerPlaylist:
					return String.format(Locale.US, "/media/player/playlist/%s", "deezer");
				case AudioTypeSoundcloud:
					return String.format(Locale.US, "/media/player/playlist/%s", "soundcloud");
				case AudioTypeSpotify:
					return String.format(Locale.US, "/media/player/playlist/%s", "spotify");
				case AudioTypeLive:
					return String.format(Locale.US, "/media/player/radio/%s", "custom");
				case AudioTypeDeezerArtistLive:
					return String.format(Locale.US, "/media/player/radio/%s", "deezer");
				case AudioTypeDeezerLive:
					return String.format(Locale.US, "/media/player/radio/%s", "deezer");
				case AudioTypeUnknown:
					break;
					
			}
		}
		
		return ret;
	}


	//==============================================================================================
	// Watched Events Listeners
	//==============================================================================================
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns true, so the touch stream keeps reaching the detector and flings can be
		// recognised.
		gestureDetector.onTouchEvent(event);
		return true;
	}
	
	
	/**
	 * Treats a mostly vertical fling as dismiss. Android's y axis grows downward, so a positive
	 * velocityY is a downward swipe, and that finishes the activity.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

	    @Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
	    	if (Math.abs(velocityY) > Math.abs(velocityX)) {
	    		if (velocityY > 0) {
	    			 getActivity().finish();
	    		}
	    	}
	    	
	        return super.onFling(event1, event2, velocityX, velocityY);
	    }
	}
	
	/**
	 * Marks this player as the full-screen variant.
	 */
	@Override
	public boolean isFull() {
		return true;
	}
	
	//==============================================================================================
	// Sub Classes
	//==============================================================================================
	
	
	private class AudioTrackAdapter extends ArrayAdapter<GOAudioTrackItem> {

		/**
		 * The resource id is 0 because getView builds each cell in code instead of inflating a
		 * layout.
		 */
		public AudioTrackAdapter(Context context, List<GOAudioTrackItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			Context context = this.getContext();
			// Recycled views are always cells this adapter built, so the cast holds. A null view
			// means a new cell must be built.
			GOListViewCellAccessorized retval = (GOListViewCellAccessorized) view;

			if (retval == null) {
				retval = new GOListViewCellAccessorized(context);
                retval.setTitleColor(GOColorManager.from(getContext()).getColorStateList("audioPlayerFull_trackInfo_text"));
                retval.setSubtitleColor(GOColorManager.from(getContext()).getColorStateList("audioPlayerFull_trackInfo_text"));
                retval.setBackgroundColor(GOColorManager.from(getContext()).getStateListColorDrawable("transparent", "audioPlayer_tracksZone_cellItem_pressedBackgroundColor", "audioPlayer_tracksZone_cellItem_selectedBackgroundColor"));
                retval.setListSeparatorColor(GOColorManager.from(getContext()).getColor("audioPlayer_artistAndTrack_text"));

				holder = new ViewHolder();

                // Holds the 1-based track number shown on the left when a row is not the playing
                // one.
                holder.counterView = new TextView(context, null, R.style.Goevent_Widget_AudioPlayerItemView_Counter);
				retval.setLeftAccessoryView(holder.counterView);
				// A freshly built view has no LayoutParams until it is placed in a parent, so the
				// height is adjusted only after the view is set as an accessory.
				holder.counterView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

				// Not attached here. It replaces the counter as the left accessory while the row's
				// track is playing or buffering.
				holder.indicatorView = new ImageView(context);
                holder.indicatorView.setImageDrawable(GOImageManager.from(context).getDesignAutocoloredDrawable("audioplayer_trackszone_playindicator"));

				holder.durationView = new TextView(context);
				retval.setRightAccessoryView(holder.durationView);
				holder.durationView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

				retval.setTag(holder);
			}

			// The holder is read back from the tag, so new and recycled cells take the same
			// binding path.
			holder = (ViewHolder) retval.getTag();
			GOAudioTrackItem item = getItem(position);

            retval.getTitleView();
			retval.setTitle(item.getTrackName());
			retval.setSubtitle(item.getArtistName());
			holder.durationView.setText(item.getTrackDuration());

			// Only the manager's current item is highlighted, with a bold title and normal
			// colours. Every other row uses the disabled colours.
			if (mAudioManager.isCurrentItem(item)) {
				int status = mAudioManager.getPlayerStatus();
                applyCurrentColor(retval.getTitleView());
                applyNormalColor(retval.getSubtitle());
                applyNormalColor(holder.durationView);


                // A current track that is playing or buffering shows the play indicator. When it
                // is idle or in error, the counter comes back.
                if (status == GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING || status == GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING) {
                    retval.setLeftAccessoryView(holder.indicatorView);

				} else {
					holder.counterView.setText(Integer.toString(position + 1));
                    applyNormalColor(holder.counterView);
					retval.setLeftAccessoryView(holder.counterView);
				}

			} else {
                applyDisabledColor(retval.getTitleView());
                applyDisabledColor(retval.getSubtitle());
                applyDisabledColor(holder.durationView);

                // Numbers are 1-based for display, so position 0 shows "1".
                holder.counterView.setText(Integer.toString(position + 1));
                applyDisabledColor(holder.counterView);
				retval.setLeftAccessoryView(holder.counterView);
			}

			return retval;
		}

        /**
         * The colour state list keeps the selected colour for pressed and selected rows, so tapped
         * rows stay readable even when greyed.
         */
        private void applyDisabledColor(final TextView holder) {
            holder.setTextColor(GOColorManager.from(getContext()).getColorStateList("audioPlayer_artistAndTrack_text_disabled", "audioPlayer_artistAndTrack_text_selected", "audioPlayer_artistAndTrack_text_selected"));
        }

        private void applyNormalColor(final TextView holder) {
            holder.setTextColor(GOColorManager.from(getContext()).getColorStateList("audioPlayer_artistAndTrack_text", "audioPlayer_artistAndTrack_text_selected", "audioPlayer_artistAndTrack_text_selected"));
        }

        /**
         * The bold typeface marks the title of the current track.
         */
        private void applyCurrentColor(final TextView holder) {
            applyNormalColor(holder);
            holder.setTypeface(null, Typeface.BOLD);
        }
	}

	/**
	 * Caches a cell's accessory views so recycled cells can be rebound without rebuilding them.
	 */
	private static class ViewHolder {
		public TextView counterView, durationView;
		public ImageView indicatorView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// GOSpotify receives the result of the login activity. A successful connection restores
		// the zones, and a failure reports an error through the streaming listener.
		GOSpotify.onLoginActivityResult(getContext(), requestCode, resultCode, data, new GOSpotifyListener() {
			@Override
			public void onConnectionSucceed(int resultCode) {
				restoreZones();
			}

			@Override
			public void onConnectionFailed(int resultCode) {
				reportConnectionError();
			}
		});
	}

	/**
	 * Runs the streaming listener's completion, which posts a release and reload. It then hides
	 * the error view and shows all three zones again. It assumes the fragment's view exists.
	 */
	private void restoreZones() {
		if (streamingListener != null) {
			streamingListener.onComplete(null);
		}

		View error = getView().findViewById(R.id.audioplayer_error);
		if (error != null) {
			error.setVisibility(View.GONE);
		}
		if (mStreamingZone != null) {
			mStreamingZone.setVisibility(View.VISIBLE);
		}
		if (mCurrentTrackZone != null) {
			mCurrentTrackZone.setVisibility(View.VISIBLE);
		}
		if (mTracksZone != null) {
			mTracksZone.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the no-connection toast through the listener. It does nothing when the type has no
	 * streaming button.
	 */
	private void reportConnectionError() {
		if (streamingListener != null) {
			streamingListener.onError();
		}
	}
}
