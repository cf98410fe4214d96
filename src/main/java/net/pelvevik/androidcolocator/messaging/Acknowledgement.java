/*
 * Immutable Wire protobuf message with one required string id, made directly or through its
 * builder; equals compares only id, and the hash is computed once and then cached in the base
 * Message field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Acknowledgement extends Message {

	public static final String DEFAULT_ID = "";

	@ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
	public final String id;

	public Acknowledgement(String id) {
		this.id = id;
	}

	Acknowledgement(Acknowledgement$Builder builder) {
		this(builder.id);
		setBuilder(builder);
	}

	@Override
	public final boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Acknowledgement)) {
			return false;
		}
		Acknowledgement o = (Acknowledgement) other;
		return equals(id, o.id);
	}

	@Override
	public final int hashCode() {
		// A cached 0 means "not computed yet", so a null id or an id whose hash is 0 is simply
		// recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			result = id != null ? id.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

}
