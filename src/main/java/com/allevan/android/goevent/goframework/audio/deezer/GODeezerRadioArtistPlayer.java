package com.allevan.android.goevent.goframework.audio.deezer;

import android.app.Application;

import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.deezer.sdk.player.RadioPlayer;

/**
 * Plays the radio of a Deezer artist, given by its url.
 */
public class GODeezerRadioArtistPlayer extends GODeezerAbstractRadioPlayer {

	public GODeezerRadioArtistPlayer(final Application application) {
		super(application);
	}

	@Override
	protected void playRadio(final RadioPlayer radioPlayer, final String url) {
		radioPlayer.playArtistRadio(DeezerUtils.getArtistRadioId(url));
	}
}
