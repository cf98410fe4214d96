package com.allevan.android.goevent.goframework.beacons;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.allevan.android.goevent.goframework.beacons.model.GOBeaconRegion;
import com.allevan.android.goevent.goframework.beacons.model.action.GOAbstractBeaconAction;
import com.allevan.android.goevent.goframework.beacons.model.deserializer.GOBeaconActionTypeDeserializer;
import com.allevan.android.goevent.goframework.beacons.model.deserializer.GOBeaconTriggerTypeDeserializer;
import com.allevan.android.goevent.goframework.beacons.model.deserializer.GOIntegerDeserializer;
import com.allevan.android.goevent.goframework.beacons.model.deserializer.GOUUIDDeserializer;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * Reads the beacon regions of the configuration (a JSON array of regions, each with its triggers and their actions)
 * and keeps the valid ones. T is the beacon SDK's own region type, attached to each region once it is built.
 */
public class GOBeaconRegionProvider<T> {

    public static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(GOBeaconTrigger.class, new GOBeaconTriggerTypeDeserializer())
            .registerTypeAdapter(GOAbstractBeaconAction.class, new GOBeaconActionTypeDeserializer())
            .registerTypeAdapter(Integer.class, new GOIntegerDeserializer())
            .registerTypeAdapter(UUID.class, new GOUUIDDeserializer())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    private final ArrayList<GOBeaconRegion<T>> goBeaconRegions = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public GOBeaconRegionProvider(Context context, String beaconsConfig) {
        if (TextUtils.isEmpty(beaconsConfig)) {
            return;
        }

        GOBeaconRegion<T>[] regions;
        try {
            regions = gson.fromJson(beaconsConfig, GOBeaconRegion[].class);
        } catch (JsonParseException | IllegalStateException e) {
            Log.e(GOBeaconRegionProvider.class.getSimpleName(), "Invalid beacons configuration; no region", e);
            return;
        }

        if (regions != null) {
            for (GOBeaconRegion<T> region : regions) {
                if (region != null && region.tryToMakeValid(context)) {
                    goBeaconRegions.add(region);
                }
            }
        }
    }

    public Collection<GOBeaconRegion<T>> getGoBeaconRegion() {
        return goBeaconRegions;
    }

    /** The region to which the given SDK region was attached, or null. */
    public GOBeaconRegion<T> findGoBeaconRegion(T manufacturerBeaconRegion) {
        for (GOBeaconRegion<T> region : goBeaconRegions) {
            if (region.getManufacturerBeaconRegion() != null && region.getManufacturerBeaconRegion().equals(manufacturerBeaconRegion)) {
                return region;
            }
        }
        return null;
    }

    /** A part of the configuration that can check itself, dropping what is invalid in it. */
    public interface ValidableModel {
        boolean tryToMakeValid(Context context);
    }
}
