package com.allevan.android.goevent.goframework.audio.deezer;

import android.app.Application;
import android.content.Context;

import com.allevan.android.goevent.goframework.audio.GOAbstractAudioPlayer;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.deezer.sdk.player.PlayerListener;
import com.deezer.sdk.player.PlayerState;
import com.deezer.sdk.player.TrackPlayer;

/**
 * Plays the tracks of a Deezer playlist, album or artist's top, with the Deezer SDK's track player.
 */
public class GODeezerTrackPlayer extends GOAbstractAudioPlayer implements PlayerListener {

	private final Application application;
	private TrackPlayer trackPlayer;

	public GODeezerTrackPlayer(final Application application) {
		this.application = application;
	}

	@Override
	public void play(final Context context, final GOAudioTrackItem item) throws Exception {
		mCurrentItem = item;
		if (trackPlayer == null) {
			trackPlayer = new TrackPlayer(application, GOUserSession.from(application).getGCDeezer().getDeezerConnect());
			trackPlayer.addPlayerListener(this);
		}
		notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING, item.getSessionId());
		trackPlayer.playTrack(item.getTrackId());
	}

	@Override
	public void pause() {
		if (trackPlayer != null) {
			trackPlayer.pause();
		}
	}

	@Override
	public void resume() {
		if (trackPlayer != null) {
			trackPlayer.play();
		}
	}

	@Override
	public void release() {
		if (trackPlayer != null) {
			trackPlayer.release();
			trackPlayer = null;
		}
	}

	@Override
	public boolean isPlaying() {
		return trackPlayer != null && trackPlayer.getPlayerState() == PlayerState.PLAYING;
	}

	@Override
	public boolean isHandlingPause() {
		return true;
	}

	@Override
	public void onPlayerStateChange(final PlayerState state) {
		notifyService(GODeezer.getAudioStatus(state), mCurrentItem.getSessionId());
	}

	@Override
	public void onPlayerError(final Exception exception) {
		notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, mCurrentItem.getSessionId());
	}
}
