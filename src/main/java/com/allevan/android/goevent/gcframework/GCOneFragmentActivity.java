/*
 * Hosts a single fragment whose class, arguments and title come from intent extras, on top of the
 * menu bar and lifecycle forwarding of its base activity. On first creation it reads the class
 * from EXTRA_CLASS, builds it through its no-argument constructor, places it in the R.id.fragment
 * container and marks it active; any failure while doing so closes the activity. replaceFragment
 * later swaps in another fragment with a fade, and search, back presses and activity results are
 * routed to whichever fragment is in that container at the time. Subclasses may supply another
 * layout, but it must still hold that container.
 */
package com.allevan.android.goevent.gcframework;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.GOFragmentWrapper;
import com.ixbetra.R;

public abstract class GCOneFragmentActivity extends GOFragmentActivity {

	public static final String EXTRA_TITLE = "com.allevan.android.goevent.activity.EXTRA_TITLE";
	
	public static final String EXTRA_CLASS = "com.allevan.android.goevent.activity.EXTRA_CLASS";
	
	public static final String EXTRA_ARGS = "com.allevan.android.goevent.activity.EXTRA_ARGS";
	
	public static final String EXTRA_FAST_BACKGROUND = "com.allevan.android.goevent.activity.EXTRA_FAST_BACKGROUND";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Only when this extra is present does the overridden setTitle below run, so without it
		// the menu bar gets no centre title.
		if (getIntent().hasExtra(EXTRA_TITLE))
			setTitle(getIntent().getStringExtra(EXTRA_TITLE));

		final FragmentManager fragmentManager = getFragmentManager();
		// The layout comes from getBaseContentIdResId, which subclasses may override, and must be
		// set before the container check below.
		setContentView(getBaseContentIdResId());
		

		// Every fragment transaction in this class targets R.id.fragment, so a layout without it
		// stops creation here.
		if (findViewById(R.id.fragment) == null) {
			throw new IllegalArgumentException("Your base content XML need to have a R.id.fragment item...");
		}
		
		
		// On recreation the fragment manager restores the previous fragment itself, so a new one
		// is built only on first creation.
		if (savedInstanceState == null) {
			try {
				
				final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				@SuppressWarnings("unchecked")
				Class<? extends Fragment> cFragment = (Class<? extends Fragment>) getIntent().getSerializableExtra(EXTRA_CLASS);
				Bundle args = getIntent().getParcelableExtra(EXTRA_ARGS);

				// The class needs a public no-argument constructor; a missing class extra, a
				// missing constructor or a throwing constructor all end in the catch below.
				Fragment fragment = cFragment.getConstructor().newInstance();
				fragment.setHasOptionsMenu(true);
				fragment.setArguments(args);

				// Start fragment
				fragmentTransaction.replace(R.id.fragment, fragment, cFragment.getName());

				// The commit does not throw if state was already saved, and the transaction runs
				// later on the main thread, so the fragment is marked active before it is
				// attached.
				fragmentTransaction.commitAllowingStateLoss();
				// Only fragments implementing GOFragmentWrapper receive the active notification.
				if (fragment instanceof GOFragmentWrapper)
					((GOFragmentWrapper) fragment).onFragmentActive();
	
			} catch (Exception e) {
				// Any failure while building the fragment closes the activity instead of leaving
				// the container empty.
				finish();
			}
		}
	}
	

	/**
	 * Override allowed
	 * @return the layout resource used as content view.
	 */
	protected int getBaseContentIdResId() {
		return R.layout.go_base_fragment;
	}
	
	
	@Override
	public void setTitle(CharSequence title) {
		// Without an action bar the title is dropped; otherwise a bold, vertically centred label
		// that ellipsizes at its end becomes the menu bar's centre view, and the base setTitle is
		// never called.
		if (getActionBar() != null) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setText(title);
			getMenuBar().setCenterView(textView);
		}
	}
	
	
	/**
	 * Removes the current fragment from this activity and replaces it with the
	 * new one.
	 * 
	 * @param fragmentClass
	 * @param args
	 * @return the new fragment, or null if it could not be created.
	 */
	public Fragment replaceFragment(Class<? extends GOFragment> fragmentClass, Bundle args) {

		final FragmentManager fragmentManager = getFragmentManager();
		GCFragment fragment = null;
		try {
			final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			// The instance is cast to GCFragment, so the class must extend it; any other class
			// raises a cast exception that the catch below handles.
			fragment = (GCFragment) fragmentClass.getConstructor().newInstance();
			fragment.setHasOptionsMenu(true);
			fragment.setArguments(args);
			
			//Animations here
			fragmentTransaction.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set);
			
			// Start fragment
			fragmentTransaction.replace(R.id.fragment, fragment);
			
			fragmentTransaction.commitAllowingStateLoss();
			fragment.onFragmentActive();

		} catch (Exception e) {
			// On any failure the whole activity finishes and the caller gets null.
			finish();
			fragment = null;
		}
		return fragment;
	}
	
	@Override
	public boolean onSearchRequested() {
		// The fragment is looked up in the container at call time, so after replaceFragment the
		// newest fragment answers.
		Fragment actualFragment = getFragmentManager().findFragmentById(R.id.fragment);
		return ((GOFragmentWrapper) actualFragment).onSearchRequested();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment actualFragment = getFragmentManager().findFragmentById(R.id.fragment);
		// Results reach the current fragment after the activity's own handling.
		actualFragment.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public boolean onFastBackgroundDrawingRequested() {
		// Defaults to true when the extra is absent, matching the base class default.
		return getIntent().getBooleanExtra(EXTRA_FAST_BACKGROUND, true);
	}
	
	
	@Override
	public void onBackPressed() {
		GOFragmentWrapper fragment = (GOFragmentWrapper) getFragmentManager().findFragmentById(R.id.fragment);
		// Falls back to the default back behaviour when the container is empty or the fragment
		// returns false.
		if (fragment == null || !fragment.onBackPressed())
			// fragment can handle backpress or not
			super.onBackPressed();
	}
	
	
}
