/*
 * Immutable message grouping TextMessage entries under a required string id. It is built directly
 * or through TextMessageWrapper$Builder, and equals and hashCode cover the id and the list.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * Protobuf type {@code TextMessageWrapper}
 */
public final class TextMessageWrapper extends Message {

    public static final String DEFAULT_ID = "";
    public static final List<TextMessage> DEFAULT_MESSAGES = Collections.emptyList();
    @ProtoField(tag = 1, label = Message.Label.REQUIRED, type = Message.Datatype.STRING)
    public final String id;
    @ProtoField(tag = 2, label = Message.Label.REPEATED, messageType = TextMessage.class)
    public final List<TextMessage> messages;

    /**
     * The list goes through immutableCopyOf, so later edits to the caller's list do not reach this
     * message.
     */
    public TextMessageWrapper(String id, List<TextMessage> messages) {
        this.id = id;
        this.messages = immutableCopyOf(messages);
    }

    TextMessageWrapper(TextMessageWrapper$Builder builder) {
        this(builder.id, builder.messages);
        setBuilder(builder);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof TextMessageWrapper)) return false;
        TextMessageWrapper o = (TextMessageWrapper) other;
        return equals(this.id, o.id)
                && equals(this.messages, o.messages);
    }

    @Override
    public final int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = id != null ? id.hashCode() : 0;
            // A null list adds 1, the same as an empty list's List.hashCode, so null and empty
            // lists hash alike. With id "" and no messages, the result is 0*37+1 = 1.
            result = result * 37 + (messages != null ? messages.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }
}
