/*
 * Builds a vertical list of eight rows that alternate compared names (even indices) and source
 * names (odd indices). Each setter packs its names greedily into four lines as wide as the view,
 * stores the text in nameTexts, and then reveals each line after a random delay with a sliding
 * animation. Saved state keeps the texts and which groups have started, so the reveals replay
 * after a restore.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.ixbetra.R;

import java.util.LinkedList;
import java.util.List;

/**
 * An animated view showing the source and compared names on alternating lines.
 */
public class NamesAnimatedView extends LinearLayout {

	/**
	 * Four lines per group; NUM_TEXTS is 8, covering both groups.
	 */
	private static final int NUM_LINES = 4;
	private static final int NUM_TEXTS = NUM_LINES * 2;
	private TextView[] nameViews = new TextView[NUM_TEXTS];
	private String[] nameTexts = new String[NUM_TEXTS];
	private boolean sourceAnimStarted = false;
	private boolean comparedAnimStarted = false;

	public NamesAnimatedView(Context context) {
		this(context, null);
	}

	public NamesAnimatedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		createViews();
	}

	private void createViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < NUM_TEXTS; ++i) {
			TextView textView;
			// Odd indices use the source layout and even indices the compared layout, matching the
			// linesIdx values 1 and 0 in layoutNames.
			if (i % 2 == 1) {
				textView = (TextView)inflater.inflate(R.layout.music_recommender_source_name, this, false);
				textView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
			} else {
				textView = (TextView)inflater.inflate(R.layout.music_recommender_compared_name, this, false);
				textView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
			}
			textView.setVisibility(View.INVISIBLE);
			nameViews[i] = textView;
			((LinearLayout.LayoutParams)textView.getLayoutParams()).weight = 1.0f;
			addView(textView);
		}
	}

	/**
	 * The flag is set even for a null or empty list, when nothing is laid out.
	 */
	public void setComparedNames(List<String> comparedNames) {
		layoutNames(0, comparedNames);
		comparedAnimStarted = true;
	}

	public void setSourceNames(List<String> sourceNames) {
		layoutNames(1, sourceNames);
		sourceAnimStarted = true;
	}

	private void layoutNames(int linesIdx, List<String> names) {
		if (names != null && !names.isEmpty()) {
			LinkedList<String> nameStr = new LinkedList<String>(names);
			TextPaint textPaint = nameViews[linesIdx].getPaint();
			String separator = "          ";
			float separatorLength = textPaint.measureText(separator);
			// Uses the first row's width, which is 0 before layout; then each line gets exactly
			// one name.
			float width = nameViews[0].getWidth();
			StringBuilder[] lines = new StringBuilder[NUM_LINES];
			for (int i = 0; i < NUM_LINES; ++i) lines[i] = new StringBuilder();
			float[] lineLength = new float[NUM_LINES];
			boolean added;
			do {
				added = false;
				for (int i = 0; i < NUM_LINES && !nameStr.isEmpty(); ++i) {
					if (lines[i].length() == 0) {
						String next = nameStr.removeFirst().toUpperCase(GOLocaleManager.from(getContext()).getLocale());
						lines[i].append(next);
						lineLength[i] = textPaint.measureText(next);
						added = true;
						continue;
					}
					String next = nameStr.getFirst().toUpperCase(GOLocaleManager.from(getContext()).getLocale());
					float length = lineLength[i] + separatorLength + textPaint.measureText(next);
					if (length < width) {
						nameStr.removeFirst();
						lines[i].append(separator).append(next);
						lineLength[i] += separatorLength + textPaint.measureText(next);
						added = true;
					}
				}
			} while (added);
			// Line k goes to index linesIdx + 2k: compared lines to 0, 2, 4, 6 and source lines to
			// 1, 3, 5, 7.
			for (int i = linesIdx; i < NUM_TEXTS; i += 2) {
				nameTexts[i] = lines[(i - linesIdx)/2].toString();
			}
			animateNames(linesIdx);
		}
	}

	private void animateNames(final int linesIdx) {
		// Set up the animation
		for (int i = linesIdx; i < NUM_TEXTS; i += 2) {
			final int index = i;
			// The delay is 500 ms plus a random 0–9 steps of 200 ms, so between 500 and 2300 ms.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					TextView textView = nameViews[index];
					textView.setVisibility(View.VISIBLE);
					textView.setText(nameTexts[index]);
					// Compared names are left-aligned and slide right to left; source names are
					// right-aligned and slide left to right.
					textView.setGravity(Gravity.CENTER_VERTICAL | (linesIdx == 0 ? Gravity.LEFT : Gravity.RIGHT));
					textView.startAnimation(
							AnimationUtils.loadAnimation(getContext(), linesIdx == 0 ? R.anim.pass_right_to_left : R.anim.pass_left_to_right)
							);
				}
			}, 500L + Math.round(Math.floor(Math.random() * 10)) * 200);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The parent's state is discarded and a Bundle is returned, so onRestoreInstanceState
		// gives the parent EMPTY_STATE instead.
		super.onSaveInstanceState();
		Bundle bundle = new Bundle();
		bundle.putStringArray("linseText", nameTexts);
		bundle.putBoolean("sourceAnimStarted", sourceAnimStarted);
		bundle.putBoolean("comparedAnimStarted", comparedAnimStarted);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
		Bundle bundle = (Bundle)state;
		// The key must match the one written in onSaveInstanceState.
		nameTexts = bundle.getStringArray("linseText");
		sourceAnimStarted = bundle.getBoolean("sourceAnimStarted");
		comparedAnimStarted = bundle.getBoolean("comparedAnimStarted");
		restoreAnimations();
	}

	/**
	 * Replays only the delayed reveals from the saved texts; nothing is laid out again.
	 */
	private void restoreAnimations() {
		if (sourceAnimStarted) animateNames(1);
		if (comparedAnimStarted) animateNames(0);
	}
}
