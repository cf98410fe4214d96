// Stand-in for the Deezer Android SDK (sign-in and streaming service): not the maker's code.
// Its players hold a state and tell their listeners when it changes; they play no sound.
package com.deezer.sdk.player;

import android.app.Application;

import com.deezer.sdk.model.Track;
import com.deezer.sdk.network.connect.DeezerConnect;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayerWrapper {

	protected final DeezerConnect deezerConnect;
	private final List<PlayerListener> listeners = new ArrayList<PlayerListener>();
	private PlayerState state = PlayerState.STOPPED;
	protected Track currentTrack;

	public PlayerWrapper(Application application, DeezerConnect deezerConnect) {
		this.deezerConnect = deezerConnect;
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.add(listener);
	}

	public PlayerState getPlayerState() {
		return state;
	}

	public Track getCurrentTrack() {
		return currentTrack;
	}

	/** Resumes the current track. */
	public void play() {
		setState(PlayerState.PLAYING);
	}

	public void pause() {
		setState(PlayerState.PAUSED);
	}

	public void stop() {
		setState(PlayerState.STOPPED);
	}

	public void release() {
		setState(PlayerState.RELEASED);
		listeners.clear();
	}

	protected void notifyError(Exception exception) {
		setState(PlayerState.STOPPED);
		for (PlayerListener listener : new ArrayList<PlayerListener>(listeners)) {
			listener.onPlayerError(exception);
		}
	}

	protected void setState(PlayerState newState) {
		state = newState;
		for (PlayerListener listener : new ArrayList<PlayerListener>(listeners)) {
			listener.onPlayerStateChange(newState);
		}
	}
}
