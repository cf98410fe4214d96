/*
 * Mutable builder for TextMessageWrapper: a required id plus a repeated list of TextMessage
 * entries.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

public final class TextMessageWrapper$Builder extends Message.Builder<TextMessageWrapper> {

    public String id;
    public List<TextMessage> messages;

    public TextMessageWrapper$Builder() {
    }

    /**
     * The messages list is copied into a new ArrayList, so the builder can change it without
     * touching the source message.
     */
    public TextMessageWrapper$Builder(TextMessageWrapper message) {
        super(message);
        if (message == null) return;
        this.id = message.id;
        this.messages = new ArrayList<>(message.messages);
    }

    public final TextMessageWrapper$Builder id(String id) {
        this.id = id;
        return this;
    }

    /**
     * checkForNulls runs on the given list before the result is stored.
     */
    public final TextMessageWrapper$Builder messages(List<TextMessage> messages) {
        this.messages = checkForNulls(messages);
        return this;
    }

    /**
     * Only id is REQUIRED; an unset messages list does not stop the build.
     */
    @Override
    public final TextMessageWrapper build() {
        checkRequiredFields();
        return new TextMessageWrapper(this);
    }
}
