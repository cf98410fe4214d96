package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Sections of a list sorted by a text column: one per initial letter, accents dropped ("É" goes with "E").
 * Texts that don't start with a letter go under "#".
 */
public class AlphaHeaderChecker extends HeaderChecker<String> {

	public AlphaHeaderChecker(Cursor cursor, String column) {
		super(cursor, column);
	}

	@Override
	public String getValue(Cursor cursor) {
		String text = getColumnIndex() == -1 ? null : cursor.getString(getColumnIndex());
		if (text == null) {
			return "#";
		}
		text = text.trim();
		if (text.length() == 0 || !Character.isLetter(text.codePointAt(0))) {
			return "#";
		}
		String initial = Normalizer.normalize(text.substring(0, Character.charCount(text.codePointAt(0))), Normalizer.Form.NFD);
		return initial.substring(0, Character.charCount(initial.codePointAt(0))).toUpperCase(Locale.getDefault());
	}

	@Override
	protected void appendHeader(Context context, StringBuilder header, Cursor cursor, String value) {
		header.append(value);
	}
}
