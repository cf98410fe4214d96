/*
 * Defines an immutable protobuf message holding two required strings under tags 1 and 2. It is
 * built through InfoMessage$Builder or through the public constructor, which does no checks, and
 * equality covers both strings.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class InfoMessage extends Message {

    public static final String DEFAULT_KEY = "";
    public static final String DEFAULT_VALUE = "";
    @ProtoField(
            tag = 1,
            type = Message.Datatype.STRING,
            label = Message.Label.REQUIRED
    )
    public final String key;
    @ProtoField(
            tag = 2,
            type = Message.Datatype.STRING,
            label = Message.Label.REQUIRED
    )
    public final String value;

    public InfoMessage(String key, String value) {
        this.key = key;
        this.value = value;
    }

    InfoMessage(InfoMessage$Builder builder) {
        this(builder.key, builder.value);
        this.setBuilder(builder);
    }

    public final boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof InfoMessage)) {
            return false;
        } else {
            InfoMessage o = (InfoMessage)other;
            return this.equals(this.key, o.key) && this.equals(this.value, o.value);
        }
    }

    /**
     * Example: key "a" and value "b" give 97 * 37 + 98 = 3687, which is cached after the first
     * call. A result of 0 is recomputed on every call, because 0 marks the cache as empty.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.key != null?this.key.hashCode():0;
            result = result * 37 + (this.value != null?this.value.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }
}
