package com.allevan.android.goevent.goframework.beacons.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A beacon region of the configuration: the beacons with this uuid, major and minor, and the triggers fired
 * when the device enters or leaves it. T is the beacon SDK's own region type.
 */
public class GOBeaconRegion<T> implements GOBeaconRegionProvider.ValidableModel {

    @SerializedName("id")
    private String identifier;

    @SerializedName("uuid")
    private UUID uuid;

    @SerializedName("major")
    private Integer major;

    @SerializedName("minor")
    private Integer minor;

    @SerializedName("triggers")
    private ArrayList<GOBeaconTrigger> triggers;

    private transient T manufacturerBeaconRegion;

    @Override
    public boolean tryToMakeValid(Context context) {
        boolean valid = !TextUtils.isEmpty(identifier) && uuid != null && major != null && minor != null;

        ArrayList<GOBeaconTrigger> validTriggers = new ArrayList<>();
        if (triggers != null) {
            for (GOBeaconTrigger trigger : triggers) {
                if (trigger != null && trigger.tryToMakeValid(context)) {
                    validTriggers.add(trigger);
                }
            }
        }
        triggers = validTriggers;

        if (!valid || triggers.isEmpty()) {
            Log.e(GOBeaconRegion.class.getSimpleName(), "Region " + identifier + " is invalid; will be ignored");
            valid = false;
        }

        return valid;
    }

    public void attachManufacturerBeaconRegion(T manufacturerBeaconRegion) {
        this.manufacturerBeaconRegion = manufacturerBeaconRegion;
    }

    public T getManufacturerBeaconRegion() {
        return manufacturerBeaconRegion;
    }

    public String getIdentifier() {
        return identifier;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public Iterable<GOBeaconTrigger> getTriggers() {
        return triggers;
    }
}
