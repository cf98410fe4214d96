/*
 * String helpers for upper-casing text without accents, capitalizing the first letter and reading
 * a UTF-8 stream into a String.
 */
package com.allevan.android.goevent.gcframework.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class GCStringUtils {

	private GCStringUtils() {
	}

	public static String toUpperCaseSansAccent(String source) {
		if (source == null) {
			return null;
		}
		// The two tables line up by index, so the accented letter at position i maps to the plain
		// letter at i. Example: "café" becomes "CAFÉ", and É sits at index 6 and maps to E, giving
		// "CAFE".
		String accents = "ÀÈÌÒÙÁÉÍÓÚÝÂÊÎÔÛŶÃÕÑÄËÏÖÜŸÅÇŐŰ";
		String without = "AEIOUAEIOUYAEIOUYAONAEIOUYACOU";
		// Upper-casing first means only capital accented forms need table entries; the conversion
		// uses the default locale.
		source = source.toUpperCase();

		StringBuilder builder = new StringBuilder();
		int sourceSize = source.length();
		for (int i = 0; i < sourceSize; i++) {
			char car = source.charAt(i);
			int indexWith = accents.indexOf(car);

			if (indexWith > -1) {
				builder.append(without.charAt(indexWith));
			} else {
				builder.append(car);
			}
		}

		return builder.toString();
	}

	/**
	 * Same mapping for a single char; a letter outside the table comes back only upper-cased.
	 */
	public static char toUpperCaseSansAccent(char car) {
		car = Character.toUpperCase(car);

		String accents = "ÀÈÌÒÙÁÉÍÓÚÝÂÊÎÔÛŶÃÕÑÄËÏÖÜŸÅÇŐŰ";
		String without = "AEIOUAEIOUYAEIOUYAONAEIOUYACOU";
		int indexWith = accents.indexOf(car);

		return indexWith > -1 ? without.charAt(indexWith) : car;
	}

	/**
	 * Null or empty input is returned as it is; only the first char changes.
	 */
	public static String capitalize(String s) {
		if (!TextUtils.isEmpty(s)) {
			StringBuilder builder = new StringBuilder(s);
			builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
			s = builder.toString();
		}
		return s;
	}

	/**
	 * Reads the whole stream as UTF-8 in 1024-char chunks and closes it. Returns null for a null
	 * stream or when a read fails.
	 */
	public static String fromInputStream(InputStream is) {
		String string = null;

		if (is != null) {
			try {
				Writer writer = new StringWriter();
				Reader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));

				char[] readArray = new char[1024];
				int n;
				while ((n = reader.read(readArray)) > 0) {
					writer.write(readArray, 0, n);
				}

				is.close();
				string = writer.toString();
			} catch (IOException e) {
			} finally {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}

		return string;
	}
	
}
