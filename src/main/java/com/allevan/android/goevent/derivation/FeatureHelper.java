package com.allevan.android.goevent.derivation;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOEmptyFragment;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.goframework.util.GOSegmentedMaker;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.ar.AugmentedRealityFragment;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.base.discover.DiscoverFragment;
import com.allevan.android.goevent.modules.base.maplist.MapsListFragment;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistsListFragment;
import com.allevan.android.goevent.modules.base.schedule.event.EventsListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.full.ShowsFullListFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenuesListFragment;
import com.allevan.android.goevent.modules.base.social.facebook.FacebookFragment;
import com.allevan.android.goevent.modules.base.social.instagram.InstagramFragment;
import com.allevan.android.goevent.modules.base.social.twitter.TwitterListFragment;
import com.allevan.android.goevent.modules.editorial.HtmlFragment;
import com.allevan.android.goevent.modules.editorial.HtmlListFragment;
import com.allevan.android.goevent.modules.form.FormFragment;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderOnboardingFragment;
import com.allevan.android.goevent.modules.musicquiz.QuizAudioFragment;
import com.allevan.android.goevent.modules.photobooth.PhotoFrameFragment;
import com.allevan.android.goevent.modules.photos.AlbumsListFragment;
import com.allevan.android.goevent.modules.puzzle.TaquinFragment;
import com.allevan.android.goevent.modules.qrscanner.QRCodeFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderResultsFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderWelcomeFragment;
import com.allevan.android.goevent.modules.rssfeed.FeedType;
import com.allevan.android.goevent.modules.rssfeed.RssListFragment;
import com.allevan.android.goevent.modules.timeline.TimelineActivity;
import com.allevan.android.goevent.modules.timeline.TimelineFragment;
import com.allevan.android.goevent.modules.videos.VideosListFragment;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class helper that can be used to create some intents: For specifics GOEvent Features.
 *
 */
public class FeatureHelper {

    /**
     * Feature ids are matched case-insensitively against the first path segment of a feature
     * string.
     */
    public static final String RSS = "rss";
    public static final String NEWS = "news";
    public static final String HTML = "html";
    public static final String HTMLLIST = "htmllist";
    public static final String INFOS = "infos";
    public static final String SHOWS = "shows";
    public static final String VENUES = "venues";
    public static final String EVENTS = "events";
    public static final String ARTISTS = "artists";
    public static final String QRCODE = "qrcode";
    public static final String MEDIAS = "medias";
    public static final String ALBUMS = "albums";
    public static final String VIDEOS = "videos";
    public static final String FACEBOOK = "facebook";
    public static final String INSTAGRAM = "instagram";
    public static final String TWITTER = "twitter";
    public static final String NETWORK = "network";
    public static final String PLAYLIST = "playlist";
    public static final String RADIO = "radio";
    public static final String FORM = "form";
    public static final String URL = "url";
    public static final String TIMETABLE = "timetable";
    public static final String QUIZAUDIO = "quizaudio";
	public static final String VENUE = "venue";
	public static final String AUGMENTED_REALITY = "augmentedreality";
	public static final String DISCOVER = "discover";
	public static final String TAQUIN = "taquin";
	public static final String MUSIC_RECOMMENDER = "musicrecommender";
	public static final String TICKETING = "tickets";
	public static final String PHOTOFRAME = "photoframe";
    public static final String MY_FESTIVAL = "myfestival";
    public static final String MAPS = "maps";

    public static final String EXTRA_REQUEST_CODE = "com.allevan.android.goevent.extra.REQUEST_CODE";

    /**
     * Key of the provider URL inside the ticketing provider JSON.
     */
    public static final String CASHLESS_JSON_KEY_PROVIDER_URL       = "url";


	/**
	 * Describes a fragment to show: its class, the fragment args, and extras for the hosting
	 * activity. customBackgroundResId stays 0 unless a caller sets it.
	 */
	public static class FragmentIntent {

		public Class<? extends GOFragment> clzz;
		public Bundle args;
        public Bundle extras;
		public int customBackgroundResId = 0;

        public FragmentIntent(Class<? extends GOFragment> clzz, Bundle args, Bundle extras) {
            this.clzz = clzz;
            this.args = args;
            this.extras = extras;
        }

        public FragmentIntent(Class<? extends GOFragment> clzz) {
            this(clzz, null);
        }
		
		public FragmentIntent(Class<? extends GOFragment> clzz, Bundle args) {
            // Extras default to Bundle.EMPTY. When built with the class only, args stay null.
            this(clzz, args, Bundle.EMPTY);
		}	
		
		public Class<? extends GOFragment> getFragmentClass() {
			return clzz;
		}	
	}
	
	/**
	 * Create an intent that present a modal {@link GOOneFragmentActivity} with the specified {@link Fragment} as content view.
	 * 
	 * @param aContext the context to user for constructing the new intent
	 * @param clzzFragment the class of the fragment to show in content view
	 * @return the new intent that can be launch with startActivity
	 * 
	 */
	public static Intent createModalFragmentActivity(Context aContext, Class<? extends Fragment> clzzFragment) {
		// Bundle.EMPTY is used when the caller has no args.
		return createModalFragmentActivity(aContext, clzzFragment, Bundle.EMPTY);
	}
	
	/**
	 * Create an intent that present a modal {@link GCOneFragmentActivity} with the specified {@link Fragment} as content view.
	 * 
	 * @param aContext the context to user for constructing the new intent
	 * @param clzzActivity the class of the modal activity
	 * @param clzzFragment the class of the fragment to show in content view
	 * @return the new intent that can be launch with startActivity
	 * 
	 */
	public static Intent createModalFragmentActivity(Context aContext, Class<? extends GCOneFragmentActivity> clzzActivity, Class<? extends Fragment> clzzFragment) {
		return createModalFragmentActivity(aContext, clzzActivity, clzzFragment, Bundle.EMPTY);
	}
	
	/**
	 * Create an intent that present a modal {@link GOOneFragmentActivity} with the specified {@link Fragment} as content view.
	 * 
	 * @param aContext the context to user for constructing the new intent
	 * @param clzzFragment the class of the fragment to show in content view
	 * @param fragmentArgs the arguments for the fragment
	 * @return the new intent that can be launch with startActivity
	 * 
	 */
	public static Intent createModalFragmentActivity(Context aContext, Class<? extends Fragment> clzzFragment, Bundle fragmentArgs) {
		
		return createModalFragmentActivity(aContext, GOOneFragmentActivity.class, clzzFragment, fragmentArgs, -1); 
	}
	
	/**
	 * Create an intent that present a modal {@link GCOneFragmentActivity} with the specified {@link Fragment} as content view.
	 * 
	 * @param aContext the context to user for constructing the new intent
	 * @param clzzActivity the class of the modal activity
	 * @param clzzFragment the class of the fragment to show in content view
	 * @param fragmentArgs the arguments for the fragment
	 * @return the new intent that can be launch with startActivity
	 * 
	 */
	public static Intent createModalFragmentActivity(Context aContext, Class<? extends GCOneFragmentActivity> clzzActivity, Class<? extends Fragment> clzzFragment, Bundle fragmentArgs) {
		return createModalFragmentActivity(aContext, clzzActivity, clzzFragment, fragmentArgs, -1); 
	}
	
	/**
	 * Create an intent that present a modal {@link GOOneFragmentActivity} with the specified {@link Fragment} as content view.
	 * 
	 * @param aContext the context to user for constructing the new intent
	 * @param clzzFragment the class of the fragment to show in content view 
	 * @param fragmentArgs the arguments for the fragment
	 * @param theme the id of the theme (if not positive, use the default App theme)
	 * @return the new intent that can be launch with startActivity
	 * 
	 */
	public static Intent createModalFragmentActivity(Context aContext, Class<? extends Fragment> clzzFragment, Bundle fragmentArgs, int theme) {
		return createModalFragmentActivity(aContext, GOOneFragmentActivity.class, clzzFragment, fragmentArgs, theme);
	}
	
	/**
	 * Create an intent that present a modal {@link GCOneFragmentActivity} with the specified {@link Fragment} as content view.
	 * 
	 * @param aContext the context to user for constructing the new intent
	 * @param clzzActivity the class of the modal activity
	 * @param clzzFragment the class of the fragment to show in content view
	 * @param fragmentArgs the arguments for the fragment
	 * @param theme the id of the theme (if not positive, use the default App theme)
	 * @return the new intent that can be launch with startActivity
	 * 
	 */
	public static Intent createModalFragmentActivity(Context aContext, Class<? extends GCOneFragmentActivity> clzzActivity, Class<? extends Fragment> clzzFragment, Bundle fragmentArgs, int theme) {
		Intent i = new Intent(aContext, clzzActivity);
        // Every intent built here carries the modal flag, the fragment class and its args. The
        // activity reads them by these literal keys, so they must stay in step with it.
        i.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        i.putExtra("com.allevan.android.goevent.activity.EXTRA_CLASS", clzzFragment);
        i.putExtra("com.allevan.android.goevent.activity.EXTRA_ARGS", fragmentArgs);
		// A theme of 0 or below adds no extra, so the activity keeps the default App theme. The
		// overloads without a theme pass -1.
		if (theme > 0) {
			i.putExtra("com.allevan.android.goevent.gcframework.extra.THEME", theme);
		}
        return i;
	}
	
	/**
	 * 
	 * Return a {@link FragmentIntent} for the specified feature.
	 * 
	 * @param aContext
	 * 			the context to use for constructing the intent
	 * @param idFeature
	 * 			the identifier of the feature to open.
	 * 			<p>This identifier have special format that can be something like:
	 * 			<ul>
	 *	        <li>discover</li>
	 *	        <li>shows</li>
	 *	        <li>venues</li>
	 *	        <li>events</li>
	 *	        <li>artists</li>
	 *	        <li>medias</li>
	 *	        <li>rss</li>
	 *	        <li>news</li>
	 *	        <li>network</li>
	 *	        <li>html/[id]</li>
	 *	        <li>htmllist/[id]</li>
	 *	        <li>infos</li>
	 *	        <li>albums</li>
	 *	        <li>videos</li>
	 *	        <li>twitter</li>
	 *	        <li>facebook</li>
	 *	        <li>instagram</li>
	 *	        <li>qrcode</li>
	 *	        <li>form</li>
     *          <li>quizaudio</li>
     *          <li>taquin</li>
     *          <li>musicrecommender</li>
     *          <li>photoframe</li>
     *          <li>maps</li> 
	 * 			</ul>
	 * 			<p>Other shortcuts / sub-urls can be used for some of these special features:
	 * 			<ul>
     *          <li>maps/[maps-id]</li>
     *          <li>maps/[maps-id]/venue/[venue-id]</li>
	 * 			</ul>
	 * 
	 * @return the FragmentIntent constructed and containing: 
	 * 			the class of the Fragment to show and the arguments bundle for the Fragment.
	 * 			Returns null in case of error or unrecognized feature
	 * 
	 * @see FragmentIntent
	 */
	public static FragmentIntent getFragmentIntentForFeature(Context aContext, String idFeature) {
		FragmentIntent fragmentIntent = null;
		GOTextManager textManager;

		if (idFeature != null) {
			
			String subResource = null;
			// The limit of 2 splits only at the first slash, so "maps/3/venue/7" gives the feature
			// "maps" and the sub-resource "3/venue/7", which is passed on whole.
			String[] split = idFeature.split("/", 2);
			if (split.length > 1) {
				idFeature = split[0];
				subResource = split[1];
			}
			
			textManager = GOTextManager.from(aContext);
			
			if (DISCOVER.equalsIgnoreCase(idFeature)) {
				
				return new FragmentIntent(DiscoverFragment.class);
			}
			
			if (SHOWS.equalsIgnoreCase(idFeature)) {
				
				Bundle args = new Bundle();
				if (subResource != null) {			
					parseTaggedFeatureUrl(aContext, args, subResource);
				}

				// If the schedule mode is neither DAILY_LISTING nor FULL_LISTING, no fragment is
				// returned here. The later checks cannot match "shows", so the method returns
				// null.
				if (GOConfigManager.from(aContext).getScheduleMode() == GOConfigManager.ScheduleMode.DAILY_LISTING) {

					return new FragmentIntent(ShowsDailyListFragment.class, args);

				} else if (GOConfigManager.from(aContext).getScheduleMode() == GOConfigManager.ScheduleMode.FULL_LISTING) {

					return new FragmentIntent(ShowsFullListFragment.class, args);

				}
			}
			
			if (VENUES.equalsIgnoreCase(idFeature)) {
				Bundle args = new Bundle();
				
				if (subResource != null) {			
					parseTaggedFeatureUrl(aContext, args, subResource);
				}
				return new FragmentIntent(VenuesListFragment.class, args);
			}
			
			if (EVENTS.equalsIgnoreCase(idFeature)) {
				Bundle args = new Bundle();
				
				if (subResource != null) {			
					parseTaggedFeatureUrl(aContext, args, subResource);
				}
				return new FragmentIntent(EventsListFragment.class, args);
			}
			
			if (ARTISTS.equalsIgnoreCase(idFeature)) {
				Bundle args = new Bundle();
				
				if (subResource != null) {			
					parseTaggedFeatureUrl(aContext, args, subResource);
				}
				return new FragmentIntent(ArtistsListFragment.class, args);
			}
			
			if (RSS.equalsIgnoreCase(idFeature)) {
				Bundle args = new Bundle();
				args.putSerializable("com.allevan.android.goevent.extra.FEED_TYPE", FeedType.RSS_2);
				return new FragmentIntent(RssListFragment.class, args);
            }
			
			if (NEWS.equalsIgnoreCase(idFeature)) {
				Bundle args = new Bundle();
				args.putSerializable("com.allevan.android.goevent.extra.FEED_TYPE", FeedType.GO_MANAGER_NEWS);
				return new FragmentIntent(RssListFragment.class, args);			
			}
			
			if (HTML.equalsIgnoreCase(idFeature)) {
				// "html" needs a numeric id after the slash. Without one, subResource is null or
				// non-numeric and parseInt throws NumberFormatException.
				long htmlId = Integer.parseInt(subResource);
				Bundle args = new Bundle();
				args.putInt("com.allevan.android.goevent.extra.ID", (int) htmlId);				
				return new FragmentIntent(HtmlFragment.class, args);
			}
			
			if (HTMLLIST.equalsIgnoreCase(idFeature)) {
				Bundle args = new Bundle();
				// Like "html", "htmllist" needs a numeric id after the slash, or parseInt throws.
				args.putInt("com.allevan.android.goevent.extra.LIST_ID", Integer.parseInt(subResource));
				return new FragmentIntent(HtmlListFragment.class, args);
			}
			
			if (INFOS.equalsIgnoreCase(idFeature)) {
				Bundle args = new Bundle();
				// "infos" opens the same fragment as "htmllist/1".
				args.putInt("com.allevan.android.goevent.extra.LIST_ID", 1);
				
				return new FragmentIntent(HtmlListFragment.class, args);
            }
			
			if (VIDEOS.equalsIgnoreCase(idFeature)) {
				return new FragmentIntent(VideosListFragment.class);		
			}
			
			if (ALBUMS.equalsIgnoreCase(idFeature)) {
				return new FragmentIntent(AlbumsListFragment.class);
			}
			
			if (TWITTER.equalsIgnoreCase(idFeature)) {
				return new FragmentIntent(TwitterListFragment.class);		
			}
			
			if (FACEBOOK.equalsIgnoreCase(idFeature)) {
				return new FragmentIntent(FacebookFragment.class);		
			}
			
			if (INSTAGRAM.equalsIgnoreCase(idFeature)) {
				return new FragmentIntent(InstagramFragment.class);		
			}
			
			if (QRCODE.equalsIgnoreCase(idFeature)) {
				return new FragmentIntent(QRCodeFragment.class);		
			}
			
			if (FORM.equalsIgnoreCase(idFeature)) {
				return new FragmentIntent(FormFragment.class);		
			}
			
			// With no quiz URL, or a Deezer radio URL, this branch returns nothing and the method
			// ends up returning null.
			if (QUIZAUDIO.equalsIgnoreCase(idFeature)) {		
				Bundle args = new Bundle();
				String musicQuizUrl = GOConfigManager.from(aContext).getString("music_quiz_url");
				if (musicQuizUrl != null && !DeezerUtils.isRadioUrl(musicQuizUrl)) {
					args.putString("com.allevan.android.goevent.quizaudio.engine.URL", musicQuizUrl);
                    return new FragmentIntent(QuizAudioFragment.class, args);
				}
			}
			if (TAQUIN.equalsIgnoreCase(idFeature)) {
				return new FragmentIntent(TaquinFragment.class, Bundle.EMPTY);		
			}
			
			if(MUSIC_RECOMMENDER.equalsIgnoreCase(idFeature)) {	
				// Once the stored flag is true, the results screen is shown in place of the
				// welcome screen. A missing flag counts as false.
				boolean seenResults =  aContext.getSharedPreferences("goevent", Context.MODE_PRIVATE)
	               	    	.getBoolean(GOUtils.getMusicRecommenderHasResults(), false);
				if(seenResults){
					 return new FragmentIntent(MusicRecommenderResultsFragment.class) ;
				}else {
					return new FragmentIntent(MusicRecommenderWelcomeFragment.class);
				}
			}

            if(PHOTOFRAME.equalsIgnoreCase(idFeature)) {
                return new FragmentIntent(PhotoFrameFragment.class);
            }

            if (MAPS.equalsIgnoreCase(idFeature)) {
                return getIntentForMapParameters(aContext, subResource);
            }
			
			if (NETWORK.equalsIgnoreCase(idFeature)) {
				
				boolean hasInstagram = !TextUtils.isEmpty(GOConfigManager.from(aContext).getString("instagram_url"));
				boolean hasFacebook = !TextUtils.isEmpty(GOConfigManager.from(aContext).getString("facebook_url"));
				boolean hasTwitter = !TextUtils.isEmpty(GOConfigManager.from(aContext).getString("twitter_user_id")) 
						|| !TextUtils.isEmpty(GOConfigManager.from(aContext).getString("twitter_search"));
				
				// Counts the configured networks. More than one gives segmented tabs, exactly one
				// opens that network's fragment directly, and none falls back to GOEmptyFragment.
				// For example, with Facebook and Instagram configured the count is 2 and the tabs
				// are [Facebook, Instagram].
				int algorithm = (hasInstagram ? 1 : 0) + (hasFacebook ? 1 : 0) + (hasTwitter ? 1 : 0);
				if (algorithm > 1) {
					String[] titles = new String[algorithm];
					@SuppressWarnings("unchecked")
					Class<? extends GOFragment>[] fragments = (Class<? extends GOFragment>[]) new Class<?>[algorithm];
					
					int currentIndex = 0;
					
					// Tab order is always Twitter, then Facebook, then Instagram. currentIndex
					// moves only for the networks that are present, so the arrays have no gaps.
					if (hasTwitter) {
						titles[currentIndex] = textManager.getString(GOTextManager.StringKey.generic_twitter);
						fragments[currentIndex] = TwitterListFragment.class;
						
						currentIndex += 1;				
					}
					
					if (hasFacebook) {
						titles[currentIndex] = textManager.getString(GOTextManager.StringKey.generic_facebook);
						fragments[currentIndex] = FacebookFragment.class;
						
						currentIndex += 1;				
					}
					
					// Instagram is the last possible tab, so currentIndex is not advanced here.
					if (hasInstagram) {
						titles[currentIndex] = textManager.getString(GOTextManager.StringKey.generic_instagram);
						fragments[currentIndex] = InstagramFragment.class;
					}
					
					return GOSegmentedMaker.createSegmentedFragment(titles, fragments, null);
				}
				
				if (algorithm == 1) {
					if (hasInstagram) {
						return  new FragmentIntent(InstagramFragment.class);		
					}
					
					if (hasFacebook) {
						return  new FragmentIntent(FacebookFragment.class);		
					}
					
					if (hasTwitter) {
						return new FragmentIntent(TwitterListFragment.class);		
					}
				}
				
				return  new FragmentIntent(GOEmptyFragment.class);
			}
			
			// Always two tabs, albums first and videos second, with nothing checked against the
			// configuration.
			if ("medias".equalsIgnoreCase(idFeature)) {
				String[] titles = new String[]{
						textManager.getString(GOTextManager.StringKey.media_tab_albums),
						textManager.getString(GOTextManager.StringKey.media_tab_videos)
				};
				
				Class<? extends GOFragment>[] fragments = new Class[]{
						AlbumsListFragment.class, 
						VideosListFragment.class
				};
				
				return GOSegmentedMaker.createSegmentedFragment(titles, fragments, null);
			}

		}
		
		// Still null at this point, so an unrecognized or null feature id yields null.
		return fragmentIntent;
	}
	
	/**
	 * Return the intent to start to open the desired feature.
	 * 
	 * @param aContext
	 * 			the context to use for constructing the intent
	 * @param idFeature
	 * 			the identifier of the feature to open.
	 * 			<p>This identifier have special format that can be something like:
	 * 			<ul>
	 *	        <li>playlist</li>
	 *	        <li>radio</li>
	 *	        <li>augmentedreality</li>
	 *	        <li>timetable</li>
	 *	        <li>url/[url]</li>
     *          <li>tickets</li>
	 * 			</ul>
	 * 
	 * @return the intent constructed.
	 * Returns null in case of error or unrecognized feature
	 * 
	 * @see Intent
	 */
	public static Intent getIntentForFeature(Context aContext, String idFeature) {
		
		if (idFeature != null) {
			GOTextManager.from(aContext);
			
			String fullFeature = idFeature;
			// Only the first path segment is matched. fullFeature keeps the rest for the "url"
			// branch.
			String[] split = idFeature.split("/", 2);
			if (split.length > 1) {
				idFeature = split[0];
			}
			
			if (PLAYLIST.equalsIgnoreCase(idFeature) || RADIO.equalsIgnoreCase(idFeature)) {
				Intent ret;
				String url = "";

				if (PLAYLIST.equalsIgnoreCase(idFeature)) {
					url = GOConfigManager.from(aContext).getString("playlist_url");
				} else if (RADIO.equalsIgnoreCase(idFeature)) {
					url = GOConfigManager.from(aContext).getString("radio_url");
				}

				Bundle args = new Bundle();
                args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
                args.putString("com.allevan.android.goevent.args.AUDIO_URL", url);

				GOLinkRecognizer.LinkType linkType = new GOLinkRecognizer().getLinkType(url);

				// Only SoundCloud, Deezer and Spotify links get a player. Any other link type,
				// including an empty URL, returns null.
				switch (linkType) {
				case SOUNDCLOUD: {

                    args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeSoundcloud);

                    // All three audio types open the same blurred modal player. The blur flag is
                    // added after the intent is built.
                    ret = createModalFragmentActivity(aContext, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
                    ret.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
				}
					break;
				case DEEZER: {

					// A Deezer radio URL plays live. Any other Deezer URL is treated as a
					// playlist.
					if (DeezerUtils.isRadioUrl(url)) {

                        args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeDeezerLive);

					} else {

                        args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeDeezerPlaylist);

					}

                    ret = createModalFragmentActivity(aContext, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
                    ret.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
					}
					break;
				case SPOTIFY: {

                    args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeSpotify);

                    ret = createModalFragmentActivity(aContext, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
                    ret.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
	            }
					break;
				default:
					ret = null;
				}
				return ret;
			}
			
			if (AUGMENTED_REALITY.equalsIgnoreCase(idFeature)) {
				return createModalFragmentActivity(aContext, AugmentedRealityFragment.class);
			}
			
			if (TIMETABLE.equalsIgnoreCase(idFeature)) {
				// TimelineFragment shows the day its args name (as the What's On popup hands it on)
				Bundle args = new Bundle();
				// Opens on the schedule date closest to now.
				args.putSerializable("com.allevan.android.goevent.DATE", GODateManager.from(aContext).getClosestDate(new Date()));
				return createModalFragmentActivity(aContext, TimelineActivity.class, TimelineFragment.class, args);
			}
			
			if (URL.equalsIgnoreCase(idFeature)) {								
				// Everything after the first slash is the URL, slashes included: "url/a/b" opens
				// "a/b". A bare "url" has no second element and throws
				// ArrayIndexOutOfBoundsException.
				String url = fullFeature.split("/", 2)[1];
				Intent browserIntent = GOIntentHelper.getUrlIntent(aContext, url);
				return browserIntent;
			}			
			
			if (TICKETING.equalsIgnoreCase(idFeature)) {
                String providerInfo = GOConfigManager.from(aContext).getString("ticketing_provider_info");
                if (providerInfo != null && !providerInfo.isEmpty()) {
                    try {
                        // The provider info must be JSON holding a "url" key. Malformed JSON or a
                        // missing key is logged, and the method returns null.
                        JSONObject infos = new JSONObject(providerInfo);
                        return GOIntentHelper.getUrlIntent(aContext, infos.getString(CASHLESS_JSON_KEY_PROVIDER_URL));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
		}
		
		return null;
	}
	
	/**
	 * Reads a comma-separated list of tag ids from the text with the given id and stores them as
	 * an int array under the key. For example, "3,12" becomes [3, 12]. The same bundle is changed
	 * in place and returned.
	 */
	public static Bundle putTagInQueryInArgsBundle(Context aContext, Bundle args, String key, int resStringId){
		String orTag = GOTextManager.from(aContext).getString(resStringId);
        if (!TextUtils.isEmpty(orTag)) {
        	String []splittedTags = orTag.split(",");
        	int [] tags = new int [splittedTags.length];
        	
        	
        	for (int i = 0; i < splittedTags.length; i++) {
        		// parseInt does not trim, so "3, 12" throws NumberFormatException on " 12".
        		tags[i] = Integer.parseInt(splittedTags[i]);
            }

            // A text made only of commas splits to an empty array, because trailing empty strings
            // are dropped. In that case the key stays unset, as it does for empty text.
            if (tags.length > 0){
            	args.putIntArray(key, tags);
            }
        }
         
		return args;
	}

	/**
	 * Parse a feature's URL and populate the Arguments.
	 * 
	 * @param aContext the Context to get text
	 * @param args the Arguments Bundle to populate
	 * @param featureUrl the Feature URL to parse
	 */
	public static void parseTaggedFeatureUrl(Context aContext,
			Bundle args, String featureUrl) {
		// The argument to split is a regex, so the pipe must be escaped. Input looks like
		// "E:12|F:34": each entry is a filter type and a text id, separated by one colon.
		String[] splitted = featureUrl.split("\\|");
		for (int i = 0; i < splitted.length; i++) {
			
			String [] splittedTag = splitted[i].split(":");
			// Entries without exactly one colon are skipped, and types other than E, F or R are
			// ignored. A repeated type overwrites the earlier value under the same key.
			if (splittedTag.length == 2){
				
				String key = null;
				if (splittedTag[0].equals(GOTextManager.StringKey.Sensible.TagsFilterSeparator.FilterType.E.name())){
					key = "com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS";
				}else if (splittedTag[0].equals(GOTextManager.StringKey.Sensible.TagsFilterSeparator.FilterType.F.name())){
					key = "com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS";
				}else if (splittedTag[0].equals(GOTextManager.StringKey.Sensible.TagsFilterSeparator.FilterType.R.name())){
					key = "com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS";
				}				
				
				if (key != null){
					 // The number after the colon is a text resource id, not a tag id. The tag ids
					 // come from that text, and a non-numeric value throws NumberFormatException.
					 putTagInQueryInArgsBundle(aContext, args, key, Integer.parseInt(splittedTag[1]));	
				}
				
			}
		}
	}
	
	/**
	 * Return the status of the feature.
	 * 
	 * @param aContext
	 * 			the context to use for the checks
	 * @param url
	 * 			the identifier of the feature to check.
	 * 			<p>Only these features are checked against the configuration:
	 * 			<ul>
	 *	        <li>maps</li>
	 *	        <li>network</li>
	 *	        <li>tickets</li>
	 *	        <li>playlist</li>
	 * 			</ul>
	 * 
	 * @return
     *          false if the feature is disabled, else true (also for unrecognized features)
	 */
	public static boolean isFeatureEnabled(Context aContext, String url) {
		boolean isEnabled = true;

		// A null url throws NullPointerException here. Only the segment before the first slash is
		// checked.
		String[] split = url.split("/", 2);
		if (split.length > 1) {
			url = split[0];
		}
        
        if (MAPS.equalsIgnoreCase(url)) {
            GOMapManager manager = GOMapManager.from(aContext);
            // Maps count as enabled only when at least one map is loaded.
            isEnabled = manager.getMapsList().size() > 0;
        } else if (NETWORK.equalsIgnoreCase(url)) {
			// Uses the same four configuration keys that decide the tabs of the "network" feature.
			isEnabled = (!TextUtils.isEmpty(GOConfigManager.from(aContext).getString("instagram_url"))
					|| !TextUtils.isEmpty(GOConfigManager.from(aContext).getString(
							"facebook_url"))
							|| !TextUtils.isEmpty(GOConfigManager.from(aContext).getString(
									"twitter_user_id"))
							|| !TextUtils.isEmpty(GOConfigManager.from(aContext).getString(
									"twitter_search")));
		} else if (TICKETING.equalsIgnoreCase(url)) {
            // Any non-empty provider info enables ticketing. It is not parsed here, so
            // getIntentForFeature can still return null for it.
            isEnabled = false;
            String providerInfo = GOConfigManager.from(aContext).getString("ticketing_provider_info");
            if (providerInfo != null && !providerInfo.isEmpty()) {
                isEnabled = true;
            }
       
		} else if (PLAYLIST.equalsIgnoreCase(url)) {
            // Only "playlist" is checked. "radio" and every other feature report enabled.
            isEnabled = false;
			String playlistUrl = GOConfigManager.from(aContext).getString("playlist_url");
			if(playlistUrl != null && !playlistUrl.isEmpty()){
                isEnabled = true;
			}

		}
        
		return isEnabled;
	}

    public static FragmentIntent getIntentForMapParameters(Context context, String featureUrl) {
        // Stays an empty fragment when no maps are loaded.
        FragmentIntent fragmentIntent = new FragmentIntent(GOEmptyFragment.class);

        GOMapManager manager = GOMapManager.from(context);

        String mapId = null;
        String venueId = null;

        String[] urlComponents = new String[0];
        if (featureUrl != null) {
            urlComponents = featureUrl.split("/");
        }

        if (manager.getMaps().size() > 0) {
            if (urlComponents.length > 0) {
                mapId = urlComponents[0];
            }

            //Handle venue id
            if (urlComponents.length == 3 && urlComponents[1].equals(VENUE)) {
                venueId = urlComponents[2];
            }

            Map map = null;

            Bundle args = new Bundle();

            if (mapId == null) {
                // With no map id and several maps, the list is shown and any venue is dropped.
                // With a single map, that map opens directly.
                if (GOMapManager.from(context).getMaps().size() > 1) {
                    fragmentIntent = new FragmentIntent(MapsListFragment.class, args);
                } else {
                    map = manager.getMapsList().get(0);

                    FriendsFinderManager.OnBoardingManager.Stage stage
                            = FriendsFinderManager.OnBoardingManager.currentStage(context);

                    // While friend-finder onboarding is unfinished on a map that uses it,
                    // onboarding opens with the same map and venue args. Clearing map skips the
                    // GoogleMapFragment step below.
                    if (map.isFriendFinderActivated() && stage != FriendsFinderManager.OnBoardingManager.Stage.COMPLETED) {
                        args.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getId());
                        if (venueId != null) {
                            args.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", Integer.parseInt(venueId));
                        }
                        fragmentIntent = new FragmentIntent(FriendsFinderOnboardingFragment.class, args);
                        map = null;
                    }
                }
            } else {
                // The map id must be numeric, or parseInt throws NumberFormatException.
                map = manager.getMaps().get(Integer.parseInt(mapId));

                FriendsFinderManager.OnBoardingManager.Stage stage
                        = FriendsFinderManager.OnBoardingManager.currentStage(context);

                if (map.isFriendFinderActivated() && stage != FriendsFinderManager.OnBoardingManager.Stage.COMPLETED) {
                    args.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getId());
                    if (venueId != null) {
                        args.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", Integer.parseInt(venueId));
                    }

                    fragmentIntent = new FragmentIntent(FriendsFinderOnboardingFragment.class, args);
                    map = null;
                }
            }

            if (map != null) {
                args.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getId());
                if (venueId != null) {
                    args.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", Integer.parseInt(venueId));
                }

                fragmentIntent = new FragmentIntent(GoogleMapFragment.class, args);
            }
        }

        return fragmentIntent;
    }
}
