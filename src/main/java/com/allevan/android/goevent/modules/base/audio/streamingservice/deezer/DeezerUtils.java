/*
 * Classifies Deezer web URLs, maps them to Deezer API request paths, and builds track items from
 * API replies. The outer pattern captures the path after ".deezer.com/", and every other check
 * matches its inner pattern against that captured path only. getDeezerRequestFromUrl reuses one
 * shared builder. computePlaylistJSONTracks parses JSON replies, computeRadioTrack copies fields
 * from SDK Track objects, and computeJSONMe extracts the login status.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.deezer.sdk.model.Album;
import com.deezer.sdk.model.Artist;
import com.deezer.sdk.model.Track;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.audio.AudioPlayerException;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeezerUtils {
	private static final Pattern deezerUrlPattern = Pattern.compile(".*\\.deezer\\.com/(.+)");
	/**
	 * The leading repeated group skips prefix segments such as a locale. Group 2 is "playlist/123"
	 * and group 3 the id. The whole path must match, so a trailing slash or query makes it fail.
	 */
	private static final Pattern playlistUrlPattern = Pattern.compile("([^/]*/)*(playlist/(\\d+))");
	private static final Pattern albumUrlPattern = Pattern.compile("([^/]*/)*(album/(\\d+))");
	private static final Pattern artistUrlPattern = Pattern.compile("([^/]*/)*(artist/(\\d+))");
	/**
	 * For "radio/radio-7", group 4 holds the id. For "radio/genre/7", group 6 holds it. A match
	 * fills exactly one of them.
	 */
	private static final Pattern radioUrlPattern = Pattern.compile("([^/]*/)*radio/((radio-(\\d+))|(genre/(\\d+)))");
	private static final Pattern radioArtistUrlPattern = Pattern.compile("([^/]*/)*radio/artist-(\\d+)");

	public static final String STATUS = "status";
	public static final String TRACKS = "tracks";
	public static final String TOP = "top";
	public static final String NB_ITEMS = "nb_items";
	public static final String URL_SEPARATOR = "/";
	public static final String RADIO_RADIO_TYPE = "radio";
	public static final String FALSE = "false";
	// Appended to an image url to get its large version
	public static final String LARGE_IMAGE_URL_FORMAT = "%s?size=big";

	/**
	 * Error code carried by the AudioPlayerException thrown for an unavailable album.
	 */
	public static final int ALBUM_NOT_AVAILABLE = 900;
	public static final int DEFAULT_NB_ITEMS = 150;
	public static final int TRACK_PREVIEW_DURATION = 30;
	
	public static boolean isDeezerUrl(String apiURL) {
		return DeezerUtils.deezerUrlPattern.matcher(apiURL).matches();
	}

	public static boolean isPlaylistUrl(String apiURL) {
		// There is no empty check here, unlike the radio methods. A null URL throws
		// NullPointerException from Pattern.matcher.
		Matcher m = DeezerUtils.deezerUrlPattern.matcher(apiURL);
		if (m.matches())
			return DeezerUtils.playlistUrlPattern.matcher(m.group(1)).matches();
		return false;
	}

	public static boolean isAlbumUrl(String apiURL) {
		Matcher m = DeezerUtils.deezerUrlPattern.matcher(apiURL);
		if (m.matches())
			return DeezerUtils.albumUrlPattern.matcher(m.group(1)).matches();
		return false;
	}

	public static boolean isTopArtistUrl(String apiURL) {
		Matcher m = DeezerUtils.deezerUrlPattern.matcher(apiURL);
		if (m.matches())
			return DeezerUtils.artistUrlPattern.matcher(m.group(1)).matches();
		return false;
	}

	public static boolean isRadioUrl(String apiURL) {
		if (!TextUtils.isEmpty(apiURL)) {
			Matcher m = DeezerUtils.deezerUrlPattern.matcher(apiURL);
			if (m.matches())
				return DeezerUtils.radioUrlPattern.matcher(m.group(1)).matches();
		}
		return false;
	}

	public static boolean isRadioArtistUrl(String apiURL) {
		if (!TextUtils.isEmpty(apiURL)) {
			Matcher m = DeezerUtils.deezerUrlPattern.matcher(apiURL);
			if (m.matches())
				return DeezerUtils.radioArtistUrlPattern.matcher(m.group(1)).matches();
		}
		return false;
	}

	/**
	 * Returns -1 when the URL is empty or does not match. Integer.parseInt throws
	 * NumberFormatException if the id is too large for an int.
	 */
	public static int getRadioId(String apiURL) {
		if (!TextUtils.isEmpty(apiURL)) {
			Matcher m = DeezerUtils.deezerUrlPattern.matcher(apiURL);
			if (m.matches()) {
				m = DeezerUtils.radioUrlPattern.matcher(m.group(1));
				if (m.matches())
					return Integer.parseInt(m.group(4) != null ? m.group(4) : m.group(6));
			}
		}
		return -1;
	}

	public static int getArtistRadioId(String apiURL) {
		if (!TextUtils.isEmpty(apiURL)) {
			Matcher m = DeezerUtils.deezerUrlPattern.matcher(apiURL);
			if (m.matches()) {
				m = DeezerUtils.radioArtistUrlPattern.matcher(m.group(1));
				if (m.matches())
					return Integer.parseInt(m.group(2));
			}
		}
		return -1;
	}

	/**
	 * Cleared and refilled on each getDeezerRequestFromUrl call. That method is synchronized so
	 * two of its calls never write the builder at once.
	 */
	public static final StringBuilder URL_DEEZER_BUILDER = new StringBuilder();

	/**
	 * Converts a deezer web url (artist, playlist, album or radio) into the
	 * matching deezer api request.
	 * 
	 * @param apiURL
	 * @return request url
	 */
	public static synchronized String getDeezerRequestFromUrl(String apiURL) throws IllegalArgumentException {
		if (TextUtils.isEmpty(apiURL))
			throw new IllegalArgumentException("apiURL must match the deezer url pattern");

		Matcher m = DeezerUtils.deezerUrlPattern.matcher(apiURL);
		if (!m.matches())
			throw new IllegalArgumentException("apiURL must match the deezer url pattern");

		DeezerUtils.URL_DEEZER_BUILDER.setLength(0);
		String group = m.group(1);

		// Patterns are tried in order: artist, playlist, album, radio. Examples: "artist/27" gives
		// "artist/27/top", "playlist/123" gives "playlist/123/tracks", "album/42" gives
		// "album/42", and "radio/genre/5" gives "radio/5/tracks". Radio artist URLs match none of
		// these and throw.
		m = DeezerUtils.artistUrlPattern.matcher(group);

		if (m.matches()) {
			DeezerUtils.URL_DEEZER_BUILDER.append(m.group(2)).append(DeezerUtils.URL_SEPARATOR).append(DeezerUtils.TOP);

		} else {
			m = DeezerUtils.playlistUrlPattern.matcher(group);
			if (m.matches()) {
				DeezerUtils.URL_DEEZER_BUILDER.append(m.group(2)).append(DeezerUtils.URL_SEPARATOR).append(DeezerUtils.TRACKS);

			} else {
				m = DeezerUtils.albumUrlPattern.matcher(group);
				if (m.matches()) {
					DeezerUtils.URL_DEEZER_BUILDER.append(m.group(2));

				} else {
					m = DeezerUtils.radioUrlPattern.matcher(group);
					if (m.matches()) {
						try {
							// An id beyond int range makes Integer.valueOf throw, which is
							// reported as a malformed URL.
							int id = Integer.valueOf(m.group(4) != null ? m.group(4) : m.group(6));
							DeezerUtils.URL_DEEZER_BUILDER.append(DeezerUtils.RADIO_RADIO_TYPE).append(DeezerUtils.URL_SEPARATOR).append(id)
									.append(DeezerUtils.URL_SEPARATOR).append(DeezerUtils.TRACKS);
						} catch (Exception e) {
							throw new IllegalArgumentException("Malformed deezer URL");
						}
					} else
						throw new IllegalArgumentException("apiURL must match the deezer url pattern");
				}
			}
		}
		return DeezerUtils.URL_DEEZER_BUILDER.toString();
	}

	/**
	 * Builds "user/me".
	 */
	public static String getDeezerMeUrl() {
		return "user" + DeezerUtils.URL_SEPARATOR + "me";
	}

	/**
	 * Appends one item per entry of the reply's "data" array to valuesArray. For albums, that
	 * array sits inside the "tracks" object, and the album's "available" flag must be true or
	 * AudioPlayerException is thrown with code 900 and localized texts.
	 */
	public static final void computePlaylistJSONTracks(Context context, String url, JSONObject jsonElement, boolean isAlbum, ArrayList<GOAudioTrackItem> valuesArray)
			throws JSONException, AudioPlayerException {
		JSONObject jsonTrackElement = null;
		JSONArray jsonArray = null;
		JSONObject album = null;
		JSONObject artist = null;

		if (isAlbum) {

			jsonTrackElement = jsonElement.optJSONObject(DeezerUtils.TRACKS);
			if (jsonTrackElement != null) {
				// optBoolean gives false when the field is missing, so an album reply without
				// "available" counts as unavailable.
				boolean available = jsonElement.optBoolean("available");
				if (!available)
					throw new AudioPlayerException("Album not available", DeezerUtils.ALBUM_NOT_AVAILABLE,
							GOTextManager.from(context).getString(GOTextManager.StringKey.generic_error_title),
							GOTextManager.from(context).getString(GOTextManager.StringKey.audioPlayer_radio_error_message_ios));
				jsonArray = jsonTrackElement.getJSONArray("data");
			}
		} else
			// the tracks are directly in the data field
			jsonArray = jsonElement.getJSONArray("data");

		for (int i = 0; i < jsonArray.length(); i++) {
			jsonTrackElement = (JSONObject) jsonArray.get(i);
			artist = jsonTrackElement.optJSONObject("artist");
			// Album tracks carry no album of their own, so the title and cover come from the
			// top-level album reply.
			album = isAlbum ? jsonElement : jsonTrackElement.optJSONObject("album");

			// Every item is typed as a Deezer playlist track and keeps the source URL, whatever
			// kind of URL it came from.
			GOAudioTrackItem trackInfo = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeDeezerPlaylist, url);
			// id, title and link are required. getLong and getString throw JSONException if any is
			// missing, leaving earlier items already in valuesArray.
			trackInfo.setTrackId(jsonTrackElement.getLong("id"));
			trackInfo.setTrackName(jsonTrackElement.getString("title"));
			trackInfo.setShareURL(jsonTrackElement.getString("link"));

			if (artist != null && artist.has("name")) {
				trackInfo.setArtistName(artist.getString("name"));
				if (artist.has("picture")) {
					String artistPic = artist.getString("picture");
					if (!TextUtils.isEmpty(artistPic)) {
						trackInfo.setArtistThumbnailURL(artistPic);
						// The large image URL is the picture URL with "?size=big" appended.
						// Locale.US keeps the formatting independent of the device locale.
						trackInfo.setArtistImageURL(String.format(Locale.US, DeezerUtils.LARGE_IMAGE_URL_FORMAT, artistPic));
					}
				}
			}

			if (album != null && album.has("title")) {
				trackInfo.setAlbumName(album.getString("title"));
				if (album.has("cover")) {
					String albumCover = album.getString("cover");
					if (!TextUtils.isEmpty(albumCover)) {
						trackInfo.setAlbumThumbnailURL(albumCover);
						trackInfo.setAlbumImageURL(String.format(Locale.US, DeezerUtils.LARGE_IMAGE_URL_FORMAT, albumCover));
					}
				}
			}

			// The preview gives a 30000 ms duration. A usable stream then replaces the URL. Its
			// duration replaces that value only when "duration" (in seconds) is present.
			if (jsonTrackElement.has("preview")) {
				trackInfo.setTrackUrl(jsonTrackElement.getString("preview"));
				trackInfo.setTrackDuration(DeezerUtils.TRACK_PREVIEW_DURATION * 1000L); //30 s
			}

			// A stream field with the text "false" means no stream, so the preview stays.
			if (jsonTrackElement.has("stream") && !DeezerUtils.FALSE.equals(jsonTrackElement.getString("stream"))) {
				trackInfo.setTrackUrl(jsonTrackElement.getString("stream"));
				if (jsonTrackElement.has("duration"))
					trackInfo.setTrackDuration(jsonTrackElement.getLong("duration") * 1000L);
			}
			valuesArray.add(trackInfo);
		}
	}
	
	/**
	 * Copies title, artist, album, images and playback URL from an SDK Track into trackInfo. It
	 * uses the same preview-then-stream priority as the JSON parser.
	 */
	public static void computeRadioTrack(Track track, GOAudioTrackItem trackInfo) {
		trackInfo.setTrackName(track.getTitle());

		Artist artist = track.getArtist();
		if (artist != null) {
			trackInfo.setArtistName(artist.getName());
			String artistPic = artist.getPictureUrl();
			if (!TextUtils.isEmpty(artistPic)) {
				trackInfo.setArtistThumbnailURL(artistPic);
				trackInfo.setArtistImageURL(String.format(Locale.US, DeezerUtils.LARGE_IMAGE_URL_FORMAT, artistPic));
			}
		}

		Album album = track.getAlbum();
		if (album != null) {
			trackInfo.setAlbumName(album.getTitle());
			String albumCover = album.getCoverUrl();
			if (!TextUtils.isEmpty(albumCover)) {
				trackInfo.setAlbumThumbnailURL(albumCover);
				trackInfo.setAlbumImageURL(String.format(Locale.US, DeezerUtils.LARGE_IMAGE_URL_FORMAT, albumCover));
			}
		}

		if (!TextUtils.isEmpty(track.getPreviewUrl())) {
			trackInfo.setTrackUrl(track.getPreviewUrl());
			trackInfo.setTrackDuration(DeezerUtils.TRACK_PREVIEW_DURATION * 1000L); //30 s
		}
		
		if (!TextUtils.isEmpty(track.getStream()) && !DeezerUtils.FALSE.equals(track.getStream()))
		{
			trackInfo.setTrackUrl(track.getStream());
			// A non-positive duration keeps the 30 s preview duration, or no duration if there was
			// no preview.
			if(track.getDuration() > 0)
				trackInfo.setTrackDuration(track.getDuration() * 1000);
			
		}
	}

	/**
	 * Returns an empty bundle when the reply has no status field.
	 */
	public static final Bundle computeJSONMe(JSONObject jsonElement) throws JSONException {
		Bundle bundle = new Bundle();
		if (jsonElement.has(DeezerUtils.STATUS))
			bundle.putInt(DeezerUtils.STATUS, jsonElement.getInt(DeezerUtils.STATUS));
		return bundle;
	}
}
