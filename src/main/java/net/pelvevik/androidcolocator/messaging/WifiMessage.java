/*
 * Immutable Wire protobuf message with five required fields: two strings, bssid and ssid, a
 * zigzag-encoded rssi, an unsigned frequency and an unsigned 64-bit timestamp. It is built either
 * by the public constructor, which stores its arguments unchecked and may hold nulls, or by
 * WifiMessage$Builder, which checks the required fields first. Equality compares all five fields
 * null-safely. The hash folds the field hashes together with a multiplier of 37 and is cached
 * after the first nonzero result.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.Message.Datatype;
import com.squareup.wire.Message.Label;
import com.squareup.wire.ProtoField;

public final class WifiMessage extends Message{
  /**
   * The constructors never substitute these values, so a field left unset stays null instead of
   * taking its default.
   */
  public static final String DEFAULT_BSSID = "";
  public static final String DEFAULT_SSID = "";
  public static final Integer DEFAULT_RSSI = 0;
  public static final Integer DEFAULT_FREQUENCY = 0;
  public static final Long DEFAULT_TIMESTAMP = 0L;

  /**
   * Tag numbers 1 to 5 fix each field's identity on the wire; renumbering breaks reading data
   * encoded earlier.
   */
  @ProtoField(
      tag = 1,
      type = Datatype.STRING,
      label = Label.REQUIRED
  )
  public final String bssid;
  @ProtoField(
      tag = 2,
      type = Datatype.STRING,
      label = Label.REQUIRED
  )
  public final String ssid;
  /**
   * sint32 uses zigzag encoding, so negative values take few bytes instead of the ten that int32
   * spends on them.
   */
  @ProtoField(
      tag = 3,
      type = Datatype.SINT32,
      label = Label.REQUIRED
  )
  public final Integer rssi;
  @ProtoField(
      tag = 4,
      type = Datatype.UINT32,
      label = Label.REQUIRED
  )
  public final Integer frequency;
  @ProtoField(
      tag = 5,
      type = Datatype.UINT64,
      label = Label.REQUIRED
  )
  public final Long timestamp;

  public WifiMessage(String bssid, String ssid, Integer rssi, Integer frequency, Long timestamp){
    this.bssid = bssid;
    this.ssid = ssid;
    this.rssi = rssi;
    this.frequency = frequency;
    this.timestamp = timestamp;
  }

  WifiMessage(WifiMessage$Builder builder){
    this(builder.bssid, builder.ssid, builder.rssi, builder.frequency, builder.timestamp);
    this.setBuilder(builder);
  }

  @Override
  public final boolean equals(Object other){
    if(other == this) {
      return true;
    } else if(!(other instanceof WifiMessage)){
      return false;
    } else {
      WifiMessage o = (WifiMessage)other;
      // Fields are compared in declaration order with the null-safe base helper, and the first
      // mismatch ends the check.
      return this.equals((Object)this.bssid, (Object)o.bssid) && this.equals((Object)this.ssid, (Object)o.ssid) && this.equals((Object)this.rssi, (Object)o.rssi) && this.equals((Object)this.frequency, (Object)o.frequency) && this.equals((Object)this.timestamp, (Object)o.timestamp);
    }
  }

  @Override
  public final int hashCode(){
    // computed once and cached in the inherited hashCode field
    int result = this.hashCode;
    // Example: with only rssi set to -60, result goes 0, 0, (0-60)*37 = -2220, then -2220*37 =
    // -82140, then +0 = -82140. Overflow wraps silently in int arithmetic. A final 0 is never
    // cached, so it is worked out again on each call.
    if(result == 0){
      int bssidHash;
      if(this.bssid != null) {
        bssidHash = this.bssid.hashCode();
      } else {
        bssidHash = 0;
      }
      result = bssidHash * 37;
      int ssidHash;
      if(this.ssid != null) {
        ssidHash = this.ssid.hashCode();
      } else {
        ssidHash = 0;
      }
      result = (result + ssidHash) * 37;
      int rssiHash;
      if(this.rssi != null) {
        rssiHash = this.rssi.hashCode();
      } else {
        rssiHash = 0;
      }
      result = (result + rssiHash) * 37;
      int frequencyHash;
      if(this.frequency != null) {
        frequencyHash = this.frequency.hashCode();
      } else {
        frequencyHash = 0;
      }
      result = (result + frequencyHash) * 37;
      int timestampHash;
      if(this.timestamp != null) {
        timestampHash = this.timestamp.hashCode();
      } else {
        timestampHash = 0;
      }
      result = (result + timestampHash);
      this.hashCode = result;
    }
    return result;
  }
}
