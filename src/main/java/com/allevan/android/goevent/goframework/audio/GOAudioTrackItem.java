/*
 * Holds the metadata of one playable track and carries it between components as a Parcelable:
 * names, stream URL, image URLs, duration and audio type. The constructor requires an audio type
 * and an extra URL, and derives the session id from that URL through GOAudioUtils.getSessionID, so
 * items built from the same extra URL share an id. Every other field is filled through setters,
 * and the native player's live loader later rewrites the name, artist and cover of an existing
 * item. writeToParcel and the private Parcel constructor must keep the same field order, because a
 * parcel is read back by position.
 */
package com.allevan.android.goevent.goframework.audio;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

@SuppressWarnings("SpellCheckingInspection")
public class GOAudioTrackItem implements Parcelable
{
	/**
	 * Android rebuilds items through this object: createFromParcel hands off to the private Parcel
	 * constructor, and newArray only sizes a typed array.
	 */
	public static final Creator<GOAudioTrackItem> CREATOR = new Creator<GOAudioTrackItem>() {

		@Override
		public GOAudioTrackItem[] newArray(int size) { return createArray(size); }

		@Override
		public GOAudioTrackItem createFromParcel(Parcel source) {return createItem(source); }

		public GOAudioTrackItem createItem(final Parcel pIn) {return new GOAudioTrackItem(pIn);}

		public GOAudioTrackItem[] createArray(final int pSize) {return new GOAudioTrackItem[pSize];}
	};

	/** **************************************************************************************************
	 * Member variables
	 ***************************************************************************************************/

	private final int sessionId;

	private long trackId;

	private String trackName;
	private String trackUrl;

	private long trackDuration;	//ms

	private String albumName;
	private String artistName;

	private String albumImageURL;
	private String albumThumbnailURL;
	private String artistImageURL;
	private String artistThumbnailURL;

	/**
	 * Never null for items made by the public constructor; it feeds the session id and is the
	 * address the native player polls for live information.
	 */
	private final String extraURL;

	private String shareURL;

	private GOAudioConstants.AudioType audioType;

	private int flags;

	/**
	 * Reused by getTrackDuration on every call instead of allocating a new builder, and not part
	 * of the parcel.
	 */
	private final StringBuilder durationBuilder = new StringBuilder();

	/** **************************************************************************************************
	 * Getters & Setters
	 ***************************************************************************************************/

	public String getTrackName() {return trackName;}

	/**
	 * Formats trackDuration through GOAudioUtils.computeDuration, so 125000 ms gives "2:05"; a
	 * duration of zero or less gives an empty string, because the cleared builder comes back
	 * unchanged.
	 */
	public String getTrackDuration()
	{
		// Clearing is needed because computeDuration only appends, and the previous result would
		// otherwise stay in front of the new one.
		durationBuilder.setLength(0);

		return GOAudioUtils.computeDuration(durationBuilder, trackDuration).toString();
	}

	public long getTrackDurationAsLong() {return trackDuration;}

	public String getAlbumName() {return albumName;}

	public String getArtistName() {return artistName;}

	public String getAlbumImageURL() {return albumImageURL;}

	/**
	 * Live items prefer the full-size album image and fall back to the artist image when the album
	 * URL is null or empty; other items apply the same fallback to the thumbnails.
	 */
	public String getImageURL() {return isLiveItem() ? (!TextUtils.isEmpty(albumImageURL)?albumImageURL:artistImageURL)
														:(!TextUtils.isEmpty(albumThumbnailURL)?albumThumbnailURL:artistThumbnailURL);}
	public String getImageThumbnailURL() {return !TextUtils.isEmpty(albumThumbnailURL)?albumThumbnailURL:artistThumbnailURL;}

	public String getAlbumThumbnailURL() {return albumThumbnailURL;}

	public String getArtistImageURL() {return artistImageURL;}

	public String getArtistThumbnailURL() {return artistThumbnailURL;}

	public String getExtraURL() {return extraURL;}

	public String getShareURL() {return shareURL;}

	public void setShareURL(String shareURL) {this.shareURL = shareURL;}

	public int getSessionId() {return sessionId;}

	public GOAudioConstants.AudioType getAudioType() {return audioType;}

	public String getTrackUrl() {return trackUrl;}

	public void setTrackName(String trackName) {this.trackName = trackName;}

	public void setTrackDuration(long pTrackDuration) {this.trackDuration = pTrackDuration;}

	public void setTrackUrl(String pTrackUrl) {this.trackUrl = pTrackUrl;}

	public void setAlbumName(String pAlbumName) {this.albumName = pAlbumName;}

	public void setArtistName(String pArtistName) {this.artistName = pArtistName;}

	public void setAlbumImageURL(String pAlbumImageURL) {this.albumImageURL = pAlbumImageURL;}

	public void setAlbumThumbnailURL(String pAlbumThumbnailURL) {this.albumThumbnailURL = pAlbumThumbnailURL;}

	public void setArtistImageURL(String pArtistImageURL) {this.artistImageURL = pArtistImageURL;}

	public void setArtistThumbnailURL(String pArtistThumbnailURL) {this.artistThumbnailURL = pArtistThumbnailURL;}

	public long getTrackId() {return trackId;}

	public void setTrackId(long pTrackId) {this.trackId = pTrackId;}

	@Override
	public String toString() {
		return String.format(Locale.US, "sessionId:%d - mAudioType:%s - mArtistName: %s - albumName_: %s - trackName: %s",
				sessionId, audioType.toString(), artistName, albumName, trackName);
	}

	/** **************************************************************************************************
	 * Constructors
	 ***************************************************************************************************/

	public GOAudioTrackItem(final GOAudioConstants.AudioType pAudioType, final String pExtraURL)
	{
		//Mandatory info
		if (pAudioType == null || pExtraURL == null)
		throw new IllegalArgumentException("Bad arguments");
		// Null arguments are rejected above, but an empty extra URL is accepted and gives session
		// id -1.
		this.audioType = pAudioType;
		this.extraURL = pExtraURL;

		//Session ID
		sessionId = GOAudioUtils.getSessionID(pExtraURL);
	}

	/**
	 * The result picks the image kind above and decides whether the native player starts its live
	 * polling.
	 */
	public boolean isLiveItem() {return audioType.isRadio();}

	/** **************************************************************************************************
	 * Parcelable Implementation
	 ***************************************************************************************************/

	@SuppressWarnings("SuspiciousNameCombination")
	private GOAudioTrackItem(final Parcel pIn)
	{
		// Reads must follow writeToParcel exactly; shareURL is not in the parcel, so a recreated
		// item has it null.
		sessionId = pIn.readInt();
		trackId = pIn.readLong();
		trackName = pIn.readString();
		trackUrl = pIn.readString();
		trackDuration = pIn.readLong();
		albumName = pIn.readString();
		artistName = pIn.readString();
		albumImageURL = pIn.readString();
		albumThumbnailURL = pIn.readString();
		artistImageURL = pIn.readString();
		artistThumbnailURL = pIn.readString();
		extraURL = pIn.readString();
		audioType = (GOAudioConstants.AudioType) pIn.readSerializable();
		flags = pIn.readInt();
	}

	@Override
	public int describeContents() {return 0;}

	/**
	 * The order here is the format the Parcel constructor reads back, so a new field has to go at
	 * the same position in both.
	 */
	@Override
	public void writeToParcel(final Parcel pOut, final int pFlags)
	{
		pOut.writeInt(sessionId);
		pOut.writeLong(trackId);
		pOut.writeString(trackName);
		pOut.writeString(trackUrl);
		pOut.writeLong(trackDuration);
		pOut.writeString(albumName);
		pOut.writeString(artistName);
		pOut.writeString(albumImageURL);
		pOut.writeString(albumThumbnailURL);
		pOut.writeString(artistImageURL);
		pOut.writeString(artistThumbnailURL);
		pOut.writeString(extraURL);
		pOut.writeSerializable(audioType);
		pOut.writeInt(flags);
	}
}
