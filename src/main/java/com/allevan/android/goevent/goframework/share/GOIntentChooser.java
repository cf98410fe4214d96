/*
 * Builds a share dialog for a target intent from two sources: entries added by the caller, then
 * activities found through the package manager for that intent and kept by an optional filter
 * policy. Configuration (included entries and policy) is taken into account only until the adapter
 * is first built. Building happens lazily on the first call to getChoiceCount, getChoiceAt or
 * createDialog, and later configuration calls are ignored. Picking an entry optionally sends
 * social and user-event metrics, then starts the activity produced by the entry's launch strategy.
 */
package com.allevan.android.goevent.goframework.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GOIntentChooser {

    /**
     * When empty or null, launchChoice sends no metrics at all.
     */
    private String metricAction;
    private String metricTarget;
	private Intent target;
    private List<GOActivityResolveInfo> included;
    private FilterPolicy filterPolicy;
    /**
     * Null until ensureAdapter runs; after that it marks the chooser as frozen for configuration.
     */
    private ResolveAdapter adapter;

    private Context context;
	
	public GOIntentChooser(Context context, Intent target) {
		this(context, target, null, null);
	}
	
	public GOIntentChooser(Context context, Intent target, String metricAction, String metricTarget) {
		// The application context is kept, so the chooser does not hold on to the caller's
		// activity; dialogs take their activity per call.
		this.context = context.getApplicationContext();
		this.target = target;
        this.metricAction = metricAction;
        this.metricTarget = metricTarget;
	}

	/**
	 * Silently ignored once the adapter exists, because the item list is already computed.
	 */
	public void setFilterPolicy(FilterPolicy filterPolicy) {
		if (adapter == null) {
			this.filterPolicy = filterPolicy;
		}
	}

	public void addIncluded(GOActivityResolveInfo resolveInfo) {
		if (adapter == null) {
			if (included == null) {
				included = new ArrayList<>();
			}
			included.add(resolveInfo);
		}
	}

	/**
	 * Removal uses GOActivityResolveInfo.equals, i.e. the first entry with the same weight and
	 * name.
	 */
	public void removeIncluded(GOActivityResolveInfo resolveInfo) {
		if (adapter == null) {
			if (included != null) {
				included.remove(resolveInfo);
			}
		}
	}

	/**
	 * Can trigger the package query, so calling this ends the configuration phase.
	 */
	public int getChoiceCount() {
		ensureAdapter();
		return adapter.getCount();
	}
	
	public GOActivityResolveInfo getChoiceAt(int position) {
		ensureAdapter();
		return adapter.getResolveInfo(position);
	}
	
	public boolean isInitialized() {
		return adapter != null;
	}
	
	public AlertDialog createDialog(final Activity activity) {
		ensureAdapter();

		AlertDialog out;
		// With no entries, a message-only dialog is shown instead of an empty list.
		switch (adapter.getCount()) {
		case 0:
			out = createNoChoicesDialog(activity);
			break;
		default:
			out = createChoiceDialog(activity);
			break;
		}

		return out;
	}
	
	private void ensureAdapter() {
		if (adapter == null) {
			adapter = new ResolveAdapter();
		}
	}
	
	private void launchChoice(GOActivityResolveInfo item, Activity activity) {
        if (!TextUtils.isEmpty(metricAction)) {
            // The same metrics name serves both the social metric and the "event_service" entry of
            // the user event.
            GOMetricsManager.from(context).sendSocial(item.getMetricsName(), metricAction, metricTarget);

            Bundle bundle = new Bundle();
            bundle.putString("event_service", item.getMetricsName());
            bundle.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction(metricAction));
            bundle.putString("event_identifier", metricTarget);

            GOMetricsManager.from(context).sendUserEvent("share", bundle);

        }

		// For package/class entries this sets the component on the shared target intent itself.
		activity.startActivity(item.launchStrategy.getTarget(target));
	}
	
	private AlertDialog createNoChoicesDialog(final Activity activity) {
		// Both dialogs use the platform dialog theme wrapped around the caller's activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Dialog));
		builder.setTitle(GOTextManager.from(activity).getString(GOTextManager.StringKey.generic_share));
		builder.setMessage(GOTextManager.from(activity).getString(GOTextManager.StringKey.generic_no_application));
		return builder.create();
	}
	
	private AlertDialog createChoiceDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Dialog));
		builder.setTitle(GOTextManager.from(activity).getString(GOTextManager.StringKey.generic_share));
		// -1 means no entry is preselected; a tap launches at once and dismisses the dialog.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				launchChoice(adapter.getResolveInfo(item), activity);
				dialog.dismiss();
			}
		});
		return builder.create();
	}
	
	/**
	 * Returns the live list, or null when nothing was added.
	 */
	public List<GOActivityResolveInfo> getIncluded() {
		return included;
	}
	
	public FilterPolicy getFilterPolicy() {
		return filterPolicy;
	}
	
	/**
	 * policy which defines which intent resolve info should be displayed
	 */
	public interface FilterPolicy {
		
		/**
		 * return true if the given package name should be displayed. False otherwise.
		 */
		public boolean shouldDisplayPackageNamed(String packageName);
		
	}
	
	/**
	 * should only be displayed packages that are different than the given ones
	 */
	public static class ExcludeFilterPolicy implements FilterPolicy {

		private String[] excludedPackages;

		public ExcludeFilterPolicy(String excludePackage) {
			this(new String[] {excludePackage});
		}
		
		public ExcludeFilterPolicy(String[] excludePackages) {
			this.excludedPackages = excludePackages;
		}
		
		@Override
		public boolean shouldDisplayPackageNamed(String packageName) {
			// A null array excludes nothing, so every package is shown; null entries inside it are
			// skipped.
			if (excludedPackages != null) {
				for (String exclude : excludedPackages) {
					if (exclude != null && exclude.equals(packageName)) {
						return false;
					}
				}
			}
			return true;
		}
		
	}

	/**
	 * should only be displayed packages that are in the given allow list
	 */
	public static class RestrictFilterPolicy implements FilterPolicy {
		
		private String[] restrictedPackages;

		public RestrictFilterPolicy(List<String> restrictedPackages) {
			// A null list becomes a null array, which in turn shows no packages.
			this(restrictedPackages == null ? null : restrictedPackages.toArray(new String[restrictedPackages.size()]));
		}
		
		public RestrictFilterPolicy(String[] restrictedPackages) {
			this.restrictedPackages = restrictedPackages;
		}
		
		@Override
		public boolean shouldDisplayPackageNamed(String packageName) {
			// Unlike the exclude policy, a null list shows nothing, and a package must match one
			// entry exactly, e.g. with ["a", "b"], "a" is shown and "c" is not.
			if (restrictedPackages != null) {
				for (String allow : restrictedPackages) {
					if (allow != null && allow.equals(packageName)) {
						return true;
					}
				}
				return false;
			}
			return false;
		}
		
	}

    private static class ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView iconView;
    }
	
	private class ResolveAdapter extends BaseAdapter {
		
		/**
		 * Included entries come first in insertion order, followed by queried activities; weight
		 * is not used to order them.
		 */
		private List<GOActivityResolveInfo> items;
		
		public ResolveAdapter() {
			items = new ArrayList<>();
			
			if (included != null) {
				for (GOActivityResolveInfo resolveInfo : included) {
					items.add(resolveInfo);
				}
			}
			
			PackageManager packageManager = context.getPackageManager();
			
			// MATCH_DEFAULT_ONLY limits results to activities declaring the default category,
			// which is what implicit startActivity can reach.
			List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);

			// Sorts the queried activities alphabetically by label; with zero or one result there
			// is nothing to sort.
			if (resolveInfos != null && resolveInfos.size() > 1) {
				Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));
			}
			
			for (ResolveInfo resolveInfo : resolveInfos) {
				String packageName = resolveInfo.activityInfo.packageName;
				
				// Without a policy every queried package is shown.
				boolean display = filterPolicy != null ? filterPolicy.shouldDisplayPackageNamed(packageName) : true;
				
				if (!display) {
					continue;
				}
				GOActivityResolveInfo.Builder builder = new GOActivityResolveInfo.Builder();
				builder.setName(resolveInfo.loadLabel(packageManager));
				builder.setIcon(resolveInfo.loadIcon(packageManager));
				// activityInfo.name is the activity class, so launching redirects the target
				// intent to exactly this component.
				builder.setPackageAndClassNames(packageName, resolveInfo.activityInfo.name);
				items.add(builder.create());
			}
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public GOActivityResolveInfo getItem(int position) {
			return getResolveInfo(position);
		}
		
		public GOActivityResolveInfo getResolveInfo(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				// Inflated with a null parent, so layout parameters of the item's root view are
				// not applied from a parent.
				convertView = LayoutInflater.from(context).inflate(R.layout.go_share_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
				viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				
				convertView.setTag(viewHolder);
			} else {
				// Recycled rows keep their holder in the tag, avoiding repeated findViewById
				// calls.
				viewHolder = (ViewHolder) convertView.getTag();
			}

			GOActivityResolveInfo resolveInfo = getResolveInfo(position);
			
			viewHolder.titleView.setText(resolveInfo.name);
			
			// The subtitle row is hidden for a null or empty subtitle, so a recycled row never
			// shows a previous entry's text.
			if (!TextUtils.isEmpty(resolveInfo.subtitle)) {
				viewHolder.subtitleView.setText(resolveInfo.subtitle);
				viewHolder.subtitleView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.subtitleView.setVisibility(View.GONE);
			}

			viewHolder.iconView.setImageDrawable(resolveInfo.icon);
			
			return convertView;
		}

	}

	
}
