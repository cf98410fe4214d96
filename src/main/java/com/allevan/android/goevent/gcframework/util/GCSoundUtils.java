/*
 * Plays short bundled sound effects, each enum constant carrying its raw resource id, unless the
 * user has turned sound off in the app's preferences.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.allevan.android.goevent.goframework.util.GOUtils;
import com.ixbetra.R;

public class GCSoundUtils {

	public static enum SoundEffect {
		Push(R.raw.push),
		PinDrop(R.raw.pin_drop),
		PinUp(R.raw.pin_up),
		FavoritesIn(R.raw.favourites_in),
		FavoritesOut(R.raw.favourites_out),
		QuizKO(R.raw.quiz_ko),
		QuizOK(R.raw.quiz_ok),
		Toc1(R.raw.toc1),
		Toc2(R.raw.toc2),
		Toc3(R.raw.toc3);
		
		int resId;
		
		SoundEffect(int resId) {
			this.resId = resId;
		}
	}
	
	public static void playSound(Context context, SoundEffect soundEffect) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
		
		// The flag is kept in the private "goevent" preferences under the key from
		// GOUtils.getSound(); if it has never been stored, sound defaults to on.
		boolean sound = sharedPreferences.getBoolean(GOUtils.getSound(), true);

		if (sound) {
			// A new player is created on every call, so overlapping effects play independently;
			// create returns null when the resource cannot be prepared, and the effect is then
			// skipped.
			MediaPlayer mediaPlayer = MediaPlayer.create(context, soundEffect.resId);
			if (mediaPlayer != null) {
				mediaPlayer.setOnCompletionListener(completionListener);
				mediaPlayer.start();
			}
		}
	}
	
	/**
	 * Shared by all players; it keeps no state and releases each player when its sound finishes.
	 */
	private static MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.stop();
			mp.release();
		}
	};
	
}
