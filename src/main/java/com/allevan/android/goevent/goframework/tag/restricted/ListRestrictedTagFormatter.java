package com.allevan.android.goevent.goframework.tag.restricted;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListCellTagFormatter;
import com.allevan.android.goevent.goframework.tag.TagUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Tag bar formatter showing a restricted list of tags: only the tags given in the constructor
 * through 'restrictedTagsId' appear in the filter bar.
 * <p>
 * <code>appendRequestExpression(StringBuilder where)</code> builds the where clause expression used to find the rows
 * for the content: all restricted tags when no tag is chosen, otherwise the chosen tag only.
 */
public class ListRestrictedTagFormatter extends AbstractScheduleTagFormatter implements ListCellTagFormatter {

    protected final int[] mRestrictedTagsIds;
    protected final int   mType;
    protected final int   mDefaultTextId;

    protected ArrayList<GOTagManager.Tag> mTags;
    protected GOTagManager.Tag            mCurrentTag;

    /**
     * Builds mTags synchronously, so the listener is called from inside this constructor, before
     * any subclass constructor body has run.
     */
    public ListRestrictedTagFormatter(final Context context,
                                      final OnTagFormatterListener listener,
                                      final int[] restrictedTagsId,
                                      final int type,
                                      final int defaultTextId) {
        mRestrictedTagsIds = restrictedTagsId;
        mType = type;
        mDefaultTextId = defaultTextId;
        // Initialize mTags list extract it from the database.
        if (mRestrictedTagsIds != null && mRestrictedTagsIds.length > 0) {
            final GOTagManager manager = GOTagManager.from(context);
            mTags = new ArrayList<GOTagManager.Tag>();
            for (final int tag : restrictedTagsId) {
                final GOTagManager.Tag realTag = manager.getTag(type, tag);
                if (realTag != null) {
                    mTags.add(realTag);
                }
            }
            // Sorting needs Tag to be comparable. It is done before the null entry is inserted, so
            // null is never compared.
            Collections.sort(mTags);
            // With two or more known tags, a null first entry is added. With zero or one, mTags
            // becomes null and getTagList returns null. In that case getTagColorForCurrentItem
            // returns 0 unless a tag is selected.
            if (mTags.size() > 1) {
                mTags.add(0, null);
            } else {
                mTags = null;
            }
        } else {
            mTags = null;
        }
        if (listener != null) {
            listener.onTagFormatterInitialized(this);
        }
    }

    /**
     * Appends the condition matching the rows of the object table for the restricted tags or the current tag.
     *
     * @param where the expression being built
     */
    @Override
    public void appendRequestExpression(final StringBuilder where) {
        // With no selection, a row matches any restricted tag (OR). With a selection, only the
        // current tag is used and no id list is passed.
        if (mCurrentTag == null) {
            TagUtils.computeConditionInBrackets(where,
                    mType,
                    mRestrictedTagsIds,
                    "%s.%s LIKE \"%%,%d,%%\"",
                    " OR ",
                    TagUtils.TableType.ObjectTable);
        } else {
            TagUtils.computeConditionInBrackets(where,
                    mType,
                    null,
                    mCurrentTag,
                    "%s.%s LIKE \"%%,%d,%%\"",
                    " OR ",
                    TagUtils.TableType.ObjectTable);
        }
    }

    @Override
    protected int getType() {
        return mType;
    }

    /**
     * @return the list of available tags, built once from the restricted tags.
     */
    @Override
    public ArrayList<GOTagManager.Tag> getTagList() {
        return mTags;
    }

    @Override
    public String getMainSelectorText(final Context context) {
        return GOTextManager.from(context).getString(mDefaultTextId);
    }

    @Override
    public int getTagColorForCurrentItem(final Context context, final Cursor current) {
        int ret = 0;
        if (mCurrentTag != null) {
            ret = mCurrentTag.color;
        } else {
            final String allTags = GCCursor.getString(current, "Tags");
            final int[] tags = TagUtils.splitTagColumn(allTags);

            if (tags != null && tags.length > 0 && mTags != null) {
                for (final int tag : tags) {
                    for (final GOTagManager.Tag realTag : mTags) {
                        if (realTag != null && realTag.id == tag) {
                            return realTag.color;
                        }
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public void setCurrentTag(GOTagManager.Tag tag) {
        mCurrentTag = tag;
    }

    @Override
    public GOTagManager.Tag getCurrentTag() {
        return mCurrentTag;
    }
}
