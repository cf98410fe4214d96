package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class Acknowledgement$Builder extends Message.Builder<Acknowledgement> {
	public String id;
	
	public Acknowledgement$Builder() {
	}
	
	public Acknowledgement$Builder(Acknowledgement message) {
		super(message);
		if (message == null) {
			return;
		}
		this.id = message.id;
	}
	
	public final Acknowledgement$Builder id(String id) {
		this.id = id;
		return this;
	}
	
	@Override
	public final Acknowledgement build() {
		checkRequiredFields();
		return new Acknowledgement(this);
	}
}
