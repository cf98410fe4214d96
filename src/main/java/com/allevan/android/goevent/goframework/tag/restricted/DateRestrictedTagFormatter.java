package com.allevan.android.goevent.goframework.tag.restricted;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.DateTagFormatter;
import com.allevan.android.goevent.goframework.tag.TagUtils;

public class DateRestrictedTagFormatter extends ListRestrictedTagFormatter implements DateTagFormatter {


    public DateRestrictedTagFormatter(Context context, OnTagFormatterListener listener,
            int[] restrictedTagsId, int type, int defaultTextId) {
        super(context, listener, restrictedTagsId, type, defaultTextId);
    }

    @Override
    public String replaceTagFilterInDateManagerRequest(final String request) {
        if (request == null) {
            return null;
        }

        final StringBuilder where = new StringBuilder();
        // Unlike the filtered form, ids are joined with OR, so a show carrying any one restricted
        // tag matches.
        TagUtils.computeConditionInBrackets(where, mType, mRestrictedTagsIds, "%s.%s LIKE \"%%,%d,%%\"", " OR ",
                                            TagUtils.TableType.ShowTable);
        // When no condition is built the placeholder is replaced by an empty string.
        if (where.length() != 0) {
            TagUtils.insertWhereOrAndInExpression(where, false);
        }

        return request.replaceAll("##TAG_FILTER##", where.toString());
    }
}
