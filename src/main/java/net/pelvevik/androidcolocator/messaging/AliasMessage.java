/*
 * Immutable Wire message pairing a required string key with a required string value; equals
 * compares both fields with null-safe checks, and hashCode folds them into one value that is
 * cached after the first call.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AliasMessage extends Message {

	public static final String DEFAULT_KEY = "";
	public static final String DEFAULT_VALUE = "";

	@ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
	public final String key;

	@ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
	public final String value;

	public AliasMessage(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Path used by the builder's build(); setBuilder passes the builder to the base Message so
	 * state kept there carries over.
	 */
	AliasMessage(AliasMessage$Builder builder) {
		this(builder.key, builder.value);
		setBuilder(builder);
	}

	@Override
	public final boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof AliasMessage)) {
			return false;
		}
		AliasMessage o = (AliasMessage) other;
		return equals(key, o.key)
				&& equals(value, o.value);
	}

	@Override
	public final int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = key != null ? key.hashCode() : 0;
			// The running hash is multiplied by 37 before each field is added: key "a" (97) and
			// value "b" (98) give 97 * 37 + 98 = 3687, while the swapped pair gives 3723, so order
			// matters.
			result = result * 37 + (value != null ? value.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

}
