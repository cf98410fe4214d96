/*
 * Joins a set of strings with commas, or returns null for an empty set.
 */
package com.allevan.android.goevent.modules.recommender;

import java.util.Set;

public class MusicRecommenderUtils {
	
	public static String csvFromSet(Set<String> list) {
		
		String result = null;
		
		if (!list.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (String id : list) {
				builder.append(id);
				builder.append(",");
			}
			// Drops the trailing comma; for example, the set {"3","7"} gives "3,7" in the set's
			// iteration order.
			builder.deleteCharAt(builder.length() - 1);
			
			result = builder.toString();
		}
		
		return result;
	}
}
