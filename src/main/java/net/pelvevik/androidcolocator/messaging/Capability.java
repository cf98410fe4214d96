/*
 * Immutable Wire message holding six optional BOOL flags: scan and advert flags for btle and btc,
 * plus network and GPS location. It is built directly or through Capability$Builder; equals
 * compares all six flags with null-safe checks, and hashCode combines them once and caches the
 * result.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Capability extends Message {

	/**
	 * Every default is false, but nothing here applies them: an unset flag stays null, and equals
	 * treats null and false as different values.
	 */
	public static final Boolean DEFAULT_BTLESCAN = false;
	public static final Boolean DEFAULT_BTLEADVERT = false;
	public static final Boolean DEFAULT_BTCSCAN = false;
	public static final Boolean DEFAULT_BTCADVERT = false;
	public static final Boolean DEFAULT_LOCATIONNETWORK = false;
	public static final Boolean DEFAULT_LOCATIONGPS = false;

	@ProtoField(tag = 1, type = Message.Datatype.BOOL)
	public final Boolean btleScan;

	@ProtoField(tag = 2, type = Message.Datatype.BOOL)
	public final Boolean btleAdvert;

	@ProtoField(tag = 3, type = Message.Datatype.BOOL)
	public final Boolean btcScan;

	@ProtoField(tag = 4, type = Message.Datatype.BOOL)
	public final Boolean btcAdvert;

	@ProtoField(tag = 5, type = Message.Datatype.BOOL)
	public final Boolean locationNetwork;

	@ProtoField(tag = 6, type = Message.Datatype.BOOL)
	public final Boolean locationGps;

	/**
	 * Six Boolean parameters of the same type in tag order; a positional caller can swap two of
	 * them without a compile error.
	 */
	public Capability(Boolean btleScan, Boolean btleAdvert, Boolean btcScan, Boolean btcAdvert, Boolean locationNetwork, Boolean locationGps) {
		this.btleScan = btleScan;
		this.btleAdvert = btleAdvert;
		this.btcScan = btcScan;
		this.btcAdvert = btcAdvert;
		this.locationNetwork = locationNetwork;
		this.locationGps = locationGps;
	}

	Capability(Capability$Builder builder) {
		this(builder.btleScan, builder.btleAdvert, builder.btcScan, builder.btcAdvert, builder.locationNetwork, builder.locationGps);
		setBuilder(builder);
	}

	@Override
	public final boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Capability)) {
			return false;
		}
		Capability o = (Capability) other;
		return equals(btleScan, o.btleScan)
				&& equals(btleAdvert, o.btleAdvert)
				&& equals(btcScan, o.btcScan)
				&& equals(btcAdvert, o.btcAdvert)
				&& equals(locationNetwork, o.locationNetwork)
				&& equals(locationGps, o.locationGps);
	}

	@Override
	public final int hashCode() {
		// Boolean.hashCode gives 1231 for true and 1237 for false, and null adds 0; each step
		// first multiplies by 37, so the same values in different positions give different hashes.
		int result = hashCode;
		if (result == 0) {
			result = btleScan != null ? btleScan.hashCode() : 0;
			result = result * 37 + (btleAdvert != null ? btleAdvert.hashCode() : 0);
			result = result * 37 + (btcScan != null ? btcScan.hashCode() : 0);
			result = result * 37 + (btcAdvert != null ? btcAdvert.hashCode() : 0);
			result = result * 37 + (locationNetwork != null ? locationNetwork.hashCode() : 0);
			result = result * 37 + (locationGps != null ? locationGps.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

}
