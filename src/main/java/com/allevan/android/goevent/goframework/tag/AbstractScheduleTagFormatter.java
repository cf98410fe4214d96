package com.allevan.android.goevent.goframework.tag;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

import java.io.Serializable;
import java.util.Locale;

/**
 * Implement this class if you need to implement in an activity a schedule tag selector
 *
 */
public abstract class AbstractScheduleTagFormatter implements ListTagFormatter, Serializable {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String replaceTagFilterInRequest(String request, boolean isDateFilterInAndCondition) {

		// A null request gives null, and the subclass expression is never built.
		if (request != null) {

			StringBuilder sb = new StringBuilder();

			appendRequestExpression(sb);

			// An empty expression gets no keyword, so the placeholder is replaced with an empty
			// string. A true flag prefixes " AND "; false prefixes "WHERE ".
			if (sb.length() != 0) {
				TagUtils.insertWhereOrAndInExpression(sb, !isDateFilterInAndCondition);
			}

			// replaceAll reads the placeholder as a regex and the expression as a replacement
			// string, so a '$' or '\' in the expression would be interpreted. Every occurrence is
			// replaced.
			return request.replaceAll("##TAG_FILTER##", sb.toString());
		} else {
			return null;
		}
	}

	/**
	 * Interface to answer to a callback from a tag formatter initialization
	 */
	public interface OnTagFormatterListener {
		public void onTagFormatterInitialized(final ListTagFormatter formatter);
	}

	/**
	 * Append the generated expression to filter the list query according to
	 * the tag properties
	 *
	 * @param buffer The request the build.
	 */
	public abstract void appendRequestExpression(final StringBuilder buffer);

	/**
	 * Retrieve the request used to select the tags for the type of content
	 *
	 * @return The request, or null if there is no request for the type.
	 */
	public String getTagListRequest() {
		final String request = TagUtils.getRequest(getType());

		if (request == null) {
			return null;
		} else {
			// init string builder
			StringBuilder sb = new StringBuilder();

			appendTagListRequestFirstExpression(sb);
			// The first expression opens the inner subquery's WHERE clause. The second is joined
			// to the outer WHERE with AND.
			TagUtils.insertWhereOrAndInExpression(sb, true);
			String expressionHardcoded = sb.toString();

			sb.setLength(0);
			appendTagListRequestSecondExpression(sb);
			TagUtils.insertWhereOrAndInExpression(sb, false);
			String expressionDateManager = sb.toString();

			// Positional slots: %1$s takes the WHERE-prefixed first expression, %2$s the
			// AND-prefixed second one. An empty expression leaves its slot empty.
			return String.format(Locale.US, request, expressionHardcoded, expressionDateManager);
		}
	}

	/**
	 * Appends the first condition template in the buffer parameter.
	 *
	 * @param buffer The string buffer to fill.
	 * @see #getTagListRequest()
	 */
	public void appendTagListRequestFirstExpression(final StringBuilder buffer) {

	}

	/**
	 * Append the second condition template in the request used to retrieve the tags
	 *
	 * @param buffer The buffer where you put the template.
	 */
	public void appendTagListRequestSecondExpression(final StringBuilder buffer) {

	}

	/**
	 * @return The type of object we need to select.
	 */
	protected abstract int getType();

	/**
	 * @param context Any Android context
	 * @return Whether the tag colors have to be displayed for the type of object.
	 */
	public Boolean needToDisplayTagColors(Context context) {
		return GOTagManager.from(context).needToDisplayTagColors(getType());
	}
}
