package com.allevan.android.goevent.goframework.tag.filtered;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.DateTagFormatter;
import com.allevan.android.goevent.goframework.tag.TagUtils;

public class DateFilteredTagFormatter extends ListFilteredTagFormatter implements DateTagFormatter {

    public DateFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterTagsIds, int type,
            int defaultTextId) {
        super(context, listener, filterTagsIds, type, defaultTextId);
    }

    public DateFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterTagsIds,
            int[] excludeTagsId, int type, int defaultTextId) {
        super(context, listener, filterTagsIds, excludeTagsId, type, defaultTextId);
    }

    @Override
    public String replaceTagFilterInDateManagerRequest(final String request) {
        if (request == null) {
            return null;
        }

        final StringBuilder where = new StringBuilder();
        // The filter ids are passed with AND as the joiner, so a show must carry each of them; the
        // LIKE pattern looks for an id framed by commas.
        TagUtils.computeConditionInBrackets(where, mType, mFilterTagsIds, "%s.%s LIKE \"%%,%d,%%\"", " AND ",
                                            TagUtils.TableType.ShowTable);

        // The WHERE or AND prefix is only added when a condition was built; an empty builder just
        // erases the placeholder.
        if (where.length() != 0) {
            TagUtils.insertWhereOrAndInExpression(where, false);
        }

        return request.replaceAll("##TAG_FILTER##", where.toString());
    }
}
