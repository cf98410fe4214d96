/*
 * A TextView that cuts its text to the set maximum line count and appends "..." at the end. Each
 * outside text change is saved as the full text and marks the view dirty. The next onDraw measures
 * that full text with a StaticLayout that matches the view's width, padding and line spacing, then
 * shows the cut version and tells registered listeners when the ellipsized state flips. Text set
 * during cutting is guarded so that it does not overwrite the saved full text.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fully-compatible TextView that automatically adds an ellipsis when the text is to long to be displayed in the TextView view.
 */
public class EllipsizingTextView extends TextView {

    // Interface

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    // Constructors

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Attributes

    private final List<EllipsizeListener> listeners = new ArrayList<>();

    private String fullText;
    /**
     * -1 means no limit, and then the full text is shown unchanged.
     */
    private int maxLines = -1;
    private float spacingMultiplier = 1.0f;
    private float spacingAdd = 0.0f;

    private boolean ellipsized;
    private boolean dirty;
    /**
     * True only while applyEllipsis sets the cut text, so that onTextChanged keeps the uncut
     * original.
     */
    private boolean settingText;

    // Getters/setters

    public void addEllipsizeListener(EllipsizeListener listener) {
        // Rejecting null keeps the notification loop in applyEllipsis from calling a null
        // listener.
        if (listener == null) {
            throw new NullPointerException();
        }
        listeners.add(listener);
    }

    public void removeEllipsizeListener(EllipsizeListener listener) {
        listeners.remove(listener);
    }

    public boolean isEllipsized() {
        return ellipsized;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        dirty = true;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setLineSpacing(float add, float multiplier) {
        // Kept so that createLayout measures lines with the same spacing that the TextView draws
        // with.
        this.spacingAdd = add;
        this.spacingMultiplier = multiplier;
        super.setLineSpacing(add, multiplier);
    }

    // Methods

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        if (!settingText) {
            fullText = text.toString();
            dirty = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dirty) {
            // The built-in ellipsizing is turned off through super, because this class's own
            // setEllipsize ignores every value.
            super.setEllipsize(null);
            applyEllipsis();
        }
        super.onDraw(canvas);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize is fixed as "end"
    }

    private void applyEllipsis() {
        // Reset the ellipsize state
        int myMaxLines = getMaxLines();
        boolean ellipsized = false;
        String workingText = fullText;

        // Find the truncation point
        if (myMaxLines != -1) {
            Layout layout = createLayout(workingText);
            if (layout.getLineCount() > myMaxLines) {
                // getLineEnd(myMaxLines - 1) is the character offset just past the last allowed
                // line; e.g. with myMaxLines 2 the text is kept up to the end of the second line.
                workingText = fullText.substring(0, layout.getLineEnd(myMaxLines - 1)).trim();
                // Appending "..." can push the text onto an extra line, so whole words are dropped
                // from the end until it fits. Text with no space left stops the loop and keeps
                // what remains.
                while (createLayout(workingText + "...").getLineCount() > myMaxLines) {
                    final int lastSpace = workingText.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        break;
                    }
                    workingText = workingText.substring(0, lastSpace);
                }
                workingText = workingText + "...";
                ellipsized = true;
            }
        }

        // Now set the text. Notify listeners.
        if (!workingText.equals(getText())) {
            settingText = true;
            try {
                setText(workingText);
            } finally {
                settingText = false;
            }
        }

        dirty = false;

        if (ellipsized != this.ellipsized) {
            this.ellipsized = ellipsized;

            for (final EllipsizeListener listener : listeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

    private Layout createLayout(final String workingText) {
        return new StaticLayout(
                workingText,
                getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL,
                spacingMultiplier,
                spacingAdd,
                false
        );
    }
}
