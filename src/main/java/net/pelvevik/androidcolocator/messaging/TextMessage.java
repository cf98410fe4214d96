/*
 * Immutable text message with a required title, language and text and an optional description, all
 * strings. It is built directly or through TextMessage$Builder, and equals and hashCode cover all
 * four fields in declaration order.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class TextMessage extends Message {

    /**
     * The constructor does not apply these empty-string defaults, so unset fields stay null.
     */
    public static final String DEFAULT_TITLE = "";
    public static final String DEFAULT_LANGUAGE = "";
    public static final String DEFAULT_TEXT = "";
    public static final String DEFAULT_DESCRIPTION = "";
    @ProtoField(tag = 1, label = Message.Label.REQUIRED, type = Message.Datatype.STRING)
    public final String title;
    @ProtoField(tag = 2, label = Message.Label.REQUIRED, type = Message.Datatype.STRING)
    public final String language;
    @ProtoField(tag = 3, label = Message.Label.REQUIRED, type = Message.Datatype.STRING)
    public final String text;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String description;

    /**
     * No required check runs here; only the builder path enforces the three REQUIRED fields.
     */
    public TextMessage(String title, String language, String text, String description) {
        this.title = title;
        this.language = language;
        this.text = text;
        this.description = description;
    }

    TextMessage(TextMessage$Builder builder) {
        this(builder.title, builder.language, builder.text, builder.description);
        setBuilder(builder);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof TextMessage)) return false;
        TextMessage o = (TextMessage) other;
        return equals(this.title, o.title)
                && equals(this.language, o.language)
                && equals(this.text, o.text)
                && equals(this.description, o.description);
    }

    @Override
    public final int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // String hashes are chained with the multiplier 37. For example, title "a" (hash 97)
            // with the other three fields null gives 97*37^3 = 4913341. If all four fields are
            // empty or null, the result is 0, which leaves the cache unset.
            result = title != null ? title.hashCode() : 0;
            result = result * 37 + (language != null ? language.hashCode() : 0);
            result = result * 37 + (text != null ? text.hashCode() : 0);
            result = result * 37 + (description != null ? description.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
