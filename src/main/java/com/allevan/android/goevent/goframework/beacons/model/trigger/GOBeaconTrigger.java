/*
 * Beacon trigger model read from JSON, with a mode (enter or exit), a cooldown in minutes and a
 * list of actions. tryToMakeValid checks the required fields and prunes invalid actions.
 * shouldRespondOnEnterExit then compares the event mode and checks the cooldown, and fire runs
 * every action and stores the fire time. The cooldown check and fire share state through the
 * private "beacons" preferences, keyed by trigger id and holding seconds since the epoch.
 */
package com.allevan.android.goevent.goframework.beacons.model.trigger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.action.GOAbstractBeaconAction;
import com.allevan.android.goevent.goframework.manager.GOBeaconManager;

import java.util.ArrayList;

public class GOBeaconTrigger implements GOBeaconRegionProvider.ValidableModel {
	public enum TriggerMode {
		onEnter,
		onExit
	}

	@SerializedName("id")
	private String triggerId;

	@SerializedName("mode")
	protected TriggerMode mode;

	@SerializedName("range_time")
	protected Integer rangeTime;

	@SerializedName("actions")
	private ArrayList<GOAbstractBeaconAction> actions;

	/**
	 * Launches each action with this trigger's id, then records the current time, which restarts
	 * the cooldown checked by isAlreadyTriggeredInRangeTime.
	 */
	public void fire(Context context) {
		// Preferences holding the last fire time of each trigger
		SharedPreferences prefs = context.getSharedPreferences("beacons", Context.MODE_PRIVATE);
		long nowInSeconds = System.currentTimeMillis() / 1000;

		for (GOAbstractBeaconAction action : actions) {
			action.launch(context, triggerId);
		}

		// Save the last time the trigger was fired
		prefs.edit().putLong(triggerId, nowInSeconds).apply();
	}

	// CHECKS

	public boolean shouldRespondOnEnterExit(TriggerMode newMode, Context context) {
		Log.d(GOBeaconManager.LOG_TAG, triggerId + " should trigger?");

		// check the trigger mode is the actual mode
		if (newMode == mode) {
			Log.d(GOBeaconManager.LOG_TAG, "    trigger mode is ok! " + newMode);

			if (isAlreadyTriggeredInRangeTime(context)) {
				Log.d(GOBeaconManager.LOG_TAG, "    rangeTime is ok!");
				Log.d(GOBeaconManager.LOG_TAG, "    yes!");
				return true;
			}
		}

		Log.d(GOBeaconManager.LOG_TAG, "    no!");
		return false;
	}

	/**
	 * Returns true when the last fire is more than rangeTime minutes ago, e.g. a rangeTime of 5
	 * needs over 300 s. A trigger never fired reads 0, so it passes.
	 */
	protected boolean isAlreadyTriggeredInRangeTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("beacons", Context.MODE_PRIVATE);
		long lastActivationTime = prefs.getLong(triggerId, 0);
		long nowInSeconds = System.currentTimeMillis() / 1000;

		return (nowInSeconds - lastActivationTime) > (rangeTime * 60);
	}

	@Override
    public boolean tryToMakeValid(Context context) {
		boolean valid = (triggerId != null && !triggerId.isEmpty() && mode != null && rangeTime != null);

		// Actions that fail their own validation are dropped. Null actions become an empty list,
		// which makes the trigger invalid.
		ArrayList<GOAbstractBeaconAction> listActionsValid = new ArrayList<>();	// Create a new List of BeaconAction valid
		if (this.actions != null) {
			for (GOAbstractBeaconAction action : this.actions) {
				if (action.tryToMakeValid(context)) {									// If an action is valid then add it
					listActionsValid.add(action);
				}
			}
		}
		this.actions = listActionsValid; // Save All actions associates to this trigger valid array in the trigger

		if (!valid || this.actions.isEmpty()) {
			Log.e(GOBeaconTrigger.class.getSimpleName(), "Trigger is invalid; will be ignored");
			valid = false;
		}

        return valid;
    }

    public String getId() {
        return triggerId;
    }
}
