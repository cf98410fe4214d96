/*
 * Mutable builder for BTSettings, holding one nullable field per setting; callers set any subset
 * through chained setters or start from a copy of an existing message, and build() passes the
 * builder straight to the BTSettings constructor. Unset fields stay null rather than taking the
 * DEFAULT_ constants.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class BTSettings$Builder extends Message.Builder<BTSettings> {
	public Integer btleAltBeaconScanTime;
	public Integer btleBeaconScanTime;
	public Integer btleAdvertiseTime;
	public Integer btcEnquiryTime;
	public Integer idleTime;
	public Integer offTime;
	public Boolean btcDiscoverable;
	public String state;
	public Boolean altBeaconScan;
	public Integer batchWindow;
	
	public BTSettings$Builder() {
	}
	
	/**
	 * Field-by-field copy of immutable boxed values and strings, so later setter calls on this
	 * builder cannot change the source message.
	 */
	public BTSettings$Builder(BTSettings message) {
		super(message);
		// A null source yields an empty builder with every field null.
		if (message == null) {
			return;
		}
		this.btleAltBeaconScanTime = message.btleAltBeaconScanTime;
		this.btleBeaconScanTime = message.btleBeaconScanTime;
		this.btleAdvertiseTime = message.btleAdvertiseTime;
		this.btcEnquiryTime = message.btcEnquiryTime;
		this.idleTime = message.idleTime;
		this.offTime = message.offTime;
		this.btcDiscoverable = message.btcDiscoverable;
		this.state = message.state;
		this.altBeaconScan = message.altBeaconScan;
		this.batchWindow = message.batchWindow;
	}
	
	public final BTSettings$Builder btleAltBeaconScanTime(Integer btleAltBeaconScanTime) {
		this.btleAltBeaconScanTime = btleAltBeaconScanTime;
		return this;
	}


	public final BTSettings$Builder batchWindow(Integer batchWindow) {
		this.batchWindow = batchWindow;
		return this;
	}


	
	public final BTSettings$Builder btleBeaconScanTime(Integer btleBeaconScanTime) {
		this.btleBeaconScanTime = btleBeaconScanTime;
		return this;
	}
	
	public final BTSettings$Builder btleAdvertiseTime(Integer btleAdvertiseTime) {
		this.btleAdvertiseTime = btleAdvertiseTime;
		return this;
	}
	
	public final BTSettings$Builder btcEnquiryTime(Integer btcEnquiryTime) {
		this.btcEnquiryTime = btcEnquiryTime;
		return this;
	}
	
	public final BTSettings$Builder idleTime(Integer idleTime) {
		this.idleTime = idleTime;
		return this;
	}
	
	public final BTSettings$Builder offTime(Integer offTime) {
		this.offTime = offTime;
		return this;
	}
	
	public final BTSettings$Builder btcDiscoverable(Boolean btcDiscoverable) {
		this.btcDiscoverable = btcDiscoverable;
		return this;
	}
	
	public final BTSettings$Builder state(String state) {
		this.state = state;
		return this;
	}

	public final BTSettings$Builder altBeaconScan(Boolean altBeaconScan) {
		this.altBeaconScan = altBeaconScan;
		return this;
	}
	
	/**
	 * No checkRequiredFields call: every BTSettings field is optional, so a builder with nothing
	 * set builds a message whose ten fields are all null.
	 */
	@Override
	public final BTSettings build() {
		return new BTSettings(this);
	}
}
