package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class Beacon$Builder extends Message.Builder<Beacon> {
	public String identifier;
	
	public Beacon$Builder() {
	}
	
	public Beacon$Builder(Beacon message) {
		super(message);
		if (message == null) {
			return;
		}
		this.identifier = message.identifier;
	}
	
	public final Beacon$Builder identifier(String identifier) {
		this.identifier = identifier;
		return this;
	}
	
	@Override
	public final Beacon build() {
		checkRequiredFields();
		return new Beacon(this);
	}
}
