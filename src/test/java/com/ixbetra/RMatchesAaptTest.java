package com.ixbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every resource that res/ holds must have in aapt's R the id that the given com.ixbetra.R compiles in,
 * otherwise the screen that uses it gets another resource or none.
 */
public class RMatchesAaptTest {

	private static final Pattern CLASS = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL);
	private static final Pattern INT = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+);");
	private static final Pattern ARRAY = Pattern.compile("public static final int\\[\\] (\\w+)\\s*=\\s*\\{([^}]*)\\};");

	@Test
	public void aaptGivesEveryResourceTheIdOfTheGivenR() throws Exception {
		Path aaptR = Paths.get(System.getProperty("aapt.r.java", "target/aapt-gen/R.java"));
		String src = Files.readString(aaptR);
		List<String> differences = new ArrayList<>();
		int compared = 0;
		Matcher c = CLASS.matcher(src);
		while (c.find()) {
			Class<?> given = Class.forName("com.ixbetra.R$" + c.group(1));
			Matcher m = INT.matcher(c.group(2));
			while (m.find()) {
				compared++;
				int aapt = Long.decode(m.group(2)).intValue();
				Object mine = valueOf(given, m.group(1));
				if (mine == null || (Integer) mine != aapt) {
					differences.add(String.format("%s.%s: given %s but aapt 0x%08x", c.group(1), m.group(1),
							mine == null ? "nothing" : String.format("0x%08x", (Integer) mine), aapt));
				}
			}
			Matcher a = ARRAY.matcher(c.group(2));
			while (a.find()) {
				compared++;
				int[] aapt = Arrays.stream(a.group(2).split(",")).map(String::trim).filter(s -> !s.isEmpty())
						.mapToInt(s -> Long.decode(s).intValue()).toArray();
				Object mine = valueOf(given, a.group(1));
				if (!(mine instanceof int[]) || !Arrays.equals((int[]) mine, aapt)) {
					differences.add(c.group(1) + "." + a.group(1) + ": given " + (mine instanceof int[] ? Arrays.toString((int[]) mine) : "nothing")
							+ " but aapt " + Arrays.toString(aapt));
				}
			}
		}
		assertTrue("aapt's R holds no resource", compared > 0);
		assertEquals("", String.join("\n", differences));
	}

	private static Object valueOf(Class<?> type, String name) throws IllegalAccessException {
		try {
			Field f = type.getField(name);
			return f.get(null);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
}
