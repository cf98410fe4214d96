/*
 * Gives a sliding-menu activity the same shared behaviour as the framework's other activities by
 * forwarding lifecycle callbacks, menu selections, search requests, activity launches and service
 * lookups to a GOActivityHandler it owns. Each forwarded lifecycle callback calls the superclass
 * first and the handler second, so the handler always sees state the base class has already set
 * up.
 */
package com.allevan.android.goevent.gcframework;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.allevan.android.goevent.goframework.GOActivityHandler;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public abstract class GCSliddingFragmentActivity extends SlidingFragmentActivity {
	
	/**
	 * Created by the field initializer, so the handler exists before onCreate is forwarded to it.
	 */
	private GOActivityHandler activityHandler = new GOActivityHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityHandler.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The handler gets first claim on a menu item; the superclass only sees items the handler
		// does not consume.
		if (activityHandler.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		activityHandler.onContentChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityHandler.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		activityHandler.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		activityHandler.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		activityHandler.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityHandler.onDestroy();
	}
	
	@Override
	public boolean onSearchRequested() {
		return activityHandler.onSearchRequested();
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The handler runs only after the superclass has started the launch.
		activityHandler.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		activityHandler.startActivityForResult(intent, requestCode);
	}
	
	
	public Object getGoeventService(String name) {
		return activityHandler.getGoeventService(name);
	}
}
