/*
 * A checkbox that is never focusable and does not show pressed when its parent row is already
 * pressed, so tapping the row does not also light up the checkbox.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class DontPressWithParentCheckBox extends CheckBox {

    public DontPressWithParentCheckBox(Context context) {
        super(context);

        // Not focusable, so focus and key presses go to the parent instead of the checkbox.
        setFocusable(false);
    }

    public DontPressWithParentCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(false);
    }

    public DontPressWithParentCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setFocusable(false);
    }

    @Override
    public void setPressed(boolean pressed) {
        // A press is dropped only if the parent is already pressed; unpressing always goes
        // through. The parent must be a ViewGroup.
        if (pressed && ((ViewGroup)this.getParent()).isPressed()) {
            return;
        }

        super.setPressed(pressed);
    }
}
