/*
 * Loads every color declared in the app's color resources once, keyed by name, and turns those
 * names or raw ARGB values into Android state lists: ColorStateList objects for text, and
 * StateListDrawable objects built from GradientDrawable entries for solid, shaped and stroked
 * backgrounds. Name-based methods resolve names through getColor and then delegate to int-based
 * builders, which create each per-state drawable through the private create helpers. One shared
 * instance is handed out by from. Built color state lists are cached weakly by their color values
 * until flush clears the cache, while the resolved color values are fixed at construction and
 * never reloaded.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.widget.ListView;

import com.ixbetra.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

/**
 * Returns values from the colors resource file & generates color state lists
 *
 */
public class GOColorManager implements GOManager {
	/**
	 * Shared instance, created by the first from call and then reused, so any Context passed to
	 * later calls is ignored.
	 */
	private static GOColorManager instance;

    // factor applied to a color's alpha to build its pressed variant
    public static final double PRESSED_ALPHA_MODIFIER = 0.5;

    /**
     * Application context used for dimension lookups in the drawable helpers; it is kept instead
     * of the caller's context so the shared instance does not hold on to an Activity.
     */
    private Context context;

    // cached color state lists, keyed by their colors
    private final HashMap<String, WeakReference<ColorStateList>> colorStateListCache;

    // All color values from R.color, keyed by resource name
    private final HashMap<String, Integer> colorValues;

    /**
     * Returns the shared instance, creating it on the first call; every later call returns that
     * same instance whatever context is passed.
     */
    public static GOColorManager from(Context context) {
		if (instance == null) {
			instance = new GOColorManager(context);
		}
		return instance;
	}

    /**
     * Reached through from; reads every field of R.color by reflection, so the name map is
     * complete once construction ends and later lookups never touch resources again.
     */
    GOColorManager(Context context) {

        // Values are weak references, so a list no longer referenced elsewhere can be collected;
        // its entry then stays with an empty reference until the same key is rebuilt or flush
        // clears the map.
        this.colorStateListCache = new HashMap<String, WeakReference<ColorStateList>>();
        this.colorValues = new HashMap<String, Integer>();

        this.context = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        if (this.context == null)
            this.context = context;

        // Resolve every color declared in R.color

        Field[] fields = R.color.class.getDeclaredFields();
        // Names and values are gathered in arrays indexed like fields, then copied into the map by
        // the second loop.
        String[] colorNames = new String[fields.length];
        int[] colorValues = new int[fields.length];

        for (int i = 0; i < fields.length; i++){
            colorNames[i] = fields[i].getName();
            try {
                // Each R.color field is a static int resource id, so getInt(null) reads it without
                // an instance, and getColor resolves it to an ARGB int; any failure stores 0 for
                // that name.
                colorValues[i] = context.getResources().getColor(fields[i].getInt(null));
            } catch(Exception exception) {
                // we can safely ignore this error
                colorValues[i] = 0;
            }
        }

        // Load all the values in our hash
        for (int i = 0; i < fields.length; i++) {
            // Keys are field names of one class, so no entry overwrites another.
            this.colorValues.put(colorNames[i], colorValues[i]);
        }
    }

    /**
     * Returns the ARGB value loaded for the resource name, or 0 for a null or unknown name; since
     * 0 is also fully transparent black, a missing name and a color whose value is 0 look the same
     * to callers.
     */
    public final int getColor(String ColorName) {
        if (ColorName != null && this.colorValues.containsKey(ColorName)) {
            return this.colorValues.get(ColorName);
        } else {
            return 0;
        }
    }

    /**
     * Remove default ListView separator style
     * @param listView
     */
    public final void removeDefaultListSeparatorColor(ListView listView) {
        // Clearing both the divider drawable and its height leaves no gap between rows.
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }
    /**
     * Set List Separator Color, inset by the cell padding
     * @param listView
     * @param colorName
     */
        public final void setListSeparatorColor(ListView listView, String colorName) {
        // The divider is a solid rectangle of the named color, inset left and right by
        // cell_padding so it stops short of the list edges; an unknown name gives a transparent
        // divider.
        listView.setDivider(new InsetDrawable(this.createSolidDrawable(getColor(colorName)), context.getResources().getDimensionPixelSize(R.dimen.cell_padding), 0, context.getResources().getDimensionPixelSize(R.dimen.cell_padding), 0));
        // Set after setDivider, which resets the divider height from the new drawable's intrinsic
        // height.
        listView.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.divider_height));
    }

    /**
     * Returns a ColorStateList to be used as a buttons text color.
     * The default names for the colors are looked for; missing colors resolve to 0.
     * @return
     */
    public final ColorStateList getButtonTextColorStateList() {
        // Uses fixed color names; each one that is missing resolves to 0 through getColor.
        return this.getButtonTextColorStateList("button_text", "button_text_pressed", "button_text_disabled");
    }

    /**
     * Returns a ColorStateList to be used as a button text color, built from the given color values.
     * @param colorResourceNormal
     * @param colorResourcePressed
     * @param colorResourceDisabled
     * @return
     */

    public final ColorStateList getButtonTextColorStateList(int colorResourceNormal, int colorResourcePressed, int colorResourceDisabled) {
        // Cache key joins the three ARGB ints in decimal, with Locale.US so the digits and minus
        // signs are ASCII; for example opaque black, 0 and 0 give "-16777216-0-0". Lists built
        // from the same three values share one cached object.
        String key = String.format(Locale.US, "%d-%d-%d", colorResourceNormal, colorResourcePressed, colorResourceDisabled);
        WeakReference<ColorStateList> csl;
        ColorStateList colorStateList;

        csl = this.colorStateListCache.get(key);
        // A key may map to a reference whose list was already collected; the list is then rebuilt
        // and the entry replaced below.
        if (csl != null) {
            colorStateList = csl.get();
            if (colorStateList != null) {
                return colorStateList;
            }
        }

        // ColorStateList returns the color of the first matching spec, so disabled is tested
        // before pressed and the wildcard comes last as the fallback; a button that is both
        // pressed and disabled shows the disabled color.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled  }, // disabled
                new int[] { android.R.attr.state_pressed  }, // pressed
                StateSet.WILD_CARD // any other state
        };
        // Colors pair with states by position and must stay in the same order.
        int[] colors = new int[] {
                colorResourceDisabled,
                colorResourcePressed,
                colorResourceNormal,

        };
        colorStateList = new ColorStateList(states, colors);

        // Stored weakly, so the cache on its own does not keep the list alive.
        this.colorStateListCache.put(key, new WeakReference<ColorStateList>(colorStateList));

        return colorStateList;
       }


    /**
     * Can be used to dynamically set the button text color names
     * @param colorNameNormal
     * @param colorNamePressed
     * @param colorNameDisabled
     * @return
     */
    public final ColorStateList getButtonTextColorStateList(String colorNameNormal, String colorNamePressed, String colorNameDisabled) {
        // Each name goes through getColor, so a null or unknown name puts 0 in that slot rather
        // than leaving the state out.
        return this.getButtonTextColorStateList(getColor(colorNameNormal), getColor(colorNamePressed), getColor(colorNameDisabled));
        }
    /**
     * Returns a Drawable to be used as a button background. This drawable has a rectangular shape.
     * @return
     */

    public final Drawable getButtonBackgroundRectDrawable(boolean rounded) {
        // rounded selects the button_radius_size dimension; 0 means createShapedDrawable sets no
        // corner radius.
        return this.getButtonBackgroundDrawable("button_background",
    		"button_background_pressed",
    		"button_background_selected",
    		"button_background_disabled",
            GradientDrawable.RECTANGLE, (rounded ? R.dimen.button_radius_size : 0));
    }

    /**
     * Returns a Drawable to be used as a button background. This drawable has a rounded rectangle shape.
     * @return
     */
    public final Drawable getButtonBackgroundRoundedRectDrawable(int cornerRadiusResId) {
    	// The argument is a dimension resource id, not a pixel size; createShapedDrawable resolves
    	// it.
    	return this.getButtonBackgroundDrawable("button_background",
    		"button_background_pressed",
    		"button_background_selected",
    		"button_background_disabled",
        GradientDrawable.RECTANGLE, cornerRadiusResId);
    }


    public final Drawable getButtonBackgroundDrawable(int shape) {
    	// shape is a GradientDrawable shape constant, and no corner radius is applied.
    	return this.getButtonBackgroundDrawable("button_background",
    		"button_background_pressed",
    		"button_background_selected",
    		"button_background_disabled",
        shape, 0);
    }

    public final Drawable getButtonRoundedBackgroundDrawable(String colorNameNormal, String colorNamePressed, String colorNameColorNameSelected, String colorNameDisabled, int shape) {
		// Always uses the button_radius_size dimension as the corner radius, whatever shape is
		// passed.
		return this.getButtonBackgroundDrawable(colorNameNormal, colorNamePressed, colorNameColorNameSelected, colorNameDisabled, shape, R.dimen.button_radius_size);
    }

    /**
     * Builds a new StateListDrawable on each call, with no caching. A value of -1 leaves the
     * matching state out, while the normal color always becomes the wildcard entry.
     * StateListDrawable picks the first entry that matches, so the disabled entry is added before
     * pressed, and the wildcard must be added last.
     */
    public final Drawable getButtonBackgroundDrawable(int colorResourceNormal, int colorResourcePressed, int colorResourceSelected, int colorResourceDisabled, int shape, int cornerRadiusResId) {
    	StateListDrawable drawable = new StateListDrawable();
    	if (colorResourceDisabled != -1) {
    		drawable.addState(new int[]{-android.R.attr.state_enabled}, this.createShapedDrawable(colorResourceDisabled, shape, cornerRadiusResId));
    	}
    	if (colorResourcePressed != -1) {
    		drawable.addState(new int[]{android.R.attr.state_pressed}, this.createShapedDrawable(colorResourcePressed, shape, cornerRadiusResId));
    	}
    	if (colorResourceSelected != -1) {
    		// Focused and selected both use the selected color; they are added as two single-state
    		// entries so that either state alone matches.
    		drawable.addState(new int[]{android.R.attr.state_focused}, this.createShapedDrawable(colorResourceSelected, shape, cornerRadiusResId));
    		drawable.addState(new int[]{android.R.attr.state_selected}, this.createShapedDrawable(colorResourceSelected, shape, cornerRadiusResId));
    	}
    	// Added last because StateSet.WILD_CARD matches every state and would hide any entry
    	// placed after it.
    	drawable.addState(StateSet.WILD_CARD, this.createShapedDrawable(colorResourceNormal, shape, cornerRadiusResId));

    	return drawable;
    }

    public final Drawable getButtonBackgroundDrawable(String colorNameNormal, String colorNamePressed, String colorNameColorNameSelected, String colorNameDisabled, int shape, int cornerRadiusResId) {
        // A null normal name returns null instead of a drawable; any other name may be null, in
        // which case -1 is passed so that state is left out.
        if (colorNameNormal == null) {
            return null;
        }

    	return this.getButtonBackgroundDrawable(this.getColor(colorNameNormal),
						(colorNamePressed != null ? this.getColor(colorNamePressed) : -1),
						(colorNameColorNameSelected != null ? this.getColor(colorNameColorNameSelected) : -1),
						(colorNameDisabled != null ? this.getColor(colorNameDisabled) : -1),
						shape, cornerRadiusResId);
    }

    public final Drawable getButtonRoundedBackgroundDrawableAutoPressed(String colorName, int cornerRadiusResId) {
    	// Pressed is the named color at half its alpha, via colorNameAsPressedColor; selected and
    	// disabled come from the default button names, and missing ones resolve to 0 and still add
    	// their states as transparent fills.
    	return this.getButtonBackgroundDrawable(
    			this.getColor(colorName),
    			this.colorNameAsPressedColor(colorName),
    			this.getColor("button_background_selected"),
    			this.getColor("button_background_disabled"),
    			GradientDrawable.RECTANGLE,
    			cornerRadiusResId);
    }

    /*
     * Stroked Button Background drawables
     */

    /**
     * Returns a Drawable to be used as a button background. This drawable has a stroked border
     * @param rounded, true if the stroke is rounded
     * @return
     */
    public final Drawable getStrokedButtonBackgroundDrawable(boolean rounded) {
        // Uses the same default names as the filled button, drawn as transparent rectangles
        // bordered in each color.
        return this.getStrokedButtonBackgroundDrawable(
    		"button_background",
    		"button_background_pressed",
    		"button_background_selected",
    		"button_background_disabled",
    		(rounded ? R.dimen.button_radius_size : 0));
    }

    /**
     * Same state order as the filled variant, but the names are checked for null directly instead
     * of through -1 values. Each entry is a transparent rectangle whose border width comes from
     * stroke_button_size.
     */
    public final Drawable getStrokedButtonBackgroundDrawable(String colorNameNormal, String colorNamePressed, String colorNameColorNameSelected, String colorNameDisabled, int cornerRadiusResId) {
        if (colorNameNormal == null) {
            return null;
        }
    	StateListDrawable drawable = new StateListDrawable();
	   	if (colorNameDisabled != null) {
	   		drawable.addState(new int[]{-android.R.attr.state_enabled}, this.createStrokedDrawable(this.getColor(colorNameDisabled), cornerRadiusResId));
	   	}
	   	if (colorNamePressed != null) {
	   		drawable.addState(new int[]{android.R.attr.state_pressed}, this.createStrokedDrawable(this.getColor(colorNamePressed), cornerRadiusResId));
	   	}
	   	if (colorNameColorNameSelected != null) {
	   		drawable.addState(new int[]{android.R.attr.state_focused}, this.createStrokedDrawable(this.getColor(colorNameColorNameSelected), cornerRadiusResId));
	   		drawable.addState(new int[]{android.R.attr.state_selected}, this.createStrokedDrawable(this.getColor(colorNameColorNameSelected), cornerRadiusResId));
	   	}
	   	drawable.addState(StateSet.WILD_CARD, this.createStrokedDrawable(this.getColor(colorNameNormal), cornerRadiusResId));
		return drawable;
    }

    public final Drawable getStrokedButtonBackgroundDrawableAutoPressed(boolean rounded) {
    	// Defaults to the rightMenu_favoritesZone_text color for the stroke.
    	return this.getStrokedButtonBackgroundDrawableAutoPressed("rightMenu_favoritesZone_text",
    			(rounded ? R.dimen.button_radius_size : 0));
    }

    public final Drawable getStrokedButtonBackgroundDrawableAutoPressed(String ColorName, int cornerRadiusResId) {
        if (ColorName == null) {
            return null;
        }

        // Resolved once and used for both entries; a missing name gives 0, so both strokes are
        // transparent.
        int colorResource = this.getColor(ColorName);
    	StateListDrawable drawable = new StateListDrawable();
    	// Only a pressed entry and a wildcard are added; the pressed stroke is the same color at
    	// half alpha.
    	drawable.addState(new int[]{android.R.attr.state_pressed}, this.createStrokedDrawable(this.colorAsPressed(colorResource),
    			cornerRadiusResId));
    	drawable.addState(StateSet.WILD_CARD, this.createStrokedDrawable(colorResource,
    			cornerRadiusResId));
		return drawable;
    }

    /**
     * Returns a ColorStateList to be used as a color, using only the normal color.
     * @param colorNameNormal
     * @return
     */
    public final ColorStateList getColorStateList(String colorNameNormal) {
        // Null names are passed on down to the three-name overload, which turns them into 0 so
        // only the default state is built.
        return getColorStateList(colorNameNormal, null);
    }

    /**
     * Returns a ColorStateList to be used as a color, using the normal and pressed colors.
     * @param colorNameNormal
     * @param colorNamePressed
     * @return
     */
    public final ColorStateList getColorStateList(String colorNameNormal, String colorNamePressed) {
        return getColorStateList(colorNameNormal, colorNamePressed, null);
    }

    /**
     * Returns a ColorStateList to be used as a color, built from the given color values.
     * A value of 0 leaves the matching state out.
     * @param colorResourceNormal
     * @param colorResourcePressed
     * @param colorResourceSelected
     * @return
     */
    public final ColorStateList getColorStateList(int colorResourceNormal, int colorResourcePressed, int colorResourceSelected) {
        // Key is built from the argument values, so equal arguments reuse the cached list for as
        // long as it is still referenced.
        String key = String.format(Locale.US, "%d-%d-%d-%d", colorResourceNormal, colorResourcePressed, colorResourceSelected, colorResourcePressed);
        WeakReference<ColorStateList> csl;
        ColorStateList colorStateList = null;

        csl = this.colorStateListCache.get(key);
        if (csl != null) {
            colorStateList = csl.get();
            if (colorStateList != null) {
                return colorStateList;
            }
        }

        int[][] states;
        int[] colors;

        // Which states are included depends on which values are nonzero: with pressed and selected
        // set, pressed, selected, focused (pressed color) and default; with only pressed, pressed,
        // focused and default; with only selected, selected and default; with neither, default
        // only. For example, normal 0xFF000000, pressed 0 and selected 0xFF0000FF give the states
        // selected and default.
        if (colorResourcePressed != 0) {
            if (colorResourceSelected != 0) {
                if (colorResourcePressed != 0) {
                // An empty spec matches any state, so it sits last as the fallback; earlier specs
                // win whenever they match.
                states = new int[][] {
                        new int[] { android.R.attr.state_pressed }, // pressed
                        new int[] { android.R.attr.state_selected}, // selected
                        new int[] { android.R.attr.state_focused }, // focused
                        new int[] { } // Enabled
                    };
                    colors = new int[] {
                        colorResourcePressed,
                        colorResourceSelected,
                        colorResourcePressed,
                        colorResourceNormal,
                    };
                } else {
                states = new int[][] {
                        new int[] { android.R.attr.state_pressed }, // pressed
                        new int[] { android.R.attr.state_selected}, // selected
                        new int[] { }
                };
                colors = new int[] {
                        colorResourcePressed,
                        colorResourceSelected,
                        colorResourceNormal,
                    };
                }
            } else if (colorResourcePressed != 0) {
                states = new int[][] {
                        new int[] { android.R.attr.state_pressed }, // pressed
                        new int[] { android.R.attr.state_focused  }, // focused
                        new int[] { }
                    };
                    colors = new int[] {
                        colorResourcePressed,
                        colorResourcePressed,
                        colorResourceNormal,
                    };
            } else {
                states = new int[][] {
                        new int[] { android.R.attr.state_pressed }, // pressed
                        new int[] { }
                    };
                    colors = new int[] {
                        colorResourcePressed,
                        colorResourceNormal,
                    };
            }
        } else if (colorResourceSelected != 0) {
            if (colorResourcePressed != 0) {
                states = new int[][] {
                        new int[] { android.R.attr.state_selected}, // selected
                        new int[] { android.R.attr.state_focused  }, // focused
                        new int[] { }
                    };
                    colors = new int[] {
                        colorResourceSelected,
                        colorResourcePressed,
                        colorResourceNormal,
                    };
            } else {
                states = new int[][] {
                        new int[] { android.R.attr.state_selected}, // selected
                        new int[] { }
                    };
                    colors = new int[] {
                        colorResourceSelected,
                        colorResourceNormal,
                    };
            }
        } else {
            if (colorResourcePressed != 0) {
                states = new int[][] {
                        new int[] { android.R.attr.state_focused  }, // focused
                        new int[] { }
                    };
                    colors = new int[] {
                        colorResourcePressed,
                        colorResourceNormal,
                    };
            } else {
                states = new int[][] {
                        new int[] { } // Enabled
                    };
                    colors = new int[] {
                        colorResourceNormal,
                    };
            }
        }

        // In every branch above, states and colors have equal length, pairing each spec with the
        // color at the same index.
        colorStateList = new ColorStateList(states, colors);

        this.colorStateListCache.put(key, new WeakReference<ColorStateList>(colorStateList));

        return colorStateList;
    }

     /**
     * Returns a ColorStateList to be used as a color, resolving the given color names.
     * @param colorNameNormal
     * @param colorNamePressed
     * @param colorNameSelected
     * @return
     */
    public final ColorStateList getColorStateList(String colorNameNormal, String colorNamePressed, String colorNameSelected) {
        // A null normal name returns null; null pressed or selected names become 0, which leaves
        // those states out of the list.
        if (colorNameNormal == null) {
            return null;
        }

        return this.getColorStateList(this.getColor(colorNameNormal),
                colorNamePressed != null ? this.getColor(colorNamePressed) : 0,
                colorNameSelected != null ? this.getColor(colorNameSelected) : 0);
    }


    /**
     * Returns a ColorStateList where the pressed color is "automatically" generated from the colorName
     * Uses getColorStateList()
     * @param colorName
     * @return
     */
    public final ColorStateList getColorStateListWithPressedColor(String colorName) {
        // For example, 0xFF336699 gives 0x7F336699, which is used for the pressed, selected and
        // focused states; an unknown name gives 0 everywhere, so only the default state is built.
        int colorResourceNormal = this.getColor(colorName);
        int colorResourcePressed = this.colorAsPressed(colorResourceNormal);
        return this.getColorStateList(colorResourceNormal, colorResourcePressed, colorResourcePressed);
    }

    /**
     * Returns a StateListDrawable that has a solid colorDrawable with the normal color for every state
     * @param colorNameNormal
     * @return
     */
    public final StateListDrawable getStateListColorDrawable(String colorNameNormal) {
        return this.getStateListColorDrawable(colorNameNormal, null);
    }

    /**
     * Returns a StateListDrawable that has solid colorDrawables with different colors for NORMAL-PRESSED states
     * @param colorNameNormal
     * @param colorNamePressed
     * @return
     */
    public final StateListDrawable getStateListColorDrawable(String colorNameNormal, String colorNamePressed) {
        return this.getStateListColorDrawable(colorNameNormal, colorNamePressed, null);
    }

    /**
     * Returns a StateListDrawable that has solid colorDrawables with different colors for NORMAL-SELECTED-PRESSED-DISABLED states
     * @param colorNameNormal
     * @param colorNamePressed
     * @param colorNameSelected
     * @return
     */
    public final StateListDrawable getStateListColorDrawable(String colorNameNormal, String colorNamePressed, String colorNameSelected) {
        if (colorNameNormal == null) {
            return null;
        }

        // A new drawable is made on each call, with no caching.
        StateListDrawable slDrawable = new StateListDrawable();

        if (colorNameSelected != null) {
            // While disabled, the selected color is shown; this entry is added first, so it wins
            // over every later one.
            slDrawable.addState(new int[]{-android.R.attr.state_enabled}, this.createSolidDrawable(this.getColor(colorNameSelected)));
        }
        if (colorNamePressed != null) {
            // Pressed matches only when not also selected, and selected matches only when not
            // pressed, so a view that is both falls to the focused entry if focused, and otherwise
            // to the wildcard normal color.
            slDrawable.addState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected}, this.createSolidDrawable(this.getColor(colorNamePressed)));
        }
        if (colorNameSelected != null) {
            slDrawable.addState(new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed}, this.createSolidDrawable(this.getColor(colorNameSelected)));
        }
        if (colorNamePressed != null) {
            // Focused uses the pressed color.
            slDrawable.addState(new int[]{android.R.attr.state_focused}, this.createSolidDrawable(this.getColor(colorNamePressed)));
        }
        slDrawable.addState(StateSet.WILD_CARD, this.createSolidDrawable(this.getColor(colorNameNormal)));

        return slDrawable;
    }

    /*
     * Utilities
     */
    public final int colorNameAsPressedColor(String ColorName) {
        return this.colorAsPressed(this.getColor(ColorName));
    }

    public final int colorAsPressed(int colorResource) {
        // Keeps the RGB channels and scales alpha by PRESSED_ALPHA_MODIFIER with truncation: alpha
        // 255 becomes 127 (0x7F), so 0xFF336699 becomes 0x7F336699, and alpha 0 stays 0.
        return Color.argb((int)(PRESSED_ALPHA_MODIFIER * Color.alpha(colorResource)), Color.red(colorResource), Color.green(colorResource), Color.blue(colorResource));
    }

    @Override
    public void flush(Context context) {
        // Clears only the cached lists; the loaded color values stay, and the context argument is
        // not used.
        this.colorStateListCache.clear();
    }

    private GradientDrawable createSolidDrawable(int colorResId) {
        // Shape 0 is GradientDrawable.RECTANGLE, and a radius id of 0 leaves the corners square.
        return this.createShapedDrawable(colorResId, 0, 0);
    }

    private GradientDrawable createShapedDrawable(int colorResId, int shape, int cornerRadiusResId) {
        GradientDrawable drawable = new GradientDrawable();
        // The value is used as an ARGB color as given, not looked up as a resource.
        drawable.setColor(colorResId);
        drawable.setShape(shape);
        if (cornerRadiusResId != 0) {
            // The dimension resource is converted to whole pixels on each call.
            drawable.setCornerRadius(context.getResources().getDimensionPixelSize(cornerRadiusResId));
        }
         return drawable;
    }

    private Drawable createStrokedDrawable(int colorResId, int cornerRadiusResId) {
	    GradientDrawable drawable = new GradientDrawable();
	    // A transparent fill shows only the border, whose width comes from stroke_button_size and
	    // whose color is the given ARGB value.
	    drawable.setColor(Color.TRANSPARENT);
	    drawable.setShape(GradientDrawable.RECTANGLE);
	    drawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.stroke_button_size), colorResId);
        if (cornerRadiusResId != 0) {
            drawable.setCornerRadius(context.getResources().getDimensionPixelSize(cornerRadiusResId));
        }
	    return drawable;
    }



}
