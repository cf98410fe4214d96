/*
 * Shows the notification inbox as a list fed from GONotificationManager, switching between the
 * list and a StatefulView that shows an empty or a disabled state. onCreateView wires the view,
 * the adapter and two listeners: new notifications from the manager and changes to the GCM
 * preferences. onDestroy removes both listeners. Every change funnels into refreshViewState, which
 * picks the state of the StatefulView and shows the list only when the adapter holds items.
 * Tapping a rich notification hands its id back to the manager for processing.
 */
package com.allevan.android.goevent.root.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider;
import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellNotification;
import com.allevan.android.goevent.modules.base.settings.SettingsListActivity;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.List;

public class GONotificationsListFragment extends GORightMenuSubFragment 
	implements SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener,
	GONotificationManager.NotificationListener, GOMetricsNameProvider {

	private ListView listView;
	private ArrayAdapter<AbsNotification> adapter;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
	
		final View view = inflater.inflate(R.layout.notification_list, null);
		this.listView = (ListView) view.findViewById(android.R.id.list);
		
		// remove the default list separator color
        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(this.listView);  

        // view
        dressStatefullView(view, getActivity());
        // Stored in the base class field used by addEmptyButton and updateEmptyOrOneView.
        this.mEmptyOrOneLayout = (ViewGroup) view.findViewById(R.id.empty_or_one_frame);
                
        // adapter
        this.adapter = new NotificationListAdapter(getContext(), GONotificationManager.from(getContext()).getNotificationsList());
        this.listView.setAdapter(this.adapter);        
        
        // listener
        this.listView.setOnItemClickListener(this);
        // These registrations are paired with the removals in onDestroy; dropping either side
        // leaves this fragment registered after it is gone.
        GONotificationManager.from(getContext()).addNotificationListener(this);
        getContext().getSharedPreferences(GOUtils.getGCMPrefs(), Activity.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        
        // view
        refreshViewState();
        return view;
	}
	
	@Override
	protected void dressStatefullView(final View v, final Context ctx) {
		
		// Configures two states: the empty one for an enabled but empty inbox, and the error one
		// shown when notifications are turned off.
		this.statefullView = (StatefulView) v.findViewById(R.id.stateful_view);
        this.statefullView.setEmptyImageResource("design_notification_empty_on");
        this.statefullView.setEmptyTitle(GOTextManager.from(ctx).getString(GOTextManager.StringKey.notification_inbox_empty_title));
        this.statefullView.setEmptySubtitle(GOTextManager.from(ctx).getString(GOTextManager.StringKey.notification_inbox_empty_subtitle));
        
        this.statefullView.setErrorImageResource("design_notification_empty_off");
        this.statefullView.setErrorTitle(GOTextManager.from(ctx).getString(GOTextManager.StringKey.notification_inbox_disabled_title));
        
        final SpannableString disabledNotificationSettingsShortcut = new SpannableString(GOTextManager.from(ctx).getString(GOTextManager.StringKey.notification_inbox_disabled_subtitle));
        // The whole disabled subtitle, from 0 to its length, is one clickable span that opens the
        // settings screen with the modal extra set.
        disabledNotificationSettingsShortcut.setSpan(new ClickableSpan() {
			@Override
			public void onClick(final View widget) {
				final Intent intent = new Intent(getActivity(), SettingsListActivity.class);
                intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
                startActivity(intent);
			}
			
			@Override
			public void updateDrawState(final TextPaint ds) {
				// super sets the default link styling first, and the colour is then overwritten
				// with the theme "text" colour.
				super.updateDrawState(ds);
				ds.setColor(GOColorManager.from(ctx).getColor("text"));
			}
		}, 0, disabledNotificationSettingsShortcut.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        
        this.statefullView.setErrorSubtitle(disabledNotificationSettingsShortcut);
	}
	
	@Override
	protected void specificRefresh() {
		// nothing
	}
	
	/**
	 * Beyond re-checking state, notifyDataSetChanged rebuilds the rows, so the relative-time
	 * subtitles are recomputed against the current clock.
	 */
	@Override
    protected void onPageChanged() {
		super.onPageChanged();
        refreshViewState();
        this.adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		GONotificationManager.from(getContext()).removeNotificationListener(this);
		getContext().getSharedPreferences(GOUtils.getGCMPrefs(), Activity.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
		
	}
	
	/**
	 * The callback may arrive off the UI thread, so adapter changes are posted to it. They are
	 * skipped if the fragment has no activity. An empty list leaves the current contents
	 * untouched; otherwise the adapter contents are replaced wholesale.
	 */
	@Override
	public void onNotificationAdded(final ArrayList<AbsNotification> notifications) {
		final Activity activity = getActivity();
		if (null != activity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!notifications.isEmpty()) {
						adapter.clear();
						adapter.addAll(notifications);
						refreshViewState();
					}
				}
			});
		}
	}
	
	@Override
    public String getMetricsViewName() {
        return "/rightmenu/notificationinbox";
    }
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Only rich notifications react to a tap; onItemClick checks isRich itself rather than
		// relying on the cell's enabled flag.
		AbsNotification notification = this.adapter.getItem(position);
		if (notification.isRich()) {
			GONotificationManager.from(getContext()).processNotification(notification.getId(), false);
		}
		
	}
	
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		refreshViewState();
	}
	
	private boolean isNotificationEnabled() {
    	// Read from the "goevent" preferences and defaults to true, so a missing key counts as
    	// enabled.
    	final boolean enabled = getContext().getSharedPreferences("goevent", Activity.MODE_PRIVATE).getBoolean(GOUtils.getNotification(), true);
    	return enabled;
    }
	
	/**
	 * Guarded against a missing context, since the preference and notification callbacks can fire
	 * while the fragment is detached.
	 */
	private void refreshViewState() {
		if (null != this.getContext()) {
			
			// show the error state when notifications are disabled in the settings
			if (this.isNotificationEnabled()) {
				this.statefullView.setState(StatefulView.STATE_EMPTY);
			} else {
				this.statefullView.setState(StatefulView.STATE_ERROR);
			}
			
			// A null adapter counts as empty, which happens during the adapter's own constructor
			// call.
			if (this.adapter != null && !this.adapter.isEmpty()) {
				this.statefullView.setVisibility(View.GONE);
				this.listView.setVisibility(View.VISIBLE);
			} else {
				this.listView.setVisibility(View.GONE);
				this.statefullView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	private class NotificationListAdapter extends ArrayAdapter<AbsNotification> {
		
		private Context context;
		
		public NotificationListAdapter(final Context context, final List<AbsNotification> notifications) {
			super(context, 0, notifications);
			this.context = context;
			// At this point the outer adapter field is still null, so this call shows the
			// StatefulView.
			refreshViewState();
		}
		
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			AbsNotification notification = getItem(position);
			final GOListViewCellNotification v;
			if (null == convertView) {
				v = new GOListViewCellNotification(context);
			} else {
				// Reuse is safe because this adapter only ever creates GOListViewCellNotification
				// cells.
				v = (GOListViewCellNotification) convertView;
			}
			
			// With minResolution 0, a timestamp five minutes old reads as a relative span such as
			// "5 minutes ago".
			v.setSubtitle(DateUtils.getRelativeTimeSpanString(notification.getTimestamp(), System.currentTimeMillis(), 0));
			v.setSubtitleColor(GOColorManager.from(context).getColorStateList("text_hint"));
			v.setSubtitle2(notification.getTitle());
			v.setSubtitle2Color(GOColorManager.from(context).getColorStateList("text"));
			v.setSubtitle2LineCount(5);
			v.setSize(GOListViewCell.CellSize.Adaptative);
			// Both accessory images are built anew on every call, replacing the ones in a reused
			// cell.
			ImageView img = new ImageView(context);
			img.setImageDrawable(GOImageManager.from(context).getDesignColoredDrawable("rightmenu_notification_more_infos", "text", "text"));
			img.setVisibility(View.GONE);
			v.setRightAccessoryView(img);
			
			ImageView unreadIndicator = new ImageView(context);
			unreadIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.unread_indicator));
			// INVISIBLE rather than GONE keeps the indicator's space reserved, so text stays
			// aligned across rows.
			unreadIndicator.setVisibility(View.INVISIBLE);
			v.setLeftAccessoryView(unreadIndicator);
			
			// Rich cells show the more-info arrow and get pressed feedback; other cells are
			// disabled with a plain transparent background.
			if (notification.isRich()) {
				img.setVisibility(View.VISIBLE);
				v.setEnabled(true);
				v.setBackgroundColor(GOColorManager.from(getContext()).getStateListColorDrawable("transparent", "list_cell_pressed"));
			} else {
				v.setEnabled(false);
				v.setBackgroundColor(GOColorManager.from(getContext()).getStateListColorDrawable("transparent"));
			}
			if (notification.isUnread()) {
				// unread state is not displayed
			}
			return v;
		}	
	}
}
