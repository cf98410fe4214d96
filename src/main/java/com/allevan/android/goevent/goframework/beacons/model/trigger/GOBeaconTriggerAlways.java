/*
 * Trigger subtype with no conditions beyond the base mode and cooldown checks.
 */
package com.allevan.android.goevent.goframework.beacons.model.trigger;

public class GOBeaconTriggerAlways extends GOBeaconTrigger {
}
