/*
 * Describes one share target in a chooser: display name, optional metrics name and subtitle, icon,
 * an ordering weight and a launch strategy that yields the intent to start. Instances come from
 * the nested Builder, which requires a name and a strategy. setIntent selects a strategy that
 * always starts one fixed intent, while setPackageAndClassNames selects one that points the
 * caller's intent at a given activity. Equality uses weight and name, hashing uses weight only,
 * and the natural order puts larger weights first.
 */
package com.allevan.android.goevent.goframework.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOImageManager;

import java.util.Locale;

/**
 * Must be created via a {@link Builder}
 */
public class GOActivityResolveInfo implements Comparable<GOActivityResolveInfo> {

	/**
	 * the display name of this resolve info
	 */
	public String name;
	/**
	 * the name to use in metrics, if different than {@link #name}, {@link #name} is lowercased instead
	 */
	public String forceMetricsName;
	/**
	 * the subtitle to show, if any
	 */
	public CharSequence subtitle;	
	/**
	 * the icon to show
	 */
    public Drawable icon;

    /**
     * Drives hashing, equality and ordering; create never sets it, so it stays 0.0 unless assigned
     * directly.
     */
    public float weight;

    /**
     * the launch strategy
     */
    public LaunchStrategy launchStrategy;
	
    /**
     * Private, so instances come only from Builder.create or forFacebook.
     */
    private GOActivityResolveInfo() {
    }
    
    @Override
    public int hashCode() {
    	// Uses only weight, which keeps it consistent with equals: equal objects have equal bit
    	// patterns and so equal hashes.
    	return Float.floatToIntBits(weight) + 31;
    }
    
    /**
     * @return the service name to use for metrics
     */
    public String getMetricsName() {
    	// A non-empty forced name wins; otherwise the name is lowercased with Locale.US, e.g.
    	// "Facebook" gives "facebook". An empty forced name falls back the same way.
    	return !TextUtils.isEmpty(forceMetricsName) ? forceMetricsName : (name != null ? name.toLowerCase(Locale.US) : null);
    }
    
    @Override
    public boolean equals(Object obj) {
    	if (this == obj) {
    		return true;
    	}
    	if (obj == null) {
    		return false;
    	}
    	if (getClass() != obj.getClass()) {
    		return false;
    	}
    	GOActivityResolveInfo other = (GOActivityResolveInfo) obj;
    	// Comparing bit patterns makes NaN equal to NaN and 0.0 unequal to -0.0, matching
    	// hashCode.
    	if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
    		return false;
    	}
    	if (!TextUtils.equals(name, other.name)) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * For non-negative floats the int bit pattern grows with the value, so subtracting it orders
     * higher weights first, e.g. 2.0 before 1.0.
     */
    @Override
    public int compareTo(GOActivityResolveInfo another) {
    	// descending
		return Float.floatToIntBits(another.weight) - Float.floatToIntBits(weight);
    }
    
    /**
     * Uses the intent strategy, so getName and getPackageName on this entry read the component of
     * sharingIntent.
     */
    public static GOActivityResolveInfo forFacebook(Context context, Intent sharingIntent) {
    	return new GOActivityResolveInfo.Builder().setName("Facebook")
    			.setIcon(GOImageManager.from(context).getDesignDrawable("ic_launcher_facebook"))
    			.setIntent(sharingIntent).create();
    }
    
    /**
     * {@link GOActivityResolveInfo} builder
     */
    public static class Builder {
    	private CharSequence name;
    	private CharSequence forceMetricsName;
    	private CharSequence subtitle;
        private Drawable icon;
        private LaunchStrategy launchStrategy;

        public Builder setName(CharSequence name) {
        	this.name = name;
        	return this;
        }

        public Builder setForceMetricsName(CharSequence name) {
        	this.forceMetricsName = name;
        	return this;
        }
        
        public Builder setSubtitle(CharSequence subtitle) {
        	this.subtitle = subtitle;
        	return this;
        }
        
        public Builder setIcon(Drawable icon) {
        	this.icon = icon;
        	return this;
        }

        public Builder setIntent(Intent intent) {
        	this.launchStrategy = new IntentLaunchStrategy(intent);
        	return this;
        }

        public Builder setPackageAndClassNames(String packageName, String className) {
        	this.launchStrategy = new PackageClassLaunchStrategy(packageName, className);
        	return this;
        }

        public GOActivityResolveInfo create() {
        	// Both checks run at build time, so a missing name or strategy fails here instead of
        	// later in the chooser.
        	if (name == null || launchStrategy == null) {
        		throw new NullPointerException("A ResolveInfo must have at least a name and a LaunchStrategy");
        	}

            GOActivityResolveInfo resolveInfo = new GOActivityResolveInfo();
            // The name is converted to a String, while the subtitle stays a CharSequence and keeps
            // any styling.
            resolveInfo.name = name.toString();
            resolveInfo.forceMetricsName = forceMetricsName != null ? forceMetricsName.toString() : null;
            resolveInfo.subtitle = subtitle;
            resolveInfo.icon = icon;
            resolveInfo.launchStrategy = launchStrategy;

            return resolveInfo;
        }
    }

    /**
     * getTarget receives the chooser's shared intent and returns the intent to launch; the two
     * names identify the target activity.
     */
    public interface LaunchStrategy {
        public Intent getTarget(Intent source);
        public String getName();
        public String getPackageName();
    }

    private static class PackageClassLaunchStrategy implements LaunchStrategy {

        private String packageName;
        private String className;

        public PackageClassLaunchStrategy(String packageName, String className) {
            this.packageName = packageName;
            this.className = className;
        }

        @Override
        public Intent getTarget(Intent source) {
            // Sets the component on the passed intent itself and returns that same object, so the
            // caller's intent is left pointing at this activity.
            Intent target = source;
            target.setClassName(packageName, className);
            return target;
        }

        @Override
        public String getName() {
            return className;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }
    }

    private static class IntentLaunchStrategy implements LaunchStrategy {
        private Intent intent;

        public IntentLaunchStrategy(Intent intent) {
            this.intent = intent;
        }

        @Override
        public Intent getTarget(Intent source) {
            // Ignores source and always launches the intent given at construction.
            return intent;
        }

        @Override
        public String getName() {
            // Requires the intent to carry an explicit component; getComponent returns null
            // otherwise, and this call would then throw.
            return intent.getComponent().getClassName();
        }

        @Override
        public String getPackageName() {
            return intent.getComponent().getPackageName();
        }
    }
}
