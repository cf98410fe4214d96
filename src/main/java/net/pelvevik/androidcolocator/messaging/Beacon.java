/*
 * Immutable Wire message wrapping a single required string identifier; equality depends only on
 * identifier, and the hash is computed once and cached in the base class field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Beacon extends Message {

	public static final String DEFAULT_IDENTIFIER = "";

	@ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
	public final String identifier;

	public Beacon(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Builder path: setBuilder gives the base Message the builder that produced these values.
	 */
	Beacon(Beacon$Builder builder) {
		this(builder.identifier);
		setBuilder(builder);
	}

	@Override
	public final boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Beacon)) {
			return false;
		}
		Beacon o = (Beacon) other;
		return equals(identifier, o.identifier);
	}

	@Override
	public final int hashCode() {
		// Computation runs only while the cached value is 0, so a null identifier, or one whose
		// hash is 0, is recomputed on each call instead of being cached.
		int result = hashCode;
		if (result == 0) {
			result = identifier != null ? identifier.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

}
