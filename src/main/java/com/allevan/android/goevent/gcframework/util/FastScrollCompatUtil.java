/*
 * Turns fast scrolling on or off for a list and, when on, restyles the thumb and shows the
 * fast-scroll bar only while scrolling. On KitKat and older the thumb is swapped through
 * reflection on the list's private fast-scroller, reusing one AutoColorDrawable held weakly in
 * sFastScrollThumb, which flush drops. On KitKat and newer a scroll listener keeps the bar visible
 * while lists of more than 20 items scroll and hides it a second after they stop.
 * setFastScrollEnabled is the entry point and replaces any scroll listener already on the list.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.ixbetra.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FastScrollCompatUtil {

    private final static String logTag = FastScrollCompatUtil.class.getSimpleName();

    /**
     * Weak so the thumb can be collected when no list uses it; a null or cleared reference makes
     * the next call build a new drawable.
     */
    public static WeakReference<Drawable> sFastScrollThumb;

    public static void flush() {
        sFastScrollThumb = null;
    }

    /**
     * Does nothing above KitKat; any reflection failure is only logged and leaves the default
     * thumb in place.
     */
    private static void applyFastScrollThumb(AbsListView l) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                Field fastScroller = AbsListView.class.getDeclaredField("mFastScroller");
                fastScroller.setAccessible(true);
                Object fastScrollerData = fastScroller.get(l);

                Field fastScrollThumbField = null;
                // The field is looked up on the declared type of mFastScroller; KitKat names it
                // mThumbImage, earlier releases mThumbDrawable, and a missing field throws into
                // the catch below.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    fastScrollThumbField = fastScroller.getType().getDeclaredField("mThumbImage");
                } else {
                    fastScrollThumbField = fastScroller.getType().getDeclaredField("mThumbDrawable");
                }
                fastScrollThumbField.setAccessible(true);

                Drawable drawable = null;
                if (sFastScrollThumb != null) {
                    drawable = sFastScrollThumb.get();
                }

                if (drawable == null) {
                    AutoColorDrawable autoDrawable = new AutoColorDrawable(
                            l.getContext(),
                            l.getContext().getResources().getDrawable(R.drawable.fastscroll_thumb_custom),
                            "holo_theme",
                            "button_background_pressed");

                    sFastScrollThumb = new WeakReference<>((Drawable) autoDrawable);

                    drawable = (Drawable) autoDrawable;
                }

                // Given the outer version check, only KitKat takes this branch; earlier releases
                // hand the drawable to the scroller's private useThumbDrawable method instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ((ImageView) fastScrollThumbField.get(fastScrollerData)).setImageDrawable(drawable);
                } else {
                    Method m = fastScrollerData.getClass().getDeclaredMethod(
                            "useThumbDrawable", Context.class, Drawable.class);
                    m.setAccessible(true);
                    m.invoke(fastScrollerData, l.getContext(), drawable);
                }
            } catch (Exception ex) {
                Log.e(logTag, "Error on fast scroll thumb: " + ex.getCause());
            }
        }
    }

    /**
     * A null list is only logged; disabling clears the scroll listener on KitKat and newer,
     * including one not set here.
     */
    public static void setFastScrollEnabled(final AbsListView l, boolean enabled) {
        if (l == null) {
            Log.e(logTag, "List is null");
        } else {
            l.setFastScrollEnabled(enabled);

            if (enabled) {
                applyFastScrollThumb(l);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (enabled) {
                    l.setOnScrollListener(new AbsListView.OnScrollListener() {

                        // The handler binds to the calling thread's looper, so this must run on a
                        // thread with a Looper, normally the UI thread, where the hide runnable
                        // will then execute.
                        private Handler handler = new Handler();
                        // Set only while a hide is pending, so the runnable knows which list to
                        // hide; it clears it afterwards.
                        private AbsListView scrollView;
                        private Runnable hideScrollbarRunnable = new Runnable() {

                            @Override
                            public void run() {
                                if (scrollView != null) {
                                    scrollView.setFastScrollAlwaysVisible(false);
                                    scrollView = null;
                                }
                            }
                        };

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            final ListAdapter adapter = view.getAdapter();
                            // A missing adapter or 20 or fewer items never gets the forced bar; 21
                            // items qualify, 20 do not.
                            boolean shouldShowFastScroll = (adapter != null) ? adapter.getCount() > 20 : false;

                            if (shouldShowFastScroll) {
                                // Any non-idle state shows the bar and cancels a pending hide;
                                // going idle schedules a hide after 1000 ms, which a new scroll
                                // within that window cancels.
                                if (scrollState != SCROLL_STATE_IDLE) {
                                    view.setFastScrollAlwaysVisible(true);
                                    handler.removeCallbacks(hideScrollbarRunnable);
                                } else {
                                    scrollView = view;
                                    handler.postDelayed(hideScrollbarRunnable, 1000);
                                }
                            } else {
                                // Otherwise any pending hide is cancelled.
                                handler.removeCallbacks(hideScrollbarRunnable);
                            }
                        }

                        @Override
                        public void onScroll(
                                AbsListView view,
                                int firstVisibleItem,
                                int visibleItemCount,
                                int totalItemCount) {
                        }
                    });
                } else {
                    l.setOnScrollListener(null);
                }
            }
        }
    }
}
