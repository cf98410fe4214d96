/*
 * Mutable builder for AliasMessage: key and value are set through chained setters or copied from
 * an existing message, and build() enforces both required fields before handing itself to the
 * AliasMessage constructor.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class AliasMessage$Builder extends Message.Builder<AliasMessage> {
	public String key;
	public String value;
	
	public AliasMessage$Builder() {
	}
	
	public AliasMessage$Builder(AliasMessage message) {
		super(message);
		// A null source leaves key and value null, so build() fails the required-field check until
		// both are set.
		if (message == null) {
			return;
		}
		this.key = message.key;
		this.value = message.value;
	}
	
	public final AliasMessage$Builder key(String key) {
		this.key = key;
		return this;
	}
	
	public final AliasMessage$Builder value(String value) {
		this.value = value;
		return this;
	}
	
	@Override
	public final AliasMessage build() {
		checkRequiredFields();
		return new AliasMessage(this);
	}
}
