/*
 * Protobuf enum whose constants map to the fixed wire numbers 1, 2 and 3 through getValue.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.ProtoEnum;

public enum Transmit$Type implements ProtoEnum{

  Btle(1),
  IBeacon(2),
  Btc(3);

  private final int value;
  private Transmit$Type(int value){
    this.value = value;
  }

  @Override
  public final int getValue(){
    return this.value;
  }

}
