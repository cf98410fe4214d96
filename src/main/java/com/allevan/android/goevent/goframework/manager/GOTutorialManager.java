/*
 * Shows a full-screen tutorial overlay on an activity's decor view and remembers that it was seen.
 * displayTutorial skips a tutorial already marked in the "goevent" preferences unless forced. It
 * inflates the overlay, lets the Type (or LANDSCAPE in landscape) add its images, records a
 * TutorialState under the type and tags the view with that type. A click reads the tag back and
 * calls dismissTutorial, which drops the state, marks the tutorial as seen only when that state is
 * dismissible, and fades the overlay out. Only one active state per type is kept, so showing a
 * type again overwrites the earlier entry.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.gcframework.util.GCDecorViewHack;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.ixbetra.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GOTutorialManager implements GOManager {

    private static GOTutorialManager instance;

    private Context context;
    /**
     * Maps each shown type to its state until dismissTutorial removes it; dismissing a type with
     * no entry does nothing.
     */
    private Map<Type, TutorialState> activeTutorials = new HashMap<GOTutorialManager.Type, TutorialState>();

    private GOTutorialManager(Context context) {
        // Keeps the application context so the singleton does not hold an activity.
        this.context = context.getApplicationContext();
    }

    public static GOTutorialManager from(Context context) {
        if (instance == null) {

            instance = new GOTutorialManager(context);
        }

        return instance;
    }

    public ViewGroup displayTutorial(final LayoutInflater inflater, final Type type, final View decorView, final int requestedOrientation) {
        // Non-forced form: a tutorial already marked as seen is not shown and null is returned.
        return displayTutorial(inflater, type, decorView, requestedOrientation, false);
    }

    public ViewGroup displayTutorial(final LayoutInflater inflater, final Type type, final View decorView, final int requestedOrientation, final boolean force) {
        // if the tutorial was already seen and is not forced, return null
        if (force || !context.getSharedPreferences("goevent", Context.MODE_PRIVATE).getBoolean(GOUtils.getTutorialKey(type), false)) {
            if (decorView == null) {
                throw new IllegalArgumentException("DecorView cannot be null");
            }

            // The overlay is added to the view group returned here rather than to decorView
            // itself.
            ViewGroup decor = GCDecorViewHack.hackDecorViewForFullscreenFeature(decorView, context);

            // inflate
            FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.go_tutorial, decor, false);
            // The dismiss image key is localized through getFormattedDrawable, like the per-type
            // images.
            layout.setBackgroundColor(GOColorManager.from(context).getColor("tutorial_background"));
            ((ImageView) layout.findViewById(R.id.tutorial_dismiss))
                    .setImageDrawable(getFormattedDrawable(context, "tutorial_dismiss_%d"));

            // dress
            // ---------
            if (requestedOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                Type.LANDSCAPE.dressView(context, layout);
            }
            else {
                type.dressView(context, layout);
            }

            // add to the tutorial map
            TutorialState tState = new TutorialState(context, !force && requestedOrientation != Configuration.ORIENTATION_LANDSCAPE, type, layout);
            activeTutorials.put(type, tState);

            // listen
            // ---------
            layout.setTag(type);
            // Top padding equal to the status bar height keeps the content below the status bar.
            layout.setPadding(0, GCDecorViewHack.getStatusBarHeight(context), 0, 0);
            layout.setOnClickListener(new DismissClickListener());

            // let's place it in the UI
            decor.addView(layout);

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            // The view is made visible before the fade-in starts.
            layout.setVisibility(View.VISIBLE);
            layout.startAnimation(anim);

            return layout;
        }

        return null;
    }

    private static Drawable getFormattedDrawable(Context context, String format) {
        int locale = GOLocaleManager.from(context).getLanguage();
        // Fills the %d with the language number from GOLocaleManager; with language 2,
        // "tutorial_ar_%d" becomes "tutorial_ar_2".
        String key = String.format(Locale.US, format, locale);
        return GOImageManager.from(context).getDesignDrawable(key);
    }

    public void dismissTutorial(final Type type) {
        // Removing first means a second click or call for the same type finds no state and returns
        // early.
        TutorialState tState = activeTutorials.remove(type);

        if (tState != null) {
            // Clearing the listener stops further clicks on this overlay from reaching
            // dismissTutorial.
            tState.getView().setOnClickListener(null);

            if (tState != null && tState.isDismissible()) {
                // commit writes the seen flag synchronously, under the same key that
                // displayTutorial checks.
                tState.getContext().getSharedPreferences("goevent", Context.MODE_PRIVATE).edit()
                        .putBoolean(GOUtils.getTutorialKey(tState.getType()), true)
                        .commit();
            }

            Animation anim = AnimationUtils.loadAnimation(tState.getContext(), R.anim.fade_out);
            // The overlay is hidden but stays in the decor view.
            tState.getView().setVisibility(View.GONE);
            tState.getView().startAnimation(anim);
        }
    }

    @Override
    public void flush(Context context) {
        // Do nothing
    }

    // ------------------------------------------------------------------------
    // Classes
    // ------------------------------------------------------------------------

    private static class TutorialState {
        private Context context;
        /**
         * True only for a non-forced, non-landscape showing; it decides whether dismissal records
         * the tutorial as seen.
         */
        private boolean dismissible;
        private Type type;
        private View view;

        public TutorialState(Context context, boolean dismissible, Type type, View view) {
            super();
            this.context = context;
            this.dismissible = dismissible;
            this.type = type;
            this.view = view;
        }

        public Context getContext() {
            return context;
        }

        public Type getType() {
            return type;
        }

        public boolean isDismissible() {
            return dismissible;
        }

        public View getView() {
            return view;
        }
    }

    // ------------------------------------------------------------------------
    // Listener
    // ------------------------------------------------------------------------

    private class DismissClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the Type set in displayTutorial; a view without one is ignored.
            Type type = (Type) v.getTag();

            if (type != null) {
                dismissTutorial(type);
            }
        }
    }

    // ------------------------------------------------------------------------
    // Types
    // ------------------------------------------------------------------------

    public static enum Type {
        /**
         * Each constant adds its content views to the inflated overlay; dressView runs after the
         * background and dismiss image are set.
         */
        MAP_ANNOTATION {
            @Override
            public void dressView(final Context context, final FrameLayout layout) {
                ImageView img = new ImageView(context);
                img.setImageDrawable(getFormattedDrawable(context, "tutorial_map_annotation1_%d"));

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                img.setLayoutParams(lp);

                // let's place it in the UI
                layout.addView(img);
            }
        },
        MAP_NOTE {
            @Override
            public void dressView(final Context context, final FrameLayout layout) {
                ImageView img = new ImageView(context);
                img.setImageDrawable(getFormattedDrawable(context, "tutorial_map_annotation2_%d"));

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                img.setLayoutParams(lp);

                // let's place it in the UI
                layout.addView(img);
            }
        },
        /**
         * Stacks both map annotation images vertically in one centered column.
         */
        MAP_ALL {
            @Override
            public void dressView(final Context context, final FrameLayout layout) {
                LinearLayout linear = new LinearLayout(context);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                linear.setLayoutParams(lp);

                linear.setOrientation(LinearLayout.VERTICAL);

                ImageView img1 = new ImageView(context);
                img1.setImageDrawable(GOTutorialManager.getFormattedDrawable(context, "tutorial_map_annotation1_%d"));
                ImageView img2 = new ImageView(context);
                img2.setImageDrawable(GOTutorialManager.getFormattedDrawable(context, "tutorial_map_annotation2_%d"));

                linear.addView(img1);
                linear.addView(img2);

                // let's place it in the UI
                layout.addView(linear);
            }
        },
        AR {
            @Override
            public void dressView(final Context context, final FrameLayout layout) {
                ImageView img = new ImageView(context);
                img.setImageDrawable(getFormattedDrawable(context, "tutorial_ar_%d"));

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                img.setLayoutParams(lp);

                // let's place it in the UI
                layout.addView(img);
            }
        },
        /**
         * Used for any tutorial shown in landscape, in place of that type's own content; its image
         * key has no language suffix.
         */
        LANDSCAPE {
            @Override
            public void dressView(final Context context, final FrameLayout layout) {
                ImageView img = new ImageView(context);
                img.setImageDrawable(GOImageManager.from(context).getDesignDrawable("tutorial_landscape"));

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                img.setLayoutParams(lp);

                // let's place it in the UI
                layout.addView(img);
            }
        },
        /**
         * Adds nothing, so the overlay shows only its background and the dismiss image.
         */
        MUSIC_RECOMMENDER_SPRINGBOARD {
            @Override
            public void dressView(final Context context, final FrameLayout layout) {
            }
        };

        public abstract void dressView(final Context context, final FrameLayout layout);
    }
}
