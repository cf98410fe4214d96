/*
 * A full-screen modal that hosts one fragment over a blurred copy of its own frame, with a close
 * button that ends it on a tap or a downward fling. onCreate wires the button's clicks to finish()
 * and passes its touches to a GestureDetector, whose listener judges flings. The detector is built
 * last in onCreate, and this is early enough because touches arrive only after onCreate returns.
 */
package com.allevan.android.goevent.goframework;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.gcframework.util.GCBlurEffectUtils;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.ixbetra.R;

public class GOBlurModalOneFragmentActivity extends GOOneFragmentActivity {

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        ImageView close = (ImageView) findViewById(R.id.close);
        close.setImageDrawable(GOImageManager.from(this).getDesignAutocoloredDrawable("modaldialog_button_close"));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        close.setContentDescription(GOTextManager.from(this).getString(GOTextManager.StringKey.modaldialog_button_close_accessibility));
        // Returning false lets the button still get its click, since the detector only watches the
        // same events.
        close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // The black window background lies behind the frame, whose blurred copy is produced
        // asynchronously.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        GCBlurEffectUtils.executeBlurAsyncTask(findViewById(R.id.frame));
        gestureDetector = new GestureDetector(this, new FlingDismissListener());
    }

    @Override
    protected int getBaseContentIdResId() {
        return R.layout.go_modal_blurred_base_fragment;
    }

    @Override
    public boolean onFastBackgroundDrawingRequested() {
        return false;
    }

    private class FlingDismissListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Dismisses only when vertical speed beats horizontal speed and points down: velocityX
            // 200 with velocityY 900 finishes, while velocityY -900 does not.
            if (Math.abs(velocityY) > Math.abs(velocityX) && (velocityY > 0)) {
                finish();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
