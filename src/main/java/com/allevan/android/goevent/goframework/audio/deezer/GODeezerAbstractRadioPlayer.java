package com.allevan.android.goevent.goframework.audio.deezer;

import android.app.Application;
import android.content.Context;

import com.allevan.android.goevent.goframework.audio.GOAbstractAudioPlayer;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.deezer.sdk.model.Track;
import com.deezer.sdk.player.PlayerListener;
import com.deezer.sdk.player.PlayerState;
import com.deezer.sdk.player.RadioPlayer;

/**
 * Plays a Deezer radio, given by its url, with the Deezer SDK's radio player; the item shows the track on air.
 * The two kinds of radio differ only in how the player starts them.
 */
public abstract class GODeezerAbstractRadioPlayer extends GOAbstractAudioPlayer implements PlayerListener {

	private final Application application;
	private RadioPlayer radioPlayer;

	protected GODeezerAbstractRadioPlayer(final Application application) {
		this.application = application;
	}

	@Override
	public void play(final Context context, final GOAudioTrackItem item) throws Exception {
		mCurrentItem = item;
		if (radioPlayer == null) {
			radioPlayer = new RadioPlayer(application, GOUserSession.from(application).getGCDeezer().getDeezerConnect());
			radioPlayer.addPlayerListener(this);
		}
		notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING, item.getSessionId());
		playRadio(radioPlayer, item.getExtraURL());
	}

	protected abstract void playRadio(RadioPlayer radioPlayer, String url);

	@Override
	public void pause() {
		if (radioPlayer != null) {
			radioPlayer.pause();
		}
	}

	@Override
	public void resume() {
		if (radioPlayer != null) {
			radioPlayer.play();
		}
	}

	@Override
	public void release() {
		if (radioPlayer != null) {
			radioPlayer.release();
			radioPlayer = null;
		}
	}

	@Override
	public boolean isPlaying() {
		return radioPlayer != null && radioPlayer.getPlayerState() == PlayerState.PLAYING;
	}

	@Override
	public boolean isHandlingPause() {
		return false;
	}

	@Override
	public void onPlayerStateChange(final PlayerState state) {
		final Track track = radioPlayer != null ? radioPlayer.getCurrentTrack() : null;
		if (state == PlayerState.PLAYING && track != null) {
			DeezerUtils.computeRadioTrack(track, mCurrentItem);
		}
		notifyService(GODeezer.getAudioStatus(state), mCurrentItem.getSessionId());
	}

	@Override
	public void onPlayerError(final Exception exception) {
		notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, mCurrentItem.getSessionId());
	}
}
