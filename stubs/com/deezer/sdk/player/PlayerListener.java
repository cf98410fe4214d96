// Stand-in for the Deezer Android SDK (sign-in and streaming service): not the maker's code.
package com.deezer.sdk.player;

/** Told, on the main thread, of a player's state changes and errors. */
public interface PlayerListener {

	void onPlayerStateChange(PlayerState state);

	void onPlayerError(Exception exception);
}
