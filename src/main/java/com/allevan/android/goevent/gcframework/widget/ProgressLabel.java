package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbetra.R;

/**
 * A spinning progress bar with a text beside it (the text is hidden while empty).
 */
public class ProgressLabel extends LinearLayout {

    private TextView textView;

    public ProgressLabel(Context context) {
        this(context, null);
    }

    public ProgressLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.progress_label, this);
        textView = (TextView) findViewById(R.id.pl_progress_label);
        setText(null);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public TextView getTextView() {
        return textView;
    }
}
