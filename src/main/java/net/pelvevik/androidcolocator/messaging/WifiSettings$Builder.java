/*
 * Mutable builder for WifiSettings. Chained setters fill three optional fields, or the copy
 * constructor seeds them from an existing message, and build turns them into the immutable
 * message.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class WifiSettings$Builder extends Message.Builder<WifiSettings> {
  public Boolean enabled;
  public Integer interval;
  public String state;

  public WifiSettings$Builder(){
  }

  public WifiSettings$Builder(WifiSettings message){
    super(message);
    if(message != null) {
      this.enabled = message.enabled;
      this.interval = message.interval;
      this.state = message.state;
    }
  }

  public final WifiSettings$Builder enabled(Boolean enabled){
    this.enabled = enabled;
    return this;
  }

  public final WifiSettings$Builder interval(Integer interval){
    this.interval = interval;
    return this;
  }

  public final WifiSettings$Builder state(String state){
    this.state = state;
    return this;
  }

  @Override
  public final WifiSettings build(){
    // There is no required-field check because every WifiSettings field is optional, so unset
    // fields pass through as null.
    return new WifiSettings(this);
  }
}
