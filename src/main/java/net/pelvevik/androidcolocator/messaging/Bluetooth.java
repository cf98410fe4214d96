/*
 * Immutable Wire message for one Bluetooth observation: a required byte-string identifier, rssi
 * and timestamp, plus an optional mac, tx, amountAveraged and a repeated list of scanData byte
 * strings. It is built directly or via Bluetooth$Builder, keeps its own unmodifiable copy of
 * scanData, and compares and hashes all seven fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class Bluetooth extends Message {

	public static final ByteString DEFAULT_IDENTIFIER = ByteString.EMPTY;
	public static final ByteString DEFAULT_MAC = ByteString.EMPTY;
	public static final Integer DEFAULT_RSSI = 0;
	public static final Integer DEFAULT_TX = 0;
	public static final Long DEFAULT_TIMESTAMP = 0L;
	public static final Integer DEFAULT_AMOUNTAVERAGED = 0;
	public static final List<ByteString> DEFAULT_SCANDATA = Collections.emptyList();

	/**
	 * The tags, not declaration order, fix the encoding: mac is declared second but carries tag 5.
	 */
	@ProtoField(tag = 1, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
	public final ByteString identifier;

	@ProtoField(tag = 5, type = Message.Datatype.BYTES)
	public final ByteString mac;

	/**
	 * SINT32 uses zigzag encoding, so a negative value such as -70 takes two bytes on the wire,
	 * whereas a negative INT32 takes ten.
	 */
	@ProtoField(tag = 2, type = Message.Datatype.SINT32, label = Message.Label.REQUIRED)
	public final Integer rssi;

	@ProtoField(tag = 3, type = Message.Datatype.SINT32)
	public final Integer tx;

	@ProtoField(tag = 4, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
	public final Long timestamp;

	@ProtoField(tag = 6, type = Message.Datatype.UINT32)
	public final Integer amountAveraged;

	@ProtoField(tag = 7, type = Message.Datatype.BYTES, label = Message.Label.REPEATED)
	public final List<ByteString> scanData;

	public Bluetooth(ByteString identifier, ByteString mac, Integer rssi, Integer tx, Long timestamp, Integer amountAveraged, List<ByteString> scanData) {
		this.identifier = identifier;
		this.mac = mac;
		this.rssi = rssi;
		this.tx = tx;
		this.timestamp = timestamp;
		this.amountAveraged = amountAveraged;
		// immutableCopyOf gives the message its own unmodifiable list, so later changes to the
		// caller's or the builder's list never reach this message.
		this.scanData = immutableCopyOf(scanData);
	}

	Bluetooth(Bluetooth$Builder builder) {
		this(builder.identifier, builder.mac, builder.rssi, builder.tx, builder.timestamp, builder.amountAveraged, builder.scanData);
		setBuilder(builder);
	}

	@Override
	public final boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Bluetooth)) {
			return false;
		}
		Bluetooth o = (Bluetooth) other;
		return equals(identifier, o.identifier)
				&& equals(mac, o.mac)
				&& equals(rssi, o.rssi)
				&& equals(tx, o.tx)
				&& equals(timestamp, o.timestamp)
				&& equals(amountAveraged, o.amountAveraged)
				&& equals(scanData, o.scanData);
	}

	@Override
	public final int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = identifier != null ? identifier.hashCode() : 0;
			result = result * 37 + (mac != null ? mac.hashCode() : 0);
			result = result * 37 + (rssi != null ? rssi.hashCode() : 0);
			result = result * 37 + (tx != null ? tx.hashCode() : 0);
			result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
			result = result * 37 + (amountAveraged != null ? amountAveraged.hashCode() : 0);
			// A null scanData adds 1 rather than 0; a non-null list uses List.hashCode, which
			// depends on element order, so the same byte strings in another order hash and compare
			// as different.
			result = result * 37 + (scanData != null ? scanData.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

}
