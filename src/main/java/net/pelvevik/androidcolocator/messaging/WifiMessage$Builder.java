/*
 * Mutable builder for WifiMessage. It has one chained setter per field, a copy constructor that
 * seeds all five fields from an existing message, and a build step that checks the required fields
 * before making the immutable message.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class WifiMessage$Builder extends Message.Builder<WifiMessage> {
  public String bssid;
  public String ssid;
  public Integer rssi;
  public Integer frequency;
  public Long timestamp;

  public WifiMessage$Builder(){
  }

  /**
   * A null message leaves every field null, as with the no-argument constructor.
   */
  public WifiMessage$Builder(WifiMessage message){
    super(message);
    if(message != null) {
      this.bssid = message.bssid;
      this.ssid = message.ssid;
      this.rssi = message.rssi;
      this.frequency = message.frequency;
      this.timestamp = message.timestamp;
    }
  }

  public final WifiMessage$Builder bssid(String bssid){
    this.bssid = bssid;
    return this;
  }

  public final WifiMessage$Builder ssid(String ssid){
    this.ssid = ssid;
    return this;
  }

  public final WifiMessage$Builder rssi(Integer rssi){
    this.rssi = rssi;
    return this;
  }

  public final WifiMessage$Builder frequency(Integer frequency){
    this.frequency = frequency;
    return this;
  }

  public final WifiMessage$Builder timestamp(Long timestamp){
    this.timestamp = timestamp;
    return this;
  }

  @Override
  public final WifiMessage build(){
    // Wire rejects the builder here if any of the five required fields is still null, so every
    // built WifiMessage has all five set.
    this.checkRequiredFields();
    return new WifiMessage(this);
  }
}
