/*
 * Packs a set of tabs (titles, fragment classes and per-tab argument bundles) into one Bundle, and
 * turns such a Bundle back into a segmented control that swaps fragments. The two create methods
 * write the tab keys with the first tab selected, and isSegmentedFragment detects that Bundle.
 * createSegmentedView reads it to draw one segment per name; when a different segment is tapped,
 * it rebuilds the Bundle with the new index and asks the hosting GOBaseActivity to replace the
 * fragment. The three tab arrays are copied into each rebuilt Bundle, so every switch carries the
 * full tab set forward.
 */
package com.allevan.android.goevent.goframework.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.widget.segmented.GCSegmentedView;
import com.allevan.android.goevent.gcframework.widget.segmented.GCSegmentedViewItem;
import com.allevan.android.goevent.goframework.GOBaseActivity;
import com.allevan.android.goevent.goframework.GOFragment;

public class GOSegmentedMaker {
	
	private static final String logTag = GOSegmentedMaker.class.getSimpleName();
	/**
	 * Key for the class array, stored as a Serializable and read back as Object[] when a segment
	 * is chosen.
	 */
	public final static String ARGS_TAB_CLASSES = "com.allevan.android.goevent.goframework.util.TAB_CLASSES";
	
	/**
	 * The first class becomes the fragment opened at first, so classNames needs at least one
	 * element. The cast is unchecked, so a class that is not a GOFragment is not rejected here.
	 */
	public static final FeatureHelper.FragmentIntent createSegmentedFragment(String[] names, Class<?>[] classNames, Bundle[] args) {
		FeatureHelper.FragmentIntent fragmentIntent = new FeatureHelper.FragmentIntent((Class<? extends GOFragment>) classNames[0]);
		fragmentIntent.args = createBundleForSegmentedFragment(names, classNames, args, false);
		return fragmentIntent;
	}
	
	// For when you need to return a Bundle which is already a segmented view
	public static Bundle createBundleForSegmentedFragment(String[] names, Class<?>[] classNames, Bundle[] args, boolean isCenterableTab) {
		// Lengths must match because a segment id indexes all three arrays directly. args may be
		// null, and then tabs get no extra arguments.
		if(names.length != classNames.length || (args != null && classNames.length != args.length))
			throw new IllegalArgumentException("names, classNames and Bundles are not the same length");
		
		Bundle tempArgs = new Bundle();
		tempArgs.putBoolean("com.allevan.android.goevent.activity.fragment.TAB_ENABLED", true);
		tempArgs.putInt("com.allevan.android.goevent.activity.fragment.CURRENT_ID", 0);
		tempArgs.putStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES", names);
		tempArgs.putSerializable(GOSegmentedMaker.ARGS_TAB_CLASSES, classNames);
		tempArgs.putParcelableArray("com.allevan.android.goevent.goframework.util.TAB_BUNDLES", args);
		
		// The first tab's own arguments are copied to the top level, so the first fragment reads
		// them next to the tab keys.
		if(args != null)
			tempArgs.putAll(args[0]);
		return tempArgs;
	}
	
	public static boolean isSegmentedFragment(Bundle args) {
		return args != null && args.getBoolean("com.allevan.android.goevent.activity.fragment.TAB_ENABLED");
	}
	
	@SuppressWarnings("unused")
	public static GCSegmentedView createSegmentedView(Activity activity, final Bundle currentBundle) {
		// replaceFragment exists only on GOBaseActivity. For any other activity, including null,
		// an error is logged and null is returned.
		if(activity != null && activity instanceof GOBaseActivity) {
			final int currentId = currentBundle.getInt("com.allevan.android.goevent.activity.fragment.CURRENT_ID", 0);
			final Activity act = activity;
			return new GCSegmentedView(activity, new GCSegmentedView.OnSegmentSelectedListener() {
				@Override
				public void onSegmentSelected(View childView, int id) {
					// Tapping the segment already shown does nothing. Example: currentId 0, tap id
					// 2 gives a Bundle with CURRENT_ID 2, merged with tempBundles[2], which opens
					// tempClasses[2].
					if(currentId != id) {
						Object[] tempClasses = (Object[]) currentBundle.getSerializable(ARGS_TAB_CLASSES);
						Parcelable[] tempBundles = currentBundle.getParcelableArray("com.allevan.android.goevent.goframework.util.TAB_BUNDLES");
						String[] tempName = currentBundle.getStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES");
						Bundle tempNewArgs = new Bundle();
						tempNewArgs.putBoolean("com.allevan.android.goevent.activity.fragment.TAB_ENABLED", true);
						tempNewArgs.putInt("com.allevan.android.goevent.activity.fragment.CURRENT_ID", id);
						tempNewArgs.putStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES", tempName);
						tempNewArgs.putSerializable(GOSegmentedMaker.ARGS_TAB_CLASSES, tempClasses);
						tempNewArgs.putParcelableArray("com.allevan.android.goevent.goframework.util.TAB_BUNDLES", tempBundles);
						// Without per-tab bundles, the new fragment gets only the tab keys.
						if(tempBundles != null)
							tempNewArgs.putAll((Bundle) tempBundles[id]);
						GOBaseActivity baseActivity = (GOBaseActivity) act;
						baseActivity.replaceFragment((Class<? extends GOFragment>) tempClasses[id], tempNewArgs);
					}
				}
				
				@Override
				public void createSegments(GCSegmentedView segmentedView) {
					if(currentBundle != null) {
						int index = 0;
						String[] name = currentBundle.getStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES");
						for(String s : name) {
							GCSegmentedViewItem item = segmentedView.addItem(s, index, s);
							// A segment's id is its position in the names array, so it lines up
							// with the class and bundle arrays; only the segment at currentId
							// starts selected.
							if(index == currentId)
								item.setSelected(true);
							else
								item.setSelected(false);
							index ++;
						}
					}
				}
			});
		}
		else
			Log.e(logTag, "You are not allowed to create a Segment view from an Activity that does not implement GOBaseActivity");
		return null;
	}
	
}
