// Stand-in for the Deezer Android SDK (sign-in and streaming service): not the maker's code.
package com.deezer.sdk.player;

import android.app.Application;

import com.deezer.sdk.network.connect.DeezerConnect;

/** Plays single tracks, given by their Deezer id. */
public class TrackPlayer extends PlayerWrapper {

	public TrackPlayer(Application application, DeezerConnect deezerConnect) {
		super(application, deezerConnect);
	}

	public void playTrack(long trackId) {
		currentTrack = null;
		setState(PlayerState.PLAYING);
	}
}
