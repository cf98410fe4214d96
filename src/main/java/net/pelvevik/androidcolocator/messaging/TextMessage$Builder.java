/*
 * Mutable builder for TextMessage; title, language and text are REQUIRED, and description is
 * optional.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class TextMessage$Builder extends Message.Builder<TextMessage> {

    public String title;
    public String language;
    public String text;
    public String description;

    public TextMessage$Builder() {
    }

    /**
     * Copies all four strings from an existing message; a null message leaves them null.
     */
    public TextMessage$Builder(TextMessage message) {
        super(message);
        if (message == null) return;
        this.title = message.title;
        this.language = message.language;
        this.text = message.text;
        this.description = message.description;
    }

    public final TextMessage$Builder title(String title) {
        this.title = title;
        return this;
    }

    public final TextMessage$Builder language(String language) {
        this.language = language;
        return this;
    }

    public final TextMessage$Builder text(String text) {
        this.text = text;
        return this;
    }

    public final TextMessage$Builder description(String description) {
        this.description = description;
        return this;
    }

    /**
     * checkRequiredFields rejects the build when title, language or text is null. An empty string
     * passes, because only presence is checked.
     */
    @Override
    public final TextMessage build() {
        checkRequiredFields();
        return new TextMessage(this);
    }
}
