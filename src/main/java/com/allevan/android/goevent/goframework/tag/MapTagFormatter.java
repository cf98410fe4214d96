/*
 * Loads the venue tags for a map filter selector and builds the SQL conditions that filter venues
 * by the selected tag. The constructor builds the two tag-list conditions from the filter and
 * exclusion ids, runs the tag query at once on the calling thread, and passes the result to
 * onTagsLoaded, which stores it and notifies the listener. After that, setCurrentTag changes what
 * appendRequestExpression emits, and getTagCurrentItem picks one tag to show for a venue row.
 */
package com.allevan.android.goevent.goframework.tag;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.ArrayList;
import java.util.Locale;

public class MapTagFormatter extends AbstractScheduleTagFormatter implements ScheduleTagsAsyncTask.TagLoaderListener {

	/**
	 * Unboxed in getTagCurrentItem, so it decides whether a row's tag is looked up at all.
	 */
	private Boolean advancedMap;
	protected ArrayList<GOTagManager.Tag> mTags;
	protected final int[] mFilterTagsIds;
	protected final int[] mExcludeFromListTagsId;
	protected final AbstractScheduleTagFormatter.OnTagFormatterListener mListener;
	protected GOTagManager.Tag mCurrentTag;

	public MapTagFormatter(final Context context, final OnTagFormatterListener listener, final int[] filterTagsIds, final int[] excludeFromListTagsId,
	                             final String venues, Boolean advancedMap) {

		mFilterTagsIds = filterTagsIds;
		mExcludeFromListTagsId = excludeFromListTagsId;
		mListener = listener;
		this.advancedMap = advancedMap;

		GOTagManager tagManager = GOTagManager.from(context);

		// The filter and exclusion fields are assigned above because both append methods read them
		// here.
		StringBuilder sb = new StringBuilder();
		appendTagListRequestFirstExpression(sb);
		TagUtils.insertWhereOrAndInExpression(sb, true);
		String firstExpression = sb.toString();

		sb.setLength(0);
		appendTagListRequestSecondExpression(sb);
		TagUtils.insertWhereOrAndInExpression(sb, false);
		String secondExpression = sb.toString();

		// Tags of the given venues only
		ArrayList<GOTagManager.Tag> tags = tagManager.getTagsList(context, 4, String.format(Locale.US,
				"SELECT DISTINCT VenuesTags.tag_id FROM VenuesTags, (SELECT DISTINCT VenuesTags.object_id AS _id FROM VenuesTags LEFT JOIN Venues ON  Venues._id = VenuesTags.object_id %1$s) AS Venues WHERE VenuesTags.object_id IN (%2$s) AND VenuesTags.object_id = Venues._id %3$s",
				firstExpression, venues, secondExpression));

		// A null entry is put first only when some tag was found; an empty or null result stays as
		// it is.
		if (tags != null && tags.size() > 0) {
			tags.add(0, null);
		}

		// Runs inside the constructor, so the listener receives this formatter before the
		// constructor returns.
		onTagsLoaded(tags);
	}

	public MapTagFormatter(final Context context, final OnTagFormatterListener listener, final String venues, Boolean advancedMap) {

		this(context, listener, null, null, venues, advancedMap);
	}

	@Override
	public void onTagsLoaded(ArrayList<GOTagManager.Tag> tags) {
		mTags = tags;

		if (mListener != null) {
			mListener.onTagFormatterInitialized(this);
		}
	}

	/**
	 * @see AbstractScheduleTagFormatter#appendRequestExpression(StringBuilder)
	 */
	@Override
	public void appendRequestExpression(final StringBuilder buffer) {

		// With no current tag the filter ids are used; once a tag is selected, only that tag is
		// used. For filter ids {3, 7} and no current tag this appends (Venues.tags LIKE "%,3,%" OR
		// Venues.tags LIKE "%,7,%").
		TagUtils.computeConditionInBrackets(buffer, 4, mCurrentTag == null ? mFilterTagsIds : null, mCurrentTag, TagUtils.CONDITION_LIKE, TagUtils.OR, TagUtils.TableType.ObjectTable);
	}

	/**
	 * @see AbstractScheduleTagFormatter#appendTagListRequestFirstExpression(StringBuilder)
	 */
	@Override
	public void appendTagListRequestFirstExpression(final StringBuilder buffer) {

		// For filter ids {3, 7} this appends (VenuesTags.tag_id = 3 OR VenuesTags.tag_id = 7); a
		// null or empty array appends nothing.
		TagUtils.computeConditionInBrackets(buffer, 4, mFilterTagsIds, TagUtils.CONDITION_EQUAL, TagUtils.OR, TagUtils.TableType.TagAssociationTable);
	}

	/**
	 * @see AbstractScheduleTagFormatter#appendTagListRequestSecondExpression(StringBuilder)
	 */
	@Override
	public void appendTagListRequestSecondExpression(final StringBuilder buffer) {

		// Each excluded id becomes VenuesTags.tag_id != id, joined with AND, so a tag is listed
		// only if it differs from every excluded id.
		TagUtils.computeConditionInBrackets(buffer, 4, mExcludeFromListTagsId, TagUtils.CONDITION_NOT_EQUAL, TagUtils.AND, TagUtils.TableType.TagAssociationTable);
	}

	/**
	 * @see AbstractScheduleTagFormatter#getType()
	 */
	@Override
	protected int getType() {
		return 4;
	}

	@Override
	public ArrayList<GOTagManager.Tag> getTagList() {
		return mTags;
	}

	@Override
	public String getMainSelectorText(Context context) {
		return GOTextManager.from(context).getString(GOTextManager.StringKey.filterPicker_allText);
	}

	public GOTagManager.Tag getTagCurrentItem(Context context, final Cursor c) {
		String tags = GCCursor.getString(c, "Tags");
		int[] split = TagUtils.splitTagColumn(tags);

		GOTagManager.Tag tag = null;
		// The current tag wins at once. Otherwise a tag with an image that can associate a show is
		// returned at once; failing that, the last tag without an image that can associate a show;
		// failing that, the first tag with an image that cannot. For ids 5 (image, no show) and 9
		// (no image, show), 5 is kept first, then replaced by 9.
		if (split != null && advancedMap) {
			GOTagManager.Tag advancedTag = null;
			for (int id : split) {
				if (mCurrentTag != null && id == mCurrentTag.id) {
					return mCurrentTag;
				} else if (!containsTag(id, mExcludeFromListTagsId)) {
					tag = GOTagManager.from(context).getTag(4, id);
					if (((GOTagManager.VenueTag) tag).imageSuffix != null && ((GOTagManager.VenueTag) tag).canAssociateShow) {
						return tag;
					} else if (((GOTagManager.VenueTag) tag).imageSuffix == null && ((GOTagManager.VenueTag) tag).canAssociateShow) {
						advancedTag = (GOTagManager.VenueTag) tag;
					} else if (((GOTagManager.VenueTag) tag).imageSuffix != null && !((GOTagManager.VenueTag) tag).canAssociateShow) {
						if (advancedTag == null) {
							advancedTag = (GOTagManager.VenueTag) tag;
						}
					}
				}
			}

			if (advancedTag != null) {
				return advancedTag;
			} else if (split.length > 0) {
				// No suitable tag found: fall back to the first tag linked to the venue
				return (GOTagManager.VenueTag) GOTagManager.from(context).getTag(4, split[0]);
			}
		}

		// Reached only when the column is null, advancedMap is false, or the split is empty, so
		// this is always null.
		return tag;
	}

	/**
	 * @see #getCurrentTag()
	 */
	@Override
	public void setCurrentTag(final GOTagManager.Tag currentTag) {
		this.mCurrentTag = currentTag;
	}

	/**
	 * @return The current tag
	 * @see #setCurrentTag(GOTagManager.Tag)
	 */
	@Override
	public GOTagManager.Tag getCurrentTag() {
		return mCurrentTag;
	}

	/**
	 * @see ListCellTagFormatter#getTagColorForCurrentItem(android.content.Context,
	 * android.database.Cursor)
	 */
	@Override
	public int getTagColorForCurrentItem(Context context, final Cursor cursor) {
		return 0;
	}

	/**
	 * Check whether the tab id in parameter match one of the tag ids in the list.
	 *
	 * @param tagId    The id of the tag to look for in the list.
	 * @param tagsList The list of tags to look into.
	 * @return True if the tag is contained in the list.
	 */
	private boolean containsTag(final int tagId, final int[] tagsList) {
		// A null list contains nothing, so with no exclusion ids every tag passes.
		if (tagsList != null)
			for (int i = 0; i < tagsList.length; i++) {
				if (tagsList[i] == tagId) {
					return true;
				}
			}
		return false;
	}

}
