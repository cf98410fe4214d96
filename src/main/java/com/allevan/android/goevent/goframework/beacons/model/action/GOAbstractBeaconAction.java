package com.allevan.android.goevent.goframework.beacons.model.action;

import android.content.Context;

import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;

/**
 * What a beacon trigger does when it fires; the JSON "type" of the action picks the subclass.
 */
public abstract class GOAbstractBeaconAction implements GOBeaconRegionProvider.ValidableModel {

    public abstract void launch(Context context, String triggerId);
}
