/*
 * Base for retained fragments that follow audio playback. It gets the audio manager in onCreate
 * and lets subclasses register a receiver for the audio service's state-change and progress
 * broadcasts. connect and disconnect share a single flag, so at most one registration is active.
 * Calls must alternate, using the same receiver.
 */
package com.allevan.android.goevent.goframework;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.allevan.android.goevent.goframework.manager.GOAudioManager;

public abstract class GOAudioPlayerFragment extends GOSyncingFragment {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = GOAudioPlayerFragment.class.getSimpleName();
	
	protected GOAudioManager mAudioManager;
	private boolean connected = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.mAudioManager = (GOAudioManager)getGoeventService(GOBaseActivity.AUDIO_SERVICE);
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * With both flags false, the filter lists no action and so matches no broadcast, but the
	 * receiver is still registered and connected still becomes true.
	 */
	protected void connect(BroadcastReceiver broadcastReceiver, boolean listenPlaybackStateChanged, boolean listenPlaybackProgress) {
		if (!this.connected) {
			final IntentFilter filter = new IntentFilter();
			if (listenPlaybackStateChanged) {
				filter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED");
			}
			if (listenPlaybackProgress) {
				filter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS");
			}
			
			// A broadcast is delivered only if every category it carries is one of these two: this
			// app's package name or the audio service category.
			filter.addCategory(getActivity().getPackageName());
			filter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
			
			getActivity().registerReceiver(broadcastReceiver, filter);
			     			
			this.connected = true;
		}
	}
	protected void disconnect(BroadcastReceiver broadcastReceiver) {
		if (this.connected) {
			getActivity().unregisterReceiver(broadcastReceiver);
			this.connected = false;
		}
	}
	
	@Override
	protected Intent getSyncingIntent() {
		return null;
	}
	
	/**
	 * With the null intent from getSyncingIntent this returns false, unless a subclass overrides
	 * getSyncingIntent.
	 */
	@Override
	protected boolean isOutdated() {
		final Intent intent = getSyncingIntent();
		return intent != null;
	}
	
	@Override
	protected boolean isFragmentRetained() {
		return true;
	}
}
