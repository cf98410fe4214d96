/*
 * A CheckBoxPreference whose title wraps across lines: after the standard binding fills the row,
 * it turns off single-line mode on the framework title view.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Use this class to support title with multiple lines instead of being cut
 */
public class MultipleLineCheckBoxPreference extends CheckBoxPreference {

    public MultipleLineCheckBoxPreference(Context ctx) {
        super(ctx);
    }

    public MultipleLineCheckBoxPreference(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public MultipleLineCheckBoxPreference(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx,attrs,defStyle);
    }

    @Override
    protected void onBindView(View view) {
        // super must run first so that the title is bound; the null check covers layouts that have
        // no android.R.id.title.
        super.onBindView(view);

        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        if (titleView != null) titleView.setSingleLine(false);
    }
}
