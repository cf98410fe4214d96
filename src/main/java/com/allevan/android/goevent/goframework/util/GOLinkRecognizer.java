package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.widget.item.LinkItem;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;

import greendroid.widget.item.Item;

import java.util.regex.Pattern;

public class GOLinkRecognizer {
	
	public static final String DEEZER_LINK = "deezer";
	public static final String SOUNDCLOUC_LINK = "soundcloud";
	public static final String SPOTIFY_LINK = "spotify";

	private static Pattern twitterPattern = Pattern.compile(".*twitter.*");
	private static Pattern facebookPattern = Pattern.compile(".*facebook.*");
	private static Pattern instagramPattern = Pattern.compile(".*instagram.*");
	private static Pattern mySpacePattern = Pattern.compile(".*myspace.*");
	
	private static Pattern dailymotionPattern = Pattern.compile(".*dailymotion.*");
	private static Pattern vimeoPattern = Pattern.compile(".*vimeo.*");
	private static Pattern youtubePattern = Pattern.compile(".*(youtube|youtu\\.be).*");
	private static Pattern soundcloudPattern = Pattern.compile(".*soundcloud.*");
	private static Pattern deezerPattern = Pattern.compile(".*deezer.*");
	/**
	 * Accepts Spotify URIs and web urls that point at a track, artist, album or playlist, e.g.
	 * "spotify:track:abc" or "open.spotify.com/album/xyz".
	 */
	private static Pattern spotifyUrlPattern = Pattern.compile("(spotify:(track|artist|album|(user:.+:)?playlist):.+)|(.*spotify\\.com/(track|artist|album|(user/.+/)?playlist)/.+)");
	private static Pattern spotifyPattern = Pattern.compile("(spotify:.+)|(.*spotify.*)");
	private static Pattern arteLivePattern = Pattern.compile(".*arte\\.tv.*");
	private static Pattern fnacSpectaclesPattern = Pattern.compile(".*(fnacspectacles\\.com|/manifestation/).*");
	/**
	 * Whole-string match of an optional '+' followed by digits, dots, dashes and whitespace, e.g.
	 * "+33 1.23-45".
	 */
	private static Pattern telPattern = Pattern.compile("\\+?[\\d\\.\\-\\s]*");
	private static Pattern mailPattern = Pattern.compile("[A-Z0-9a-z\\._%\\+\\-]+@[A-Za-z0-9\\.\\-]+\\.[A-Za-z]{2,4}");
	private static Pattern itunesPattern = Pattern.compile(".*itunes\\.apple\\.com.*");

	/**
	 * True once a generic website has been classified; cleared only by reset().
	 */
	private boolean websiteSeen;
	
	public static enum LinkType {
		UNKNOWN,
		TWITTER,
		FACEBOOK,
		INSTAGRAM,
		MY_SPACE,
		DAILYMOTION,
		VIMEO,
		YOUTUBE,
		WEBSITE,
		OTHER_WEBSITE,
		SOUNDCLOUD,
		DEEZER,
		SPOTIFY,
		ARTE_LIVE_WEB,
		TEL,
		MAIL,
		RDIO
	}
	
	/**
	 * Returns the first matching type in a fixed order, so a link containing both "youtube" and
	 * "facebook" is YOUTUBE. Each pattern must match the whole string. Empty or null input is
	 * UNKNOWN.
	 */
	public LinkType getLinkType(final CharSequence link) {
		LinkType linkType;
		if(TextUtils.isEmpty(link)){
			linkType = LinkType.UNKNOWN;
		}
		else if(youtubePattern.matcher(link).matches()){
			linkType = LinkType.YOUTUBE;
		}
		else if(vimeoPattern.matcher(link).matches()){
			linkType = LinkType.VIMEO;
		}
		else if(dailymotionPattern.matcher(link).matches()){
			linkType = LinkType.DAILYMOTION;
		}
		else if(twitterPattern.matcher(link).matches()){
			linkType = LinkType.TWITTER;
		}
		else if(facebookPattern.matcher(link).matches()){
			linkType = LinkType.FACEBOOK;
		}
		else if(instagramPattern.matcher(link).matches()){
			linkType = LinkType.INSTAGRAM;
		}
		else if(mySpacePattern.matcher(link).matches()){
			linkType = LinkType.MY_SPACE;
		}
		else if(soundcloudPattern.matcher(link).matches()){
			linkType = LinkType.SOUNDCLOUD;
		}
		else if(deezerPattern.matcher(link).matches()){
			linkType = LinkType.DEEZER;
		}
		else if(spotifyPattern.matcher(link).matches()){
			// Anything mentioning spotify that is not a track, artist, album or playlist, e.g.
			// "spotify.com/about", is UNKNOWN rather than falling through to website.
			linkType = spotifyUrlPattern.matcher(link).matches() ? LinkType.SPOTIFY : LinkType.UNKNOWN;
		}
		else if(arteLivePattern.matcher(link).matches()){
			linkType = LinkType.ARTE_LIVE_WEB;
		}
		else if(telPattern.matcher(link).matches()) {
			// Checked before mail and website so number-only strings become TEL; a whitespace-only
			// string also matches here.
			linkType = LinkType.TEL;
		}
		else if(mailPattern.matcher(link).matches()) {
			linkType = LinkType.MAIL;
		}
		else if(itunesPattern.matcher(link).matches()) {
			// iTunes links are classified UNKNOWN before the website branch, so they do not use up
			// the single WEBSITE slot.
			linkType = LinkType.UNKNOWN;
		}
		else if(!websiteSeen){
			linkType = LinkType.WEBSITE;
			websiteSeen = true;
		}
		else{
			linkType = LinkType.OTHER_WEBSITE;
		}
		return linkType;
	}

	/**
	 * Cheaper substring-only classification for audio links, checked in the order deezer,
	 * soundcloud, spotify; it leaves websiteSeen untouched.
	 */
	public LinkType getFastAudioLinkType(final String link) {
		if (TextUtils.isEmpty(link)) {
			return LinkType.UNKNOWN;
		} else if (!TextUtils.isEmpty("YOUR_DEEZER_APP_ID") && link.contains(DEEZER_LINK)) {
			return LinkType.DEEZER;
		} else if (!TextUtils.isEmpty("YOUR_SOUNDCLOUD_CLIENT_ID") && link.contains(SOUNDCLOUC_LINK)) {
			return LinkType.SOUNDCLOUD;
		} else if (link.contains(SPOTIFY_LINK)) {
			return LinkType.SPOTIFY;
		}
		return LinkType.UNKNOWN;
	}
	
	/**
	 * True when the whole link mentions the fnacspectacles.com domain or contains a
	 * "/manifestation/" path segment.
	 */
	public static boolean isFnacSpectaclesUrl(final CharSequence link) {
		return fnacSpectaclesPattern.matcher(link).matches();
	}
	
	public void reset(){
		websiteSeen = false;
	}
	
	/**
	 * Returns null unless the url and label are non-empty and the icon code is non-null; an empty
	 * icon code is accepted. The LinkHolder is attached as the item's tag.
	 */
	public static Item getItem(final Context context, final LinkType linkType, final String originUrl, final String iconCode, final String label) {
		Item item = null;
		if(!TextUtils.isEmpty(originUrl) && iconCode != null && !TextUtils.isEmpty(label)){
			final LinkHolder linkHolder = getIntentHolder(context, linkType, originUrl, label);
			item = new LinkItem(label, iconCode);
			item.setTag(linkHolder);
		}
		return item;
	}
	
	/**
	 * Pairs the launch intent with the link as originally given (not the normalised url) and its
	 * type.
	 */
	public static class LinkHolder{
		
		public Intent intent;
		public String link;
		public LinkType type;
		
	}
	
	/**
	 * Returns null when the url or title is empty; the title is otherwise unused. The intent kind
	 * follows linkType, not the url's content.
	 */
	public static LinkHolder getIntentHolder(final Context context, final LinkType linkType, final String originUrl, final String title) {
		LinkHolder holder = null;
		if(!TextUtils.isEmpty(originUrl) && !TextUtils.isEmpty(title)){
			Intent intent = null;
			String url = null;
			switch (linkType) {
			case TEL:
				// Dots and dashes are stripped but spaces are kept: " 01.23-45 67" becomes
				// "tel:012345 67".
				url = "tel:"+originUrl.trim().replaceAll("\\.", "").replaceAll("-", "");
				break;
			case MAIL:
			case SPOTIFY:
				url = originUrl;
				break;
			default:
				if(!originUrl.startsWith("http://") && !originUrl.startsWith("https://")){
					url = "http://"+originUrl;
				}
				else{
					url = originUrl;
				}
				break;
			}
			if (linkType == LinkType.SOUNDCLOUD && !TextUtils.isEmpty("YOUR_SOUNDCLOUD_CLIENT_ID")) {
				final Bundle args = new Bundle();
				args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
				args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeSoundcloud);
				args.putString("com.allevan.android.goevent.args.AUDIO_URL", url);
				args.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);
				intent = FeatureHelper.createModalFragmentActivity(context, GOBlurModalOneFragmentActivity.class,
						AudioPlayerFullFragment.class, args);
				// The audio player opens as a blurred modal without analytics and not yet playing;
				// the Deezer and Spotify branches below build the same intent with a different
				// audio type.
				intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
			} else if (linkType == LinkType.DEEZER && !TextUtils.isEmpty("YOUR_DEEZER_APP_ID")) {
				final Bundle args = new Bundle();
				args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
				// Radio detection uses the original link, while the player receives the normalised
				// url.
				if (DeezerUtils.isRadioUrl(originUrl)) {
					args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeDeezerLive);
				} else if (DeezerUtils.isRadioArtistUrl(originUrl)) {
					args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeDeezerArtistLive);
				} else {
					args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeDeezerPlaylist);
				}
				args.putString("com.allevan.android.goevent.args.AUDIO_URL", url);
				args.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);
				intent = FeatureHelper.createModalFragmentActivity(context, GOBlurModalOneFragmentActivity.class,
						AudioPlayerFullFragment.class, args);
				intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
			}
			else if (linkType == LinkType.SPOTIFY) {
				final Bundle args = new Bundle();
				args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
				args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeSpotify);
				args.putString("com.allevan.android.goevent.args.AUDIO_URL", url);
				args.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);
				intent = FeatureHelper.createModalFragmentActivity(context, GOBlurModalOneFragmentActivity.class,
						AudioPlayerFullFragment.class, args);
				intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
			}
			else if(linkType == LinkType.MAIL) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { url });
			}
			else if(linkType == LinkType.TEL) {
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			}
			else {
				// Every other type, including UNKNOWN and the website kinds, opens the normalised
				// url with a plain view intent.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
			holder = new LinkHolder();
			holder.intent = intent;
			holder.link = originUrl;
			holder.type = linkType;
		}
		return holder;
	}

}
