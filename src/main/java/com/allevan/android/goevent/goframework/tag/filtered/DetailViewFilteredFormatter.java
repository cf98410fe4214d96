/*
 * Builds the tag list shown on a detail view from a tag column, dropping excluded ids and ids the
 * tag manager cannot resolve for mType, and keeps the column's order.
 */
package com.allevan.android.goevent.goframework.tag.filtered;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.tag.DetailViewTagFormatter;
import com.allevan.android.goevent.goframework.tag.TagUtils;

import java.util.ArrayList;

public class DetailViewFilteredFormatter implements DetailViewTagFormatter {

    protected final int[] mExcludedTagsIds;
    protected final int mType;

    /**
     * Reused on every call: getTags clears and refills it and returns this same instance, so a
     * caller that keeps the list sees it change on the next call.
     */
    protected final ArrayList<GOTagManager.Tag> mFinalTags = new ArrayList<GOTagManager.Tag>();

    public DetailViewFilteredFormatter(int type, int[] excludedTagsId) {
        mExcludedTagsIds = excludedTagsId;
        mType = type;
    }

    @Override
    public synchronized ArrayList<GOTagManager.Tag> getTags(final Context context, final String allnames) {
        mFinalTags.clear();

        if (!TextUtils.isEmpty(allnames)) {
            final GOTagManager tagManager = GOTagManager.from(context);

            for (final int tagId : TagUtils.splitTagColumn(allnames)) {
                boolean isExcluded = false;
                // A null exclusion array excludes nothing; e.g. excluded {2} with column ids 1, 2,
                // 5 keeps tags 1 and 5 if they exist.
                if (mExcludedTagsIds != null) {
                    for (final int excludedTagId : mExcludedTagsIds) {
                        if (excludedTagId == tagId) {
                            isExcluded = true;
                            break;
                        }
                    }
                }
                if (!isExcluded) {
                    final GOTagManager.Tag tag = tagManager.getTag(mType, tagId);
                    // Unknown ids are skipped rather than added as null.
                    if (tag != null) {
                        mFinalTags.add(tag);
                    }
                }
            }
        }

        return mFinalTags;
    }
}
