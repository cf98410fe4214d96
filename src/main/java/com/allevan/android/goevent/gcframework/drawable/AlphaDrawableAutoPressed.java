/*
 * Bitmap drawable, loaded by design file name through GOImageManager, that turns translucent while
 * pressed: each state change lands in onStateChange, which sets either the pressed alpha or full
 * opacity and then redraws.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.StateSet;

import com.allevan.android.goevent.goframework.manager.GOImageManager;

public class AlphaDrawableAutoPressed extends BitmapDrawable {

    private int pressedAlpha;

    public AlphaDrawableAutoPressed(Context context, String designFileName) {
        // 127 out of 255 leaves the pressed image at about half opacity.
        this(context, designFileName, 127);
    }

    public AlphaDrawableAutoPressed(Context context, String designFileName, int pressedAlpha) {
        super(context.getResources(),
                GOImageManager.from(context).getDesignBitmap(designFileName));
        this.pressedAlpha = pressedAlpha;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // Matches whenever state_pressed is present, since the spec holds only that one state.
        if (StateSet.stateSetMatches(DrawableStates.ENABLED_PRESSED_STATE_SET, stateSet)) {
            setAlpha(pressedAlpha);
        } else {
            setAlpha(255);
        }
        invalidateSelf();
        return true;
    }
}
