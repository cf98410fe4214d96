// Stand-in for the Deezer Android SDK (sign-in and streaming service): not the maker's code.
package com.deezer.sdk.player;

public enum PlayerState {
	WAITING_FOR_DATA,
	PLAYING,
	PAUSED,
	PLAYBACK_COMPLETED,
	STOPPED,
	RELEASED
}
