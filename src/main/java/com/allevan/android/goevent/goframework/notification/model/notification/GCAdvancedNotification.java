/*
 * Server-supplied advanced notification that Gson fills from JSON and Android passes around as a
 * Parcelable. The accessors for message, extra message and button label read only the first
 * localized content, and return null when the list is empty. writeToParcel flattens the object to
 * seven values, and the private Parcel constructor reads them back in the same order. After a
 * round trip, the list holds exactly one LocalizedContent.
 */
package com.allevan.android.goevent.goframework.notification.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * Advanced notification object coming from the Web Serv.
 */
public class GCAdvancedNotification implements Parcelable {

    @SerializedName("golink")
    private String url;

    @SerializedName("target")
    private int target;

    @SerializedName("date")
    private Date date;

    @SerializedName("pk")
    private String id;

    /**
     * Only index 0 is ever read by the getters below.
     */
    @SerializedName("pushtexti18n_set")
    private ArrayList<LocalizedContent> localizedContents;

    private GCAdvancedNotification() {}

    /**
     * Inner (non-static) class, so each instance needs an enclosing GCAdvancedNotification, as in
     * the Parcel constructor.
     */
    public class LocalizedContent {

        @SerializedName("message")
        private String message;

        @SerializedName("extra_message")
        private String extraMessage;

        @SerializedName("button_label")
        private String buttonLabel;

        public LocalizedContent(String message, String extraMessage, String buttonLabel) {
            this.message = message;
            this.extraMessage = extraMessage;
            this.buttonLabel = buttonLabel;
        }

        public String getMessage() {
            return message;
        }

        public String getExtraMessage() {
            return extraMessage;
        }

        public String getButtonLabel() {
            return buttonLabel;
        }
    }

    public String getURL() {
        return this.url;
    }

    public int getTarget() {
        return this.target;
    }

    public Date getDate() {
        return this.date;
    }

    public String getId() {
        return this.id;
    }

    public String getMessage() {
        return !this.localizedContents.isEmpty() ? this.localizedContents.get(0).getMessage() : null;
    }

    public String getExtraMessage() {
        return !this.localizedContents.isEmpty() ? this.localizedContents.get(0).getExtraMessage() : null;
    }

    public String getButtonLabel() {
        return !this.localizedContents.isEmpty() ? this.localizedContents.get(0).getButtonLabel() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getURL());
        parcel.writeInt(getTarget());
        // The date travels as epoch milliseconds and is rebuilt with new Date(long) when read.
        parcel.writeLong(getDate().getTime());
        parcel.writeString(getId());
        // Only the first localized content is written; any later entries do not survive the
        // parcel.
        parcel.writeString(getMessage());
        parcel.writeString(getExtraMessage());
        parcel.writeString(getButtonLabel());
    }

    /**
     * Required by Parcelable; Android uses it to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<GCAdvancedNotification> CREATOR = new Creator<GCAdvancedNotification>() {

        @Override
        public GCAdvancedNotification createFromParcel(Parcel parcel) {
            return new GCAdvancedNotification(parcel);
        }

        @Override
        public GCAdvancedNotification[] newArray(int size) {
            return new GCAdvancedNotification[size];
        }
    };

    private GCAdvancedNotification(Parcel parcel) {
        this.url = parcel.readString();
        this.target = parcel.readInt();
        this.date = new Date(parcel.readLong());
        this.id = parcel.readString();

        // Java evaluates arguments left to right, so the three reads take message, extra message
        // and button label in the order writeToParcel wrote them.
        LocalizedContent localizedContent = new LocalizedContent(parcel.readString(), parcel.readString(), parcel.readString());
        this.localizedContents = new ArrayList<>();
        this.localizedContents.add(localizedContent);
    }
}
