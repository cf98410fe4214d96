/*
 * Mutable builder for Bluetooth readings: chained setters or a copy of an existing message fill
 * the fields, and build() enforces the required identifier, rssi and timestamp before passing
 * itself to the Bluetooth constructor, which makes its own unmodifiable copy of scanData.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public final class Bluetooth$Builder extends Message.Builder<Bluetooth> {
	public ByteString identifier;
	public ByteString mac;
	public Integer rssi;
	public Integer tx;
	public Long timestamp;
	public Integer amountAveraged;
	public List<ByteString> scanData;
	
	public Bluetooth$Builder() {
	}
	
	public Bluetooth$Builder(Bluetooth message) {
		super(message);
		if (message == null) {
			return;
		}
		this.identifier = message.identifier;
		this.mac = message.mac;
		this.rssi = message.rssi;
		this.tx = message.tx;
		this.timestamp = message.timestamp;
		this.amountAveraged = message.amountAveraged;
		// Copies scanData into a fresh ArrayList so that changing the builder's list leaves the
		// source message untouched.
		this.scanData = new ArrayList<>(message.scanData);
	}
	
	public final Bluetooth$Builder identifier(ByteString identifier) {
		this.identifier = identifier;
		return this;
	}
	
	public final Bluetooth$Builder mac(ByteString mac) {
		this.mac = mac;
		return this;
	}
	
	public final Bluetooth$Builder rssi(Integer rssi) {
		this.rssi = rssi;
		return this;
	}
	
	public final Bluetooth$Builder tx(Integer tx) {
		this.tx = tx;
		return this;
	}
	
	public final Bluetooth$Builder timestamp(Long timestamp) {
		this.timestamp = timestamp;
		return this;
	}
	
	public final Bluetooth$Builder amountAveraged(Integer amountAveraged) {
		this.amountAveraged = amountAveraged;
		return this;
	}
	
	public final Bluetooth$Builder scanData(List<ByteString> scanData) {
		// A list that contains a null element is rejected here, before build(); the copy into the
		// message happens later in the Bluetooth constructor.
		this.scanData = checkForNulls(scanData);
		return this;
	}
	
	@Override
	public final Bluetooth build() {
		// Throws if identifier, rssi or timestamp is still null, because those are the REQUIRED
		// fields; mac, tx, amountAveraged and scanData may stay unset.
		checkRequiredFields();
		return new Bluetooth(this);
	}
}
