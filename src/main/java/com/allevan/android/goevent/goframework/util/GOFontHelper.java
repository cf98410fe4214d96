/*
 * Prefixes text with a glyph from an icon font bundled in the assets. The typeface and the span
 * wrapping it are created lazily once and kept in static fields. Every later call reuses them,
 * whatever context it passes.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;

public class GOFontHelper {

    public static final int ICON_CLOCK = 1;
    public static final int ICON_LOCATE = 2;

    private static Typeface iconTypeface;
    private static CustomTypefaceSpan iconSpan;

    /**
     * Loaded from the first caller's assets; contexts passed later are ignored.
     */
    private static Typeface getIconTypeface(Context context) {
        if (iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "GOIcons.otf");
        }
        return iconTypeface;
    }

    private static CustomTypefaceSpan getIconSpan(Context context) {
        if (iconSpan == null) {
            iconSpan = new CustomTypefaceSpan("GCIcons", getIconTypeface(context));
        }
        return iconSpan;
    }

    /**
     * Maps an icon id to the character that the icon font draws as that symbol.
     */
    private static String getIconCharacter(int icon) {
        String iconCharacter = null;
        switch (icon) {
            case ICON_CLOCK:
                iconCharacter = "C";
                break;
            case ICON_LOCATE:
                iconCharacter = "L";
                break;
        }
        return iconCharacter;
    }

    /**
     * Mutates the caller's builder: for ICON_CLOCK and "Hall A" the builder becomes "C Hall A".
     * The font span covers index 0 only, so the rest keeps its normal typeface. Empty text returns
     * null and leaves the builder unchanged.
     */
    public static SpannableString getSpannableStringWithIcon(Context context, int icon, StringBuilder text) {
        SpannableString spannablePlace;

        if (text.length() == 0) {
            spannablePlace = null;
        }
        else {
            text.insert(0, getIconCharacter(icon));
            text.insert(1, " ");
            spannablePlace = new SpannableString(text);
            // The one shared span instance is attached to every string returned.
            spannablePlace.setSpan(getIconSpan(context), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannablePlace;
    }

}
