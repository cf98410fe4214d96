/*
 * Builds the detail-view tag list by keeping only column ids that appear in the restricted array
 * and that the tag manager resolves for mType, in column order.
 */
package com.allevan.android.goevent.goframework.tag.restricted;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.tag.DetailViewTagFormatter;
import com.allevan.android.goevent.goframework.tag.TagUtils;

import java.util.ArrayList;

public class DetailViewRestrictedFormatter implements DetailViewTagFormatter {

    protected final int[] mRestrictedTagsIds;
    protected final int   mType;

    /**
     * Shared result list: each getTags call clears and refills it and returns the same instance.
     */
    protected final ArrayList<GOTagManager.Tag> mFinalTags = new ArrayList<GOTagManager.Tag>();

    public DetailViewRestrictedFormatter(int type, int[] restrictedTagsId) {
        mRestrictedTagsIds = restrictedTagsId;
        mType = type;
    }

    @Override
    public synchronized ArrayList<GOTagManager.Tag> getTags(final Context context, final String allnames) {
        mFinalTags.clear();

        if (!TextUtils.isEmpty(allnames)) {
            final GOTagManager tagManager = GOTagManager.from(context);

            for (final int tagId : TagUtils.splitTagColumn(allnames)) {
                // A null restricted array keeps nothing, so the result is then empty.
                if (mRestrictedTagsIds != null) {
                    for (final int restrictedTagId : mRestrictedTagsIds) {
                        if (restrictedTagId == tagId) {
                            final GOTagManager.Tag tag = tagManager.getTag(mType, tagId);
                            if (tag != null) {
                                mFinalTags.add(tag);
                            }
                            // Stop at the first match so a duplicated restricted id adds the tag
                            // once; e.g. restricted {3,3} and column id 3 give one tag.
                            break;
                        }
                    }
                }
            }
        }

        return mFinalTags;
    }
}
