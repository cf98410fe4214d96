/*
 * Mutable builder for Capability, holding one nullable Boolean per flag; flags are set with
 * chained setters or copied from an existing message, then build() passes the builder to the
 * Capability constructor with no required-field check, because every Capability field is optional.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class Capability$Builder extends Message.Builder<Capability> {
	public Boolean btleScan;
	public Boolean btleAdvert;
	public Boolean btcScan;
	public Boolean btcAdvert;
	public Boolean locationNetwork;
	public Boolean locationGps;
	
	public Capability$Builder() {
	}
	
	public Capability$Builder(Capability message) {
		super(message);
		// A null source gives a builder with all six flags null, and that builds a Capability
		// whose flags are null rather than false.
		if (message == null) {
			return;
		}
		this.btleScan = message.btleScan;
		this.btleAdvert = message.btleAdvert;
		this.btcScan = message.btcScan;
		this.btcAdvert = message.btcAdvert;
		this.locationNetwork = message.locationNetwork;
		this.locationGps = message.locationGps;
	}
	
	public final Capability$Builder btleScan(Boolean btleScan) {
		this.btleScan = btleScan;
		return this;
	}
	
	public final Capability$Builder btleAdvert(Boolean btleAdvert) {
		this.btleAdvert = btleAdvert;
		return this;
	}
	
	public final Capability$Builder btcScan(Boolean btcScan) {
		this.btcScan = btcScan;
		return this;
	}
	
	public final Capability$Builder btcAdvert(Boolean btcAdvert) {
		this.btcAdvert = btcAdvert;
		return this;
	}
	
	public final Capability$Builder locationNetwork(Boolean locationNetwork) {
		this.locationNetwork = locationNetwork;
		return this;
	}
	
	public final Capability$Builder locationGps(Boolean locationGps) {
		this.locationGps = locationGps;
		return this;
	}
	
	@Override
	public final Capability build() {
		return new Capability(this);
	}
}
