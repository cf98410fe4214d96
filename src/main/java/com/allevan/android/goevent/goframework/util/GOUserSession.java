/*
 * Holds one process-wide session, created lazily from the application context, that owns the
 * Deezer helper; clear() drops it so the next from() builds a new one.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;

public class GOUserSession {

	private static GOUserSession instance;
	private GODeezer deezer;

	private GOUserSession(Context context) {
		if(!TextUtils.isEmpty("YOUR_DEEZER_APP_ID"))
			deezer = new GODeezer(context);
	}

	public static GOUserSession from(Context context) {
		if(instance == null)
			instance = new GOUserSession(context.getApplicationContext());
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	public GODeezer getGCDeezer() {
		return deezer;
	}

}
