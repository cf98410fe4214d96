/*
 * Immutable Wire message carrying Bluetooth timing and mode settings, all optional: INT32
 * durations, two BOOL flags, a batch window and a state string. It is made with the ten-argument
 * constructor or via BTSettings$Builder; equals walks all ten fields, and hashCode combines them
 * once and caches the result.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class BTSettings extends Message {

	/**
	 * Defaults for absent fields; nothing in this class applies them, so a field that was not set
	 * stays null and substituting these constants is left to the code reading the message.
	 */
	public static final Integer DEFAULT_BTLEALTBEACONSCANTIME = 0;
	public static final Integer DEFAULT_BTLEBEACONSCANTIME = 0;
	public static final Integer DEFAULT_BTLEADVERTISETIME = 0;
	public static final Integer DEFAULT_BTCENQUIRYTIME = 0;
	public static final Integer DEFAULT_IDLETIME = 0;
	public static final Integer DEFAULT_OFFTIME = 0;
	public static final Boolean DEFAULT_BTCDISCOVERABLE = false;
	public static final String DEFAULT_STATE = "";
	public static final Boolean DEFAULT_ALTBEACONSCAN = false;
	public static final Integer DEFAULT_BATCHWINDOW = 0;

	/**
	 * Wire encodes by these tags, not by declaration order; tags 1 to 9 are used and state sits at
	 * 13, so a new field needs an unused tag, and renumbering an existing tag breaks messages
	 * encoded with the old number.
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public final Integer btleAltBeaconScanTime;

	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public final Integer btleAdvertiseTime;

	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public final Integer btcEnquiryTime;

	@ProtoField(tag = 4, type = Message.Datatype.INT32)
	public final Integer idleTime;

	@ProtoField(tag = 5, type = Message.Datatype.INT32)
	public final Integer offTime;

	@ProtoField(tag = 6, type = Message.Datatype.BOOL)
	public final Boolean btcDiscoverable;

	@ProtoField(tag = 7, type = Message.Datatype.INT32)
	public final Integer btleBeaconScanTime;

	@ProtoField(tag = 8, type = Message.Datatype.BOOL)
	public final Boolean altBeaconScan;

	@ProtoField(tag = 9, type = Message.Datatype.INT32)
	public final Integer batchWindow;

	@ProtoField(tag = 13, type = Message.Datatype.STRING)
	public final String state;

	/**
	 * Parameter order matches neither declaration order nor tag order (btleBeaconScanTime, tag 7,
	 * comes second), so positional callers must follow this signature exactly; swapping two
	 * Integer arguments still compiles.
	 */
	public BTSettings(Integer btleAltBeaconScanTime,
					  Integer btleBeaconScanTime,
					  Integer btleAdvertiseTime,
					  Integer btcEnquiryTime, Integer idleTime, Integer offTime, Boolean btcDiscoverable, String state, Boolean altBeaconScan, Integer batchWindow) {
		this.btleAltBeaconScanTime = btleAltBeaconScanTime;
		this.btleBeaconScanTime = btleBeaconScanTime;
		this.btleAdvertiseTime = btleAdvertiseTime;
		this.btcEnquiryTime = btcEnquiryTime;
		this.idleTime = idleTime;
		this.offTime = offTime;
		this.btcDiscoverable = btcDiscoverable;
		this.state = state;
		this.altBeaconScan = altBeaconScan;
		this.batchWindow = batchWindow;
	}

	/**
	 * Passes the builder's fields in the public constructor's parameter order, then setBuilder
	 * hands the builder to the base Message.
	 */
	BTSettings(BTSettings$Builder builder) {
		this(builder.btleAltBeaconScanTime, builder.btleBeaconScanTime, builder.btleAdvertiseTime, builder.btcEnquiryTime, builder.idleTime, builder.offTime, builder.btcDiscoverable, builder.state, builder.altBeaconScan, builder.batchWindow);
		setBuilder(builder);
	}

	@Override
	public final boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof BTSettings)) {
			return false;
		}
		BTSettings o = (BTSettings) other;
		return equals(btleAltBeaconScanTime, o.btleAltBeaconScanTime)
				&& equals(btleBeaconScanTime, o.btleBeaconScanTime)
				&& equals(btleAdvertiseTime, o.btleAdvertiseTime)
				&& equals(btcEnquiryTime, o.btcEnquiryTime)
				&& equals(idleTime, o.idleTime)
				&& equals(offTime, o.offTime)
				&& equals(btcDiscoverable, o.btcDiscoverable)
				&& equals(state, o.state)
				&& equals(altBeaconScan, o.altBeaconScan)
				&& equals(batchWindow, o.batchWindow);
	}

	@Override
	public final int hashCode() {
		// A cached 0 means "not computed yet". Each field, in constructor order, multiplies the
		// running value by 37 and adds its own hash, with null adding 0; int overflow simply
		// wraps.
		int result = hashCode;
		if (result == 0) {
			result = btleAltBeaconScanTime != null ? btleAltBeaconScanTime.hashCode() : 0;
			result = result * 37 + (btleBeaconScanTime != null ? btleBeaconScanTime.hashCode() : 0);
			result = result * 37 + (btleAdvertiseTime != null ? btleAdvertiseTime.hashCode() : 0);
			result = result * 37 + (btcEnquiryTime != null ? btcEnquiryTime.hashCode() : 0);
			result = result * 37 + (idleTime != null ? idleTime.hashCode() : 0);
			result = result * 37 + (offTime != null ? offTime.hashCode() : 0);
			result = result * 37 + (btcDiscoverable != null ? btcDiscoverable.hashCode() : 0);
			result = result * 37 + (state != null ? state.hashCode() : 0);
			result = result * 37 + (altBeaconScan != null ? altBeaconScan.hashCode() : 0);
			result = result * 37 + (batchWindow != null ? batchWindow.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

}
