/*
 * Callback pair a fragment gets when it gains or loses active status.
 */
package com.allevan.android.goevent.gcframework;

public interface GCFragmentStateListener {
	
	public void onFragmentActive();
	public void onFragmentInactive();

}
