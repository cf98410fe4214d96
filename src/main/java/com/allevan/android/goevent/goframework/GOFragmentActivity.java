/*
 * Base activity that applies an optional theme from the launching intent, builds a menu bar with a
 * close button when no custom theme is given, and forwards lifecycle callbacks, menu selections,
 * search requests, activity launches and service lookups to a GOActivityHandler it owns. Each
 * forwarded callback calls the superclass first and then the handler. Permission results are also
 * passed to PermissionHelper after the superclass. Fragment replacement does nothing and returns
 * null here; subclasses may override it and may also turn off fast background drawing.
 */
package com.allevan.android.goevent.goframework;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.gcframework.GCIntent;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;
import com.ixbetra.R;

public abstract class GOFragmentActivity extends Activity implements MenuBarOwner, GOBaseActivity {
	
	private MenuBar menuBar;
	
	private ImageView customLeftButton;
	private GOActivityHandler activityHandler = new GOActivityHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records whether the intent supplied a theme, which decides below whether the close
		// button and menu bar are created.
		boolean hasCustomTheme = false;
		if(getIntent() != null && getIntent().hasExtra(GCIntent.EXTRA_THEME))
		{
			// setTheme runs before super.onCreate so the theme is in place when the window is set
			// up; the fallback style is used only if the extra holds no int.
			setTheme(getIntent().getIntExtra(GCIntent.EXTRA_THEME, R.style.Goevent));
			hasCustomTheme = true;
		}
		super.onCreate(savedInstanceState);
		
		// Without a custom theme, show a left button that closes this activity
		if (!hasCustomTheme && getActionBar() != null) {
			customLeftButton = new ImageView(this);
			customLeftButton.setImageDrawable(new AutoColorDrawableAutoPressed(this,"menubar_button_modalarrow","menubar_global"));
			customLeftButton.setContentDescription(GOTextManager.from(this).getString(GOTextManager.StringKey.menuBar_button_leftArrow_accessibility));
			customLeftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			
			// With a custom theme or no action bar this line is skipped, so menuBar stays null and
			// getMenuBar returns null.
			menuBar = new MenuBar(this, customLeftButton, null);
		}
		
		// The handler's onCreate runs after the menu bar, if any, exists.
		activityHandler.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results also go to PermissionHelper, after the superclass has handled them.
		PermissionHelper.with(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		activityHandler.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		activityHandler.startActivityForResult(intent, requestCode);
	}
	
	
	/**
	 * Whether fast background drawing is requested.
	 * <br/>
	 * Override this method to disable the feature.
	 * 
	 * @return true by default.
	 */
	public boolean onFastBackgroundDrawingRequested() {
		return true;
	}
	
	public Object getGoeventService(String name) {
		return activityHandler.getGoeventService(name);
	}

	/**
	 * These activities lay out their own views: they hold no fragment to replace.
	 * {@link com.allevan.android.goevent.gcframework.GCOneFragmentActivity} does.
	 *
	 * @return null
	 */
	@Override
	public Fragment replaceFragment(Class<? extends GOFragment> fragmentClass, Bundle args) {
		return null;
	}

	
	@Override
	public MenuBar getMenuBar() {
		return menuBar;
	}
	
	@Override
	public void resetMenuBar() {
		// Puts the original close button back only when another button has replaced it, comparing
		// by reference.
		if (menuBar.getCustomLeftButton() != customLeftButton) {
			menuBar.setCustomLeftButton(customLeftButton);
		}
	}

}
