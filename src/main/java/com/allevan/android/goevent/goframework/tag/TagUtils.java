package com.allevan.android.goevent.goframework.tag;

import android.util.Log;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

import java.util.Locale;

public class TagUtils {

    protected static final String TAG_SEPARATOR = ",";

    /**
     * Arguments in order: table name, tag column, tag id.
     */
    public static final String CONDITION_EQUAL = "%s.%s = %d";
    public static final String CONDITION_NOT_EQUAL = "%s.%s != %d";
    /**
     * %% is a literal percent. The id must have a comma on each side, so the column needs
     * separators at both ends, e.g. ",3,7," matches id 7.
     */
    public static final String CONDITION_LIKE = "%s.%s LIKE \"%%,%d,%%\"";
    public static final String CONDITION_NOT_LIKE = "%s.%s NOT LIKE \"%%,%d,%%\"";
    public static final String OR = " OR ";
    public static final String AND = " AND ";
    private static final String logTag = TagUtils.class.getSimpleName();


    /**
     * Transform a tag formatted String in a list of tags identifiers.
     *
     * @param tags The comma separated tags column; the first value is skipped.
     * @return The tag list.
     */
    public static int[] splitTagColumn(final String tags) {
        if (tags == null) {
            return null;
        } else {
            // Example: ",3,7," splits to ["", "3", "7"] because trailing empty strings are
            // dropped, giving {3,7}. A lone "," splits to nothing, hence the Math.max guard.
            String[] values = tags.split(TAG_SEPARATOR);

            final int[] tagsArray = new int[Math.max(values.length - 1, 0)];

            for (int i = 1; i < values.length; i++) {
                try {
                    // An unparseable entry is logged and left as 0 in the result.
                    tagsArray[i - 1] = Integer.valueOf(values[i]);
                } catch (Exception e) {
                    Log.e(logTag, "Error while processing tag column:", e);
                }
            }

            return tagsArray;
        }
    }

    /**
     * Compute a condition with the following format in an opened parenthesis: "condition1 operator condition2"
     *
     * @param buffer      The StringBuilder to write in.
     * @param type        The type use to calculate table names.
     * @param tags        The tag array.
     * @param condition   The condition template to compute.
     * @param operator    The operator.
     * @param tableType   The type of table to generate conditions.
     */
    public final static void computeConditionInBrackets(final StringBuilder buffer, final int type, final int[] tags, final String condition, final String operator, final TagUtils.TableType tableType) {

            // Null or empty tags append nothing, so no WHERE or AND is added later.
            if (tags != null && tags.length > 0) {
                for (int i = 0; i < tags.length; i++) {
                    // The parenthesis opens before the first condition and closes after the last.
                    // One id gives "(X)"; two give "(X OR Y)".
                    if (i != 0) {
                        buffer.append(operator);
                    } else {
                        buffer.append("(");
                    }

                    // Create condition
                    buffer.append(String.format(Locale.US, condition, getTableName(tableType, type), tableType.getTagColumn(), tags[i]));

                    if (i == tags.length - 1) {
                        buffer.append(")");
                    }
                }

            }

    }

    /**
     * Add the current tag to the tags array parameter and compute the condition
     *
     * @param buffer      The StringBuilder to write in.
     * @param type        The type use to calculate table names.
     * @param tags        The tag array.
     * @param currentTag  The current tag to add to the list.
     * @param condition   The condition template to compute.
     * @param operator    The operator.
     * @param tableType   The type of table to generate conditions.
     */
    public final static void computeConditionInBrackets(final StringBuilder buffer, final int type, int[] tags, final GOTagManager.Tag currentTag, final String condition, final String operator, final TagUtils.TableType tableType) {

        // The current tag is appended after the given ids in a new array; the argument is not
        // modified.
        tags = addTagInArray(tags, currentTag);

        computeConditionInBrackets(buffer, type, tags, condition, operator, tableType);
    }

    /**
     * Add the current tag to the tags array parameter
     *
     * @param tagsIds    The tag ids array.
     * @param currentTag The current tag to add to the list.
     * @return The new tags array with the current tag in.
     */
    public static int[] addTagInArray(int[] tagsIds, GOTagManager.Tag currentTag) {
        // Returns the same array when there is no current tag. Example: {3,5} with tag 7 gives
        // {3,5,7}.
        if (currentTag != null) {
            if (tagsIds == null) {
                tagsIds = new int[]{currentTag.id};
            } else {
                int[] tagsArray = new int[tagsIds.length + 1];

                for (int i = 0; i < tagsIds.length; i++) {
                    tagsArray[i] = tagsIds[i];
                }
                tagsArray[tagsIds.length] = currentTag.id;
                tagsIds = tagsArray;
            }
        }

        return tagsIds;
    }
	
	/*
     * Helpers
	 */

    /**
     * Generate the table name.
     *
     * @param type      The type of tag used in the list to fetch.
     * @param tableType The table type.
     * @return The generated table name.
     */
    public static String getTableName(final TableType tableType, final int type) {
        // Types other than 0, 1, 2 and 4 leave the name empty.
        String tableName = "";

        // Depends on the object type
        switch (type) {
            case 2:
                tableName = TagUtils.TableType.TagAssociationTable.equals(tableType) ? "ArtistsTags" : "Artists";
                break;
            case 0:
                tableName = TagUtils.TableType.TagAssociationTable.equals(tableType) ? "EventsTags" : "Events";
                break;
            case 1:
                // Type 1 has three tables: ShowsTags for association, Shows for ShowTable,
                // ShowsExtended for ObjectTable.
                tableName = TagUtils.TableType.TagAssociationTable.equals(tableType) ? "ShowsTags" : TagUtils.TableType.ShowTable.equals(tableType) ? "Shows" : "ShowsExtended";
                break;
            case 4:
                tableName = TagUtils.TableType.TagAssociationTable.equals(tableType) ? "VenuesTags" : "Venues";
                break;
        }
        return tableName;
    }

    /**
     * Retrieve the request used to select the tags for a type of content
     *
     * @param type The type of tag used in the list to fetch
     * @return The <code>String</code> representation of the request.
     */
    public static String getRequest(final int type) {
        // Unknown types give an empty string, never null.
        String request = "";

        switch (type) {
            case 2:
                request = "SELECT DISTINCT ArtistsTags.tag_id FROM ArtistsTags, (SELECT DISTINCT ArtistsTags.object_id AS _id FROM ArtistsTags %1$s) AS Artists WHERE ArtistsTags.object_id = Artists._id %2$s";
                break;
            case 0:
                request = "SELECT DISTINCT EventsTags.tag_id FROM EventsTags, (SELECT DISTINCT EventsTags.object_id AS _id FROM EventsTags %1$s) AS Events WHERE EventsTags.object_id = Events._id %2$s";
                break;
            case 1:
                request = "SELECT DISTINCT ShowsTags.tag_id FROM ShowsTags, (SELECT DISTINCT ShowsTags.object_id AS _id FROM ShowsTags %1$s) AS Shows WHERE ShowsTags.object_id = Shows._id %2$s";
                break;
            case 4:
                // The venue subquery joins Venues, so the first expression may refer to Venues
                // columns.
                request = "SELECT DISTINCT VenuesTags.tag_id FROM VenuesTags,( SELECT DISTINCT VenuesTags.object_id AS _id " +
                        "FROM VenuesTags LEFT JOIN Venues ON  Venues._id = VenuesTags.object_id %1$s ) AS Venues " +
                        "WHERE VenuesTags.object_id = Venues._id %2$s";
                break;
        }

        return request;
    }

    public enum TableType {
        TagAssociationTable("tag_id"),
        /**
         * Object and show tables store all ids in one comma-separated column matched with LIKE.
         * The association table has one tag_id per row.
         */
        ObjectTable("tags"),
        ShowTable("tags");

        private String tagColumn;

        TableType(final String tagColumn) {
            this.tagColumn = tagColumn;
        }

        public String getTagColumn() {
            return tagColumn;
        }
    }

    /**
     * Insert the adequate string before the built expression inserted in the buffer in parameter.
     *
     * @param buffer The string builder buffer that contain the built expression.
     * @param where  Indicate if the string has to be initialized with a 'WHERE' or 'AND' keyword
     * @see AbstractScheduleTagFormatter#getTagListRequest()
     * @see TagUtils#AND
     */
    public static void insertWhereOrAndInExpression(final StringBuilder buffer, final boolean where) {
        // An empty buffer stays empty. Example: "(A)" becomes "WHERE (A)" or " AND (A)".
        if (buffer.length() != 0) {
            if (where)
                buffer.insert(0, "WHERE ");
            else
                buffer.insert(0, TagUtils.AND);
        }
    }

}
