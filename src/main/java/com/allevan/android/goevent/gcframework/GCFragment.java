package com.allevan.android.goevent.gcframework;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.gcframework.util.GCBlurEffectUtils;
import com.ixbetra.R;

public class GCFragment extends Fragment {
	
	/**
	 * This flag holds the state of the fragment (active / inactive).
	 */
	private boolean fragmentActive = false;
	
	
	/**
	 * This method is called when a search is requested. Default is set to false
	 * but you may override to provide action to deliver.
	 * 
	 * @return if the search request was handled.
	 */
	public boolean onSearchRequested(){
		return false;
	}
	
	
	/**
	 * A simple helper to retrieve the application context.
	 */
	@Override
	public Context getContext() {
		// Returns the application context, not the activity, so activity theme and window are not
		// available from it. Calling it while detached throws a NullPointerException.
		return getActivity().getApplicationContext();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the options menu each time this fragment resumes, so the menu matches the
		// fragment now shown.
		getActivity().invalidateOptionsMenu();
	}
	
	
	/**
	 * This method is called when this fragment is now the active one of the
	 * FragmentActivity. Default implementation only records the state; it may
	 * be overridden by your application to implement your assumption.
	 * 
	 * <br/>
	 * <br/>
	 * 
	 * It is especially useful when you have a custom ActionBar embedded in a
	 * FragmentActivity. Each time the fragment requests focus from the
	 * FragmentActivity, this method must be called.
	 */
	public void onFragmentActive() {
		this.fragmentActive = true;
	}

	
	/**
	 * This method is called when this fragment is no longer the active one of
	 * the FragmentActivity. Default implementation only records the state; it
	 * may be overridden by your application to implement any clean up assumption.
	 * 
	 * The same comment as above applies here.
	 */
	public void onFragmentInactive() {
		this.fragmentActive = false;
	}

	/**
	 * @return if this fragment is currently the active one of its
	 *         FragmentActivity.
	 */
	protected boolean isActive() {
		return fragmentActive;
	}

	/**
	 * This method should be called when the fragment knows for sure it become
	 * the active one.
	 */
	public void activateFragmentIfInactive() {
		// Keeps an overridden onFragmentActive from running twice while already active.
		if (!fragmentActive)
			onFragmentActive();
	}

	
	/**
	 * This method is called when the back button is pressed.
	 * <br/><br/>
	 * 
	 * Returns false by default.
	 * @return if you handled the user's response.
	 */
	public boolean onBackPressed() {
		return false;
	}
	
	
	@Override
	public void startActivity(Intent intent) {
		// When detached, the intent is dropped without starting anything, since super is not
		// called here.
		Activity activity = getActivity();
		if (activity != null) {
			if (intent.getBooleanExtra(GCIntent.EXTRA_PRESENT_AS_MODAL, false))
				activity.overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed);
			activity.startActivity(intent);
			// The screen is copied only after the launch is requested.
			if (intent.getBooleanExtra(GCIntent.EXTRA_BLUR_BACKGROUND, false))
				GCBlurEffectUtils.copyCurrentScreen(activity);
		}
	}
	
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Super always runs, but the modal transition and blur apply only while attached.
		super.startActivityForResult(intent, requestCode);
		Activity activity = getActivity();
		if (activity != null && intent.getBooleanExtra(GCIntent.EXTRA_PRESENT_AS_MODAL, false))
			activity.overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed);
		if (activity != null && intent.getBooleanExtra(GCIntent.EXTRA_BLUR_BACKGROUND, false))
			GCBlurEffectUtils.copyCurrentScreen(activity);
	}
	
	
	protected boolean isFragmentInModal() {
		if (getActivity() != null)
			return getActivity().getIntent().getBooleanExtra(GCIntent.EXTRA_PRESENT_AS_MODAL, false);
		// A detached fragment is reported as modal.
		return true;
	}

}
