// Stand-in for the Deezer Android SDK (sign-in and streaming service): not the maker's code.
// A radio's tracks come from the Deezer API through the DeezerConnect; the first one becomes the current track.
package com.deezer.sdk.player;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.deezer.sdk.model.Track;
import com.deezer.sdk.network.connect.DeezerConnect;

import org.json.JSONObject;

/** Plays a Deezer radio (a genre or editorial radio, or an artist's radio). */
public class RadioPlayer extends PlayerWrapper {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public RadioPlayer(Application application, DeezerConnect deezerConnect) {
		super(application, deezerConnect);
	}

	public void playRadio(long radioId) {
		start("radio/" + radioId + "/tracks");
	}

	public void playArtistRadio(long artistId) {
		start("artist/" + artistId + "/radio");
	}

	private void start(final String path) {
		setState(PlayerState.WAITING_FOR_DATA);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Track first = new Track(new JSONObject(deezerConnect.requestSync(path, null)).getJSONArray("data").getJSONObject(0));
					handler.post(new Runnable() {
						@Override
						public void run() {
							currentTrack = first;
							setState(PlayerState.PLAYING);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							notifyError(e);
						}
					});
				}
			}
		}).start();
	}
}
