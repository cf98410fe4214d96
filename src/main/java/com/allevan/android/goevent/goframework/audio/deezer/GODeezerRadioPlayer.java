package com.allevan.android.goevent.goframework.audio.deezer;

import android.app.Application;

import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.deezer.sdk.player.RadioPlayer;

/**
 * Plays a Deezer radio (a genre or editorial radio), given by its url.
 */
public class GODeezerRadioPlayer extends GODeezerAbstractRadioPlayer {

	public GODeezerRadioPlayer(final Application application) {
		super(application);
	}

	@Override
	protected void playRadio(final RadioPlayer radioPlayer, final String url) {
		radioPlayer.playRadio(DeezerUtils.getRadioId(url));
	}
}
