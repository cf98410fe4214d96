/*
 * Mutable builder for Transmit. Chained setters fill its public fields, or the copy constructor
 * seeds them from an existing message, and build turns them into an immutable Transmit.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class Transmit$Builder extends Message.Builder<Transmit> {
  public Integer transmissions;
  public Long timeWindow;

  public Transmit$Builder(){
  }

  public Transmit$Builder(Transmit message){
    super(message);
    if(message != null) {
      this.transmissions = message.transmissions;
      this.timeWindow = message.timeWindow;
    }
  }

  public final Transmit$Builder transmissions(Integer transmissions){
    this.transmissions = transmissions;
    return this;
  }

  public final Transmit$Builder timeWindow(Long timeWindow){
    this.timeWindow = timeWindow;
    return this;
  }

  @Override
  public final Transmit build(){
    // Wire rejects the builder here if either required field, transmissions or timeWindow, is
    // still null, so no Transmit is built.
    this.checkRequiredFields();
    return new Transmit(this);
  }
}
