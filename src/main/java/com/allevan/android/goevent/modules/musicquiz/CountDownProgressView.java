/*
 * A TextView that paints a circular countdown behind its text: a white disc, a progress wedge
 * starting at the top, and a button-colored disc on top, all centered and sized from dimension
 * resources. setProgress stores the value and redraws. Progress and the maximum of 30 survive
 * configuration changes through SavedState.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.ixbetra.R;

public class CountDownProgressView extends TextView {

    private int buttonSize;
    private int countdownSize;
    private int maxProgress;
    private int progress;
    private Paint buttonPaint;
    private RectF buttonRect = new RectF();
    private Paint backgroundPaint;
    private Paint progressPaint;
    private RectF outerRect = new RectF();

    public CountDownProgressView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CountDownProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CountDownProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // The maximum is fixed at 30 here and only changes by restoring saved state; progress is
        // drawn as a fraction of it.
        maxProgress = 30;
        progress = 0;

        Resources res = getResources();
        buttonSize = res.getDimensionPixelSize(R.dimen.quizaudio_countown_size_button);
        countdownSize = res.getDimensionPixelSize(R.dimen.quizaudio_countown_size);

        buttonPaint = new Paint();
        buttonPaint.setColor(GOColorManager.from(getContext()).getColor("button_background"));
        buttonPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(GOColorManager.from(getContext()).getColor("audioquiz_progress_bar"));
        progressPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(GOColorManager.from(getContext()).getColor("white"));
        backgroundPaint.setAntiAlias(true);

    }

    /**
     * Not clamped: a value above the maximum gives a sweep of 360 or more, which draws the full
     * disc.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        buttonRect.set(0, 0, buttonSize, buttonSize);
        // Offsets use integer division, so an odd leftover pixel goes to the right or bottom side.
        buttonRect.offset((getWidth()- buttonSize) /2, (getHeight()- buttonSize) /2);

        outerRect.set(0, 0, countdownSize, countdownSize);
        outerRect.offset((getWidth()- countdownSize) /2, (getHeight()- countdownSize) /2);

        canvas.drawArc(outerRect, 0, 360, true, backgroundPaint);
        // Integer math: progress 10 of 30 gives 360 * 10 / 30 = 120 degrees, clockwise from the
        // top.
        canvas.drawArc(outerRect, -90, 360 * progress / maxProgress, true, progressPaint);
        // Drawn after the wedge so the button disc covers its center, leaving the progress visible
        // as a ring when buttonSize is smaller.
        canvas.drawArc(buttonRect, 0, 360, true, buttonPaint);

        // The text is drawn last so it sits above the circles.
        super.onDraw(canvas);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // When saving is disabled for this view, only the TextView state is returned.
        if (this.isSaveEnabled()) {
            SavedState ss = new SavedState(superState);
            ss.maxProgress = maxProgress;
            ss.progress = progress;
            return ss;
        }
        return superState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not made by onSaveInstanceState go straight to TextView; otherwise the inner
        // state is unwrapped first, then both counters are restored.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());

            this.maxProgress = ss.maxProgress;
            this.progress = ss.progress;

        }
    }

    public static class SavedState extends View.BaseSavedState {
        private int maxProgress;
        private int progress;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads progress then maxProgress, the order writeToParcel writes them; changing one order
         * without the other swaps the values.
         */
        private SavedState(Parcel in) {
            super(in);
            progress = in.readInt();
            maxProgress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);
            out.writeInt(maxProgress);
        }

        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

    }
}
