/*
 * Immutable Wire protobuf message with two required fields, a uint32 transmissions and a uint64
 * timeWindow. It is built either by the public constructor, which stores its arguments unchecked,
 * or by Transmit$Builder, which checks the required fields first. Equality compares both fields
 * null-safely, and the hash is worked out on first use and then cached.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.Message.Datatype;
import com.squareup.wire.Message.Label;
import com.squareup.wire.ProtoField;

public final class Transmit extends Message{
  /**
   * The constructors store their arguments as given, so a field left unset stays null rather than
   * taking these defaults.
   */
  public static final Integer DEFAULT_TRANSMISSIONS = 0;
  public static final Long DEFAULT_TIMEWINDOW = 0L;

  /**
   * Tag numbers identify fields in the encoded bytes; changing one breaks reading data encoded
   * earlier.
   */
  @ProtoField(
      tag = 1,
      type = Datatype.UINT32,
      label = Label.REQUIRED
  )
  public final Integer transmissions;
  @ProtoField(
      tag = 2,
      type = Datatype.UINT64,
      label = Label.REQUIRED
  )
  public final Long timeWindow;

  public Transmit(Integer transmissions, Long timeWindow){
    this.transmissions = transmissions;
    this.timeWindow = timeWindow;
  }

  Transmit(Transmit$Builder builder){
    this(builder.transmissions, builder.timeWindow);
    this.setBuilder(builder);
  }

  @Override
  public final boolean equals(Object other){
    if(other == this) {
      return true;
    } else if(!(other instanceof Transmit)){
      return false;
    } else {
      Transmit o = (Transmit)other;
      // The base-class helper compares null-safely, so two null fields count as equal.
      return this.equals((Object)this.transmissions , (Object)o.transmissions) && this.equals((Object)this.timeWindow, (Object)o.timeWindow);
    }
  }

  @Override
  public final int hashCode(){
    // computed once and cached in the inherited hashCode field
    int result = this.hashCode;
    // Example: transmissions 2 and timeWindow 5 give 2*37+5 = 79. A result of 0, as when both
    // fields are null or 0, looks the same as not yet computed, so it is worked out again on every
    // call.
    if(result == 0){
      int transmissionsHash;
      if(this.transmissions != null) {
        transmissionsHash = this.transmissions.hashCode();
      } else {
        transmissionsHash = 0;
      }
      result = transmissionsHash * 37;
      int timeWindowHash;
      if(this.timeWindow != null) {
        timeWindowHash = this.timeWindow.hashCode();
      } else {
        timeWindowHash = 0;
      }
      result = (result + timeWindowHash);
      this.hashCode = result;
    }
    return result;
  }
}
