package com.allevan.android.goevent.goframework.tag.filtered;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ScheduleTagsAsyncTask;
import com.allevan.android.goevent.goframework.tag.TagUtils;

import java.util.ArrayList;

/**
 * Tag bar formatter whose list of tags is loaded from the database, keeping only the tags matching
 * <code>mFilterTagsIds</code> and leaving out those in <code>mExcludeTagsId</code>.
 * <p>
 * The list <code>mTags</code> is filled once, either asynchronously or directly in the constructor, so that
 * <code>getMainSelectorText(Context)</code> and <code>getTagColorForCurrentItem(Context, Cursor)</code> do not
 * need to query it again.
 * <p>
 * <code>mCurrentTag</code> is the tag currently selected; it is set through <code>setCurrentTag(Tag)</code>.
 * <p>
 * <code>appendTagListRequestFirstExpression(StringBuilder)</code> and
 * <code>appendTagListRequestSecondExpression(StringBuilder)</code> build the two parts of the tag list condition:
 * <code>(C1 OR C2) AND (Id!=TagId1 AND Id!=TagId2...)</code>
 */
public class ListFilteredTagFormatter extends AbstractScheduleTagFormatter
        implements ScheduleTagsAsyncTask.TagLoaderListener {

    protected ArrayList<GOTagManager.Tag> mTags;
    protected GOTagManager.Tag            mCurrentTag;
    protected final int mFilterTagsIds[];
    protected final int mExcludeTagsId[];
    protected final int mDefaultTextId;
    protected final int mType;
    protected final OnTagFormatterListener mListener;

    /**
     * The filter ids are passed as the exclusion ids too. There is no listener, and the default
     * text id is -1, which getMainSelectorText passes on unchanged.
     */
    public ListFilteredTagFormatter(final Context context, final int[] filterTagsIds, final int type, final boolean async) {
        this(context,
                null,
                filterTagsIds,
                filterTagsIds,
                type,
                -1,
                async);
    }

    /**
     * The filter ids double as exclusion ids, and loading is asynchronous.
     */
    public ListFilteredTagFormatter(final Context context,
                                    final OnTagFormatterListener listener,
                                    final int filterTagsIds[],
                                    final int type,
                                    final int defaultTextId) {
        this(context,
                listener,
                filterTagsIds,
                filterTagsIds,
                type,
                defaultTextId);
    }

    public ListFilteredTagFormatter(final Context context,
                                    final OnTagFormatterListener listener,
                                    final int filterTagsIds[],
                                    final int type,
                                    final int defaultTextId,
                                    final boolean async) {
        this(context,
                listener,
                filterTagsIds,
                filterTagsIds,
                type,
                defaultTextId,
                async);
    }

    /**
     * Defaults to asynchronous loading.
     */
    public ListFilteredTagFormatter(final Context context,
                                    final OnTagFormatterListener listener,
                                    final int filterTagsId[],
                                    final int excludeTagsId[],
                                    final int type,
                                    final int defaultTextId) {
        this(context,
                listener,
                filterTagsId,
                excludeTagsId,
                type,
                defaultTextId,
                true);
    }

    /**
     * The fields are assigned before loading starts because the synchronous branch reads mType,
     * and the request appenders read the filter and exclusion arrays.
     */
    public ListFilteredTagFormatter(final Context context,
                                    final OnTagFormatterListener listener,
                                    final int filterTagsId[],
                                    final int excludeTagsId[],
                                    final int type,
                                    final int defaultTextId,
                                    final boolean async) {
        mFilterTagsIds = filterTagsId;
        mExcludeTagsId = excludeTagsId;
        mDefaultTextId = defaultTextId;
        mType = type;
        mListener = listener;
        // Initialize mTags list extract it from the database.
        if (async) {
            // In async mode mTags stays null until onTagsLoaded runs. Until then getTagList
            // returns null and getTagColorForCurrentItem falls back to 0.
            new ScheduleTagsAsyncTask(context, this, this).execute();
        } else {
            ArrayList<GOTagManager.Tag> ret = GOTagManager.from(context).getTagsList(context, mType, getTagListRequest());
            // A null first entry is added only to a non-empty result; null or empty results are
            // stored as they are. Code walking mTags must skip null items.
            if (ret != null && ret.size() > 0) {
                ret.add(0, null);
            }
            // On this path the listener is called from inside the constructor, before the body of
            // any subclass constructor has run.
            onTagsLoaded(ret);
        }
    }

    @Override
    public void onTagsLoaded(final ArrayList<GOTagManager.Tag> tags) {
        mTags = tags;
        if (mListener != null) {
            mListener.onTagFormatterInitialized(this);
        }
    }

    /**
     * Appends the condition matching the rows of the object table for the filter and current tag.
     *
     * @param where the expression being built
     */
    @Override
    public void appendRequestExpression(final StringBuilder where) {
        // Each filter id becomes a LIKE term, and the terms are joined with AND. For id 7 the
        // format gives LIKE "%,7,%". This matches a Tags value only when the id is enclosed in
        // commas, as in ",3,7,".
        TagUtils.computeConditionInBrackets(where,
                mType,
                mFilterTagsIds,
                mCurrentTag,
                "%s.%s LIKE \"%%,%d,%%\"",
                " AND ",
                TagUtils.TableType.ObjectTable);
    }

    /**
     * Appends the condition keeping the filtered tags in the tag association table.
     *
     * @param exp the expression being built
     */
    @Override
    public void appendTagListRequestFirstExpression(final StringBuilder exp) {
        // Equality terms on the association table, joined with OR, so any filter id matches.
        TagUtils.computeConditionInBrackets(exp,
                mType,
                mFilterTagsIds,
                "%s.%s = %d",
                " OR ",
                TagUtils.TableType.TagAssociationTable);
    }

    /**
     * Appends the condition leaving out the excluded tags in the tag association table.
     *
     * @param exp the expression being built
     */
    @Override
    public void appendTagListRequestSecondExpression(final StringBuilder exp) {
        // Inequality terms joined with AND, so a row matching any excluded id is rejected.
        TagUtils.computeConditionInBrackets(exp,
                mType,
                mExcludeTagsId,
                "%s.%s != %d",
                " AND ",
                TagUtils.TableType.TagAssociationTable);
    }

    @Override
    protected int getType() {
        return mType;
    }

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
                        // The null check skips the leading null entry.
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
