/*
 * Immutable Wire protobuf message with three optional fields: a bool enabled, an int32 interval
 * and a string state. It is built either by the public constructor or by WifiSettings$Builder, and
 * neither one validates its input. Equality compares all three fields null-safely, and the hash is
 * worked out lazily with a multiplier of 37 and then cached.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.Message.Datatype;
import com.squareup.wire.ProtoField;

public final class WifiSettings extends Message{
  /**
   * These defaults are not applied by the constructors, so an absent field stays null in the
   * object.
   */
  public static final String DEFAULT_STATE = "";
  public static final Boolean DEFAULT_ENABLED = false;
  public static final Integer DEFAULT_INTERVAL = 0;

  /**
   * With no label given, these fields are optional, which is why the builder skips the
   * required-field check.
   */
  @ProtoField(
      tag = 1,
      type = Datatype.BOOL
  )
  public final Boolean enabled;
  @ProtoField(
      tag = 2,
      type = Datatype.INT32
  )
  public final Integer interval;
  @ProtoField(
      tag = 3,
      type = Datatype.STRING
  )
  public final String state;

  public WifiSettings(Boolean enabled, Integer interval, String state){
    this.enabled = enabled;
    this.interval = interval;
    this.state = state;
  }

  WifiSettings(WifiSettings$Builder builder){
    this(builder.enabled, builder.interval, builder.state);
    this.setBuilder(builder);
  }

  @Override
  public final boolean equals(Object other){
    if(other == this) {
      return true;
    } else if(!(other instanceof WifiSettings)){
      return false;
    } else {
      WifiSettings o = (WifiSettings)other;
      return this.equals((Object)this.enabled , (Object)o.enabled) && this.equals((Object)this.interval, (Object)o.interval) && this.equals((Object)this.state, (Object)o.state);
    }
  }

  @Override
  public final int hashCode(){
    // computed once and cached in the inherited hashCode field
    int result = this.hashCode;
    // Example: enabled true (hash 1231), interval 10 and state null give 1231*37 = 45547, then
    // (45547+10)*37 = 1685609, then +0 = 1685609. A result of 0 is not cached and is worked out
    // again each call.
    if(result == 0){
      int enabledHash;
      if(this.enabled != null) {
        enabledHash = this.enabled.hashCode();
      } else {
        enabledHash = 0;
      }
      result = enabledHash * 37;
      int intervalHash;
      if(this.interval != null) {
        intervalHash = this.interval.hashCode();
      } else {
        intervalHash = 0;
      }
      result = (result + intervalHash) * 37;
      int stateHash;
      if(this.state != null) {
        stateHash = this.state.hashCode();
      } else {
        stateHash = 0;
      }
      result = (result + stateHash);
      this.hashCode = result;
    }
    return result;
  }
}
