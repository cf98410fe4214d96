/*
 * Represents one favorited item as the pair of an object id and an object type, read by Gson from
 * the object_id and object_type keys. Equality and hashing both depend on exactly that pair, so
 * two favorites with the same pair count as one in hash-based collections.
 */
package com.allevan.android.goevent.goframework.model;

import com.google.gson.annotations.SerializedName;
import com.kontakt.sdk.android.common.util.HashCodeBuilder;

public class Favorite {

    @SerializedName("object_id")
    public int objectId;

    @SerializedName("object_type")
    public int objectType;

    public Favorite(int objectId, int objectType) {
        super();
        this.objectId = objectId;
        this.objectType = objectType;
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.init().append(objectId).append(objectType).toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        final Favorite other = (Favorite) obj;
        return (objectId == other.objectId
                && objectType == other.objectType);
    }

}
