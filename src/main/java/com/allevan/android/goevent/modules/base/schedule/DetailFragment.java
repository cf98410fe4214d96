/*
 * Builds a scrolling detail screen for one schedule object. When its view is created it reads the
 * object id from the arguments, runs a subclass-supplied SQL query, caches the first row's columns
 * by name, and assembles list items in order: a header, the subclass's global infos, then the
 * items of each component in the order the subclass gives. Subclasses supply the query and item
 * builders and may use the shared helpers for links, separators, padding, photo credit and
 * friends' favorites, all of which read the cached columns. Clicks launch the Intent or fragment
 * stored in an item's tag. Favorite changes refresh the header and tracked show views through a
 * Handler.
 */
package com.allevan.android.goevent.modules.base.schedule;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.facebook.FacebookShareFragment;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.share.GOActivityResolveInfo;
import com.allevan.android.goevent.goframework.share.GOIntentChooser;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.goframework.widget.detail.item.GODescriptionItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GODetailHeaderItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOFavoritedByFriendsItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOPaddingItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOPhotoCreditItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOSeparatorItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOShowItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTitleItem;
import com.allevan.android.goevent.goframework.widget.detail.itemview.GODetailHeaderItemView;
import com.allevan.android.goevent.goframework.widget.detail.itemview.GOShowItemView;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudUtils;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.ixbetra.R;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Abstract base for object detail screens; subclasses pass the object type used for the header,
 * images, favorites and metrics, and say whether the object can be favorited.
 */
public abstract class DetailFragment extends GOFragment implements AdapterView.OnItemClickListener, GOFavoriteManager.FavoriteListener
{
    public static final String EXTRA_HIDE_LOCATE_ON_MAP = "com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP";

    /**
     * onItemClick reads this int extra from a link intent; any value other than -1 makes it start
     * the intent for a result with that value as the request code.
     */
    protected static final String EXTRA_FOR_RESULT_ID = "com.allevan.android.goevent.extra.FOR_RESULT_ID";

    private static final String logTag = DetailFragment.class.getSimpleName();

    /**
     * Set by DetailAdapter when it first inflates a header item view; it stays null until then,
     * which is why onFavoriteChanged checks it.
     */
    private GODetailHeaderItemView headerItemView;
    private ListView listView;
    private ItemAdapter adapter;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructed it;
     * onFavoriteChanged posts its view updates here.
     */
    private Handler handler = new Handler();

    /**
     * Read from the arguments in onCreateView, with -1 when the extra is absent. It fills the
     * query, the header, the share links and the metrics name.
     */
    private int goEventId;
    private int objectType;
    /**
     * Maps each column name of the first result row to its string value. It stays empty when the
     * query yields no cursor or no row, and getGeneralValue then returns null for every key.
     */
    private HashMap<String, String> generalValues = new HashMap<>();
    /**
     * Filled by DetailAdapter.getView with every show item view it binds while favorite mode is
     * Show, so that onFavoriteChanged can refresh them; entries are added on every bind and are
     * not removed here.
     */
    private ArrayList<GOShowItemView> showItemViews = new ArrayList<>();

    /**
     * Protected so subclasses can attach it; each click builds a new chooser through
     * getSharingProvider and shows its dialog.
     */
    protected View.OnClickListener mShareClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            getSharingProvider().createDialog(getActivity()).show();
        }
    };

    protected boolean mCanFavorite;

    public DetailFragment(int objectType, boolean canFavorite)
    {
        super();
        this.objectType = objectType;
        this.mCanFavorite = canFavorite;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so fields such as generalValues and
        // showItemViews survive while the view is rebuilt.
        setRetainInstance(true);

        // Registered here and removed in onDestroy, so favorite callbacks reach this fragment for
        // exactly the span between those two calls.
        GOFavoriteManager.from(getActivity()).addFavoriteListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        GOFavoriteManager.from(getActivity()).removeFavoriteListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.details_view, container, false);
        goEventId = getArguments().getInt("com.allevan.android.goevent.extra.GOEVENT_ID", -1);

        // Must run before any item is built, because the header, the global infos and the
        // component builders all read the cached column values.
        loadGeneralValues();

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        ArrayList<Item> items = new ArrayList<>();

        // headers
        items.addAll(createHeaderItems());
        items.addAll(createGlobalInfos());

        // Stays true only if every component that yields items is LOCATE or SHARE; it also stays
        // true when no component yields anything.
        boolean onlySimpleInfosAndLink = true;

        // Create items for each components
        ArrayList<Item> componentsItems = new ArrayList<>();
        for (DetailViewConfiguration.DetailComponent component : getComponents())
        {
            ArrayList<Item> componentItems = getComponentItems(component);
            if (componentItems != null && componentItems.size() > 0)
            {
                componentsItems.addAll(componentItems);
                // One non-empty component of any other kind turns the flag false for good, because
                // of the short-circuit AND.
                onlySimpleInfosAndLink = onlySimpleInfosAndLink && (component == DetailViewConfiguration.DetailComponent.LOCATE || component == DetailViewConfiguration.DetailComponent.SHARE);
            }
        }

        // When the only content is locate or share links (or nothing), a padding item and the "no
        // information available" description go in front of those links.
        if (onlySimpleInfosAndLink)
        {
            // Only simple links => need padding
            items.add(new GOPaddingItem());

            // Add default description text
            items.add(new GODescriptionItem(GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.empty_no_information_available)));
            if (!componentsItems.isEmpty())
            {
                items.addAll(componentsItems);
            }
        }

        else
        {
            items.addAll(componentsItems);
        }

        // to prevent double separation line force to 0
        listView.setDividerHeight(0);

        // DetailAdapter also records the header view and the show item views as it creates them.
        adapter = new DetailAdapter(getActivity(), items);
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Formats the subclass query with the event id under Locale.US, so the number is written with
     * ASCII digits (a template ending "= %d" with id 42 becomes "= 42"). Only the first row is
     * read, and every column is stored as a string under its own name. The cursor is closed
     * whenever one is returned.
     */
    private void loadGeneralValues()
    {
        // Generate query
        String query = String.format(Locale.US, getGlobalRequest(), getGoEventId());

        // Read database
        Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getActivity()).getDatabase(), query);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                String[] columnNames = cursor.getColumnNames();
                for (String columnName : columnNames)
                {
                    generalValues.put(columnName, GCCursor.getString(cursor, columnName));
                }
            }
            cursor.close();
        }
    }

    /**
     * Returns null for a column the query did not return, or for any key when no row was found.
     */
    protected String getGeneralValue(String key)
    {
        return generalValues.get(key);
    }

    /**
     * Swallows any exception from launching, so an intent with no matching activity does nothing.
     * The plain startActivity call in onItemClick goes through here, so only its
     * startActivityForResult branch can reach the warning log there.
     */
    @Override
    public void startActivity(Intent i)
    {
        try
        {
            super.startActivity(i);
        }
        catch (Exception e)
        {
            // silent
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        Intent intent = null;
        FeatureHelper.FragmentIntent fragment = null;

        if (this.adapter != null)
        {
            // ListView positions count header views while the adapter does not, so they are
            // subtracted to get the adapter index.
            Item item = (Item) this.adapter.getItem(position - listView.getHeaderViewsCount());
            // A LinkHolder tag yields an intent and a metrics event; a
            // FeatureHelper.FragmentIntent tag yields a fragment to open. Items with any other
            // tag, or none, do nothing.
            if (item != null && item.getTag() instanceof GOLinkRecognizer.LinkHolder)
            {
                GOLinkRecognizer.LinkHolder linkHolder = (GOLinkRecognizer.LinkHolder) item.getTag();

                intent = linkHolder.intent;

                // Metrics
                GOMetricsManager.from(getContext()).sendSocial(GOMetricsManager.getNetworkByLinkType(linkHolder.type), "view_link", linkHolder.link);
            }
            else if (item != null && item.getTag() instanceof FeatureHelper.FragmentIntent)
            {
                fragment = (FeatureHelper.FragmentIntent) item.getTag();
            }

            if (intent != null)
            {
                // -1 when the extra is absent, which selects a plain startActivity.
                int forResult = intent.getIntExtra(EXTRA_FOR_RESULT_ID, -1);

                try
                {
                    if (forResult == -1)
                    {
                        startActivity(intent);
                    }
                    else
                    {
                        startActivityForResult(intent, forResult);
                    }
                }
                catch (Exception e)
                {
                    // Catch exception if components not present on the device
                    Log.w(logTag, "Unable to launch activity :", e);
                }

            }
            else if (fragment != null)
            {
                // Opens the tagged fragment class with the arguments carried in the tag, with this
                // fragment as the starting point.
                startFragment(this, fragment.getFragmentClass(), fragment.args);
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    // Getters - Setters
    // -----------------

    public int getGoEventId()
    {
        return goEventId;
    }

    /**
     * @return list of items for header top
     */
    private ArrayList<Item> createHeaderItems()
    {
        ArrayList<Item> items = new ArrayList<>();
        // The header reads the cached Title and PhotoSuffix columns along with the object type and
        // id.
        items.add(new GODetailHeaderItem(getGeneralValue("Title"), objectType, goEventId, getGeneralValue("PhotoSuffix")));
        return items;
    }

    /**
     * Items displayed under the header
     *
     * @return items to show
     */
    protected abstract ArrayList<Item> createGlobalInfos();

    /**
     * @return request to get the object details, formatted with the go event id
     */
    protected abstract String getGlobalRequest();

    /**
     * @param component component request
     * @return specific component items
     */
    protected abstract ArrayList<Item> getComponentItems(DetailViewConfiguration.DetailComponent component);

    /**
     * @return order of components to be added to the view
     */
    protected abstract DetailViewConfiguration.DetailComponent[] getComponents();

    /**
     * Hook for subclasses; getSharingProvider formats the returned pattern with three arguments in
     * order: the object title, the project name and the application URL.
     */
    protected String onPrepareSharedMessageFormat()
    {
        return GOTextManager.from(getContext()).getString(GOTextManager.StringKey.details_share_format_plain);
    }

    @Override
    public void onFavoriteChanged(final boolean added)
    {
        // Posted to the Handler, so the view updates run on its looper thread whatever thread
        // delivered the callback.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (headerItemView != null)
                {
                    headerItemView.onFavoriteChanged();
                }
                // The hosting activity is told only about additions, and only when it is a
                // GOMainMobileActivity.
                if (added && getActivity() != null && getActivity() instanceof GOMainMobileActivity)
                {
                    ((GOMainMobileActivity) getActivity()).onFavoriteToggledOn();
                }

                // Show item views are refreshed only in Show mode; the outer check just excludes
                // Disabled first.
                if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled)
                {
                    if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show)
                    {
                        for (GOShowItemView view : showItemViews)
                        {
                            view.onFavoriteChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the Facebook share intent. The attachment link comes from the
     * "facebook_attachment_href" config value, with the event id substituted when it contains %d.
     * The image comes from "facebook_attachment_image", also with the id substituted for %d. When
     * that value is null or blank, a detail photo URL is built from the cached PhotoSuffix, and
     * the image stays unset if there is no suffix. The cached Title and Subtitle serve as the
     * title and description.
     */
    private Intent createFacebookIntent(String message)
    {
        String url = GOConfigManager.from(getContext()).getString("facebook_attachment_href");
        if (url != null && url.contains("%d"))
        {
            url = String.format(Locale.US, url, goEventId);
        }

        String image = GOConfigManager.from(getContext()).getString("facebook_attachment_image");
        if (image == null || TextUtils.isEmpty(image.trim()))
        {
            if (getGeneralValue("PhotoSuffix") != null)
            {
                String photoName = GOImageManager.from(getActivity()).getGomanagerPhotoName(
						GOImageManager.PhotoType.DETAIL_VIEW, objectType, goEventId,
						GOImageManager.PhotoNumber.PHOTO_1, getGeneralValue("PhotoSuffix")
				);
				// The photo name from the image manager fills the schedule image URL template in
				// GOWebServiceUtils.
				image = String.format(Locale.US, GOWebServiceUtils.S3_IMAGE_SCHEDULE, photoName);
			}
		} else if(image.contains("%d"))
		{
			image = String.format(Locale.US, image, goEventId);
		}

		final String title = generalValues.get("Title");
		final String description = generalValues.get("Subtitle");
		return FacebookShareFragment.createFacebookSharingIntent(getContext(), title, description, message, url, image);
	}

    // ----------------------------------------------------------------------------------------
    // Share
    // -----

    public GOIntentChooser getSharingProvider()
    {
        GOTextManager tm = GOTextManager.from(getContext());
        final String url = GOAppInfo.getApplicationUrl(getContext(), true);
        final String subject = tm.getString(GOTextManager.StringKey.project_name);
		String shareMessage = String.format(Locale.US, onPrepareSharedMessageFormat(), this.generalValues.get("Title"), subject, url);

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, tm.getUSString(GOTextManager.StringKey.details_share_subject_format, subject));
		share.putExtra(Intent.EXTRA_TEXT, shareMessage);

		GOIntentChooser chooser = new GOIntentChooser(
			getActivity().getApplicationContext(),
			share,
			"share_detail",
			getMetricsViewName());

		// The Facebook entry receives the same share message as the plain-text intent, so both
		// carry identical text.
		chooser.addIncluded(GOActivityResolveInfo.forFacebook(getActivity(), createFacebookIntent(shareMessage)));
		chooser.setFilterPolicy(new GOIntentChooser.ExcludeFilterPolicy("com.facebook.katana"));

		return chooser;
	}

    /**
     * Create photo credit for the detail view
     *
     * @param items the item list
     */
    protected void createPhotoCredit(List<Item> items)
    {
        String creditText = getGeneralValue("PhotoCredit");
        if (!TextUtils.isEmpty(creditText))
        {
            items.add(new GOPhotoCreditItem(creditText));
        }
    }

    /**
     * Turns the six link columns into streaming-service items. A value of the form "label|url" is
     * split, so "Live set|url" gives the label "Live set" and the link "url". A value with no '|'
     * is used whole as the link. Only SoundCloud, Deezer and Spotify links are given a label and
     * an icon here. A title is inserted at index 0 whenever the list is non-empty afterwards,
     * which includes items that were already in it.
     */
    protected void createListenItems(List<Item> items)
    {
        GOTextManager txtMgr = GOTextManager.from(getContext());
        String[] links = getObjectLinks();
        GOLinkRecognizer recognizer = new GOLinkRecognizer();
        for (String l : links)
        {
            String type = null;
            String link = l;

            if (l != null && l.contains("|"))
            {
                // split takes a regex, so the pipe is escaped; with several pipes only the first
                // two parts are used.
                String[] split = l.split("\\|");
                if (split.length >= 2)
                {
                    type = split[0];
                    link = split[1];
                }
            }

            GOLinkRecognizer.LinkType lt = recognizer.getLinkType(link);
            String appName = null;
            String icon = null;
            switch (lt)
            {
            case SOUNDCLOUD:
                // The label depends on whether the SoundCloud URL is a playlist (set) or tracks.
                appName = SoundcloudUtils.isPlaylistUrl(link) ? txtMgr.getString(GOTextManager.StringKey.details_listen_soundcloud_set) : txtMgr.getString(GOTextManager.StringKey.details_listen_soundcloud_tracks);
                icon = "design_icon_soundcloud";
                break;
            case DEEZER:
                if (!TextUtils.isEmpty("YOUR_DEEZER_APP_ID"))
                {
                    if (DeezerUtils.isPlaylistUrl(link))
                    {
                        appName = txtMgr.getString(GOTextManager.StringKey.details_listen_deezer_playlist); // deezer playlist
                    }
                    else if (DeezerUtils.isAlbumUrl(link))
                    {
                        appName = txtMgr.getString(GOTextManager.StringKey.details_listen_deezer_album); // deezer album
                    }
                    else if (DeezerUtils.isTopArtistUrl(link))
                    {
                        appName = txtMgr.getString(GOTextManager.StringKey.details_listen_deezer_top_tracks); // deezer top artist
                    }
                    else if (DeezerUtils.isRadioUrl(link))
                    {
                        appName = txtMgr.getString(GOTextManager.StringKey.details_listen_deezer_radio); // deezer radio
                    }
                    else if (DeezerUtils.isRadioArtistUrl(link))
                    {
                        appName = txtMgr.getString(GOTextManager.StringKey.details_listen_deezer_radio); // deezer artist radio
                    }
                    // The Deezer icon is set even when none of the URL checks match, and in that
                    // case appName stays null.
                    icon = "design_icon_deezer";
                }
                break;
            case SPOTIFY:
                if (GOSpotify.isPlaylistUrl(link))
                {
                    appName = txtMgr.getString(GOTextManager.StringKey.details_listen_spotify_playlist);
                }
                else if (GOSpotify.isArtistUrl(link))
                {
                    appName = txtMgr.getString(GOTextManager.StringKey.details_listen_spotify_top_tracks);
                }
                else if (GOSpotify.isAlbumUrl(link))
                {
                    appName = txtMgr.getString(GOTextManager.StringKey.details_listen_spotify_album);
                }
                else if (GOSpotify.isTrackUrl(link))
                {
                    appName = txtMgr.getString(GOTextManager.StringKey.details_listen_spotify_track);
                }
                icon = "design_icon_spotify";
                break;
            }

            // A custom label survives only when the link type produced an app name, and the app
            // name is the default label. An unlisted type, or a Deezer or Spotify URL that matched
            // no check, gets a null label even if one was given, so "Tour|website-url" here loses
            // "Tour".
            if (appName != null)
            {
                if (type == null)
                {
                    type = appName;
                }
            }
            else
            {
                type = null;
            }
            // GOLinkRecognizer decides whether an item is produced; a null result is skipped.
            Item item = GOLinkRecognizer.getItem(getContext(), lt, link, icon, type);
            if (item != null)
            {
                items.add(item);
            }
        }
        if (items.size() > 0)
        {
            items.add(0, new GOTitleItem(txtMgr.getString(GOTextManager.StringKey.details_listen_title)));
        }
    }

    /**
     * Same parsing and label rules as createListenItems, but for social, video, website, phone and
     * mail links. For TEL and MAIL the link text itself is the default label. Streaming links get
     * no app name here, so their labels become null.
     */
    protected void createLinkItems(List<Item> items)
    {
        GOTextManager txtMgr = GOTextManager.from(getContext());
        String[] links = getObjectLinks();
        GOLinkRecognizer recognizer = new GOLinkRecognizer();
        for (String l : links)
        {
            String type = null;
            String link = l;

            if (l != null && l.contains("|"))
            {
                String[] split = l.split("\\|");
                if (split.length >= 2)
                {
                    type = split[0];
                    link = split[1];
                }
            }

            GOLinkRecognizer.LinkType lt = recognizer.getLinkType(link);
            String appName = null;
            String icon = null;
            switch (lt)
            {
            case FACEBOOK:
                appName = txtMgr.getString(GOTextManager.StringKey.details_links_facebook_page);
                icon = "design_icon_facebook";
                break;
            case MY_SPACE:
                appName = txtMgr.getString(GOTextManager.StringKey.details_links_myspace_page);
                icon = "design_icon_myspace";
                break;
            case TWITTER:
                appName = txtMgr.getString(GOTextManager.StringKey.details_links_twitter_page);
                icon = "design_icon_twitter";
                break;
            case DAILYMOTION:
                appName = txtMgr.getString(GOTextManager.StringKey.details_links_video);
                icon = "design_icon_dailymotion";
                break;
            case VIMEO:
                appName = txtMgr.getString(GOTextManager.StringKey.details_links_video);
                icon = "design_icon_vimeo";
                break;
            case YOUTUBE:
                appName = txtMgr.getString(GOTextManager.StringKey.details_links_video);
                icon = "design_icon_youtube";
                break;
            case WEBSITE:
                appName = txtMgr.getString(GOTextManager.StringKey.details_links_official_website);
                icon = "design_icon_website";
                break;
            case OTHER_WEBSITE:
                appName = txtMgr.getString(GOTextManager.StringKey.details_links_other_website);
                icon = "design_icon_website";
                break;
            case ARTE_LIVE_WEB:
                appName = txtMgr.getString(GOTextManager.StringKey.details_listen_arteLiveWeb_full_concert);
                icon = "design_icon_alw";
                break;
            case INSTAGRAM:
                appName = txtMgr.getString(GOTextManager.StringKey.generic_instagram);
                icon = "design_icon_instagram";
                break;
            case TEL:
                appName = link;
                icon = "design_icon_tel";
                break;
            case MAIL:
                appName = link;
                icon = "design_icon_mail";
                break;
            }

            if (appName != null)
            {
                if (type == null)
                {
                    type = appName;
                }
            }
            else
            {
                type = null;
            }

            Item item = GOLinkRecognizer.getItem(getContext(), lt, link, icon, type);
            if (item != null)
            {
                items.add(item);
            }
        }
        if (items.size() > 0)
        {
            // As with the listen items, the title goes in whenever the list is non-empty, not only
            // when links were added.
            items.add(0, new GOTitleItem(txtMgr.getString(GOTextManager.StringKey.details_links_title)));
        }
    }

    /**
     * Returns, in order, padding, a title and the friends item, or an empty list. Friends must
     * have favorited this object, and sharing must be enabled; a null setting counts as disabled.
     */
    protected ArrayList<Item> createFriendsFavorites()
    {
        ArrayList<Item> items = new ArrayList<>();
        Set<Friend> friendsList = GOFavoriteManager.from(getContext()).getObjectFavoritedByFriends(objectType, goEventId);
        if (friendsList != null && friendsList.size() > 0)
        {
            Boolean share = GOAccountManager.from(getContext()).isFavoriteSharingEnabled();
            if (share != null && share)
            {
                items.add(new GOPaddingItem());
                items.add(new GOTitleItem(GOTextManager.from(getActivity()).getString(GOTextManager.StringKey.details_friends_favorites_title)));
                items.add(new GOFavoritedByFriendsItem(new ArrayList<>(friendsList)));
            }
        }
        return items;
    }

    /**
     * Precondition: the first and last items must be GOShowItem, or the casts throw
     * ClassCastException. With a single item, both flags land on the same object.
     */
    protected void prepareShowForRightPadding(List<Item> items)
    {
        if (items.size() > 0)
        {
            ((GOShowItem) items.get(0)).isFirst = true;
            ((GOShowItem) items.get(items.size() - 1)).isLast = true;
        }
    }

    /**
     * Puts a separator between neighbouring items, inserting at i + offset because each insertion
     * shifts later items. Without full, [A,B,C] becomes [A,S,B,S,C]. With full, the first two stay
     * adjacent: [T,A,B] becomes [T,A,S,B]. Lists shorter than min (2, or 3 with full) are left
     * unchanged.
     */
    protected void addSeparators(List<Item> items, boolean full)
    {
		int min = 2;
		if (full) min++;
		if (items.size() >= min)
		{
			int size = items.size();
			int offset = 0;
			for (int i = full ? 2 : 1; i < size; i++)
			{
				items.add(i + offset, new GOSeparatorItem());
				offset++;
			}
		}
	}

	/**
	 * Padding is added only in front of a non-empty list, so an empty section stays empty.
	 */
	protected void addTopPadding(List<Item> items)
	{
		if (items.size() > 0)
		{
			items.add(0, new GOPaddingItem());
		}
	}

    /**
     * Always six entries, Link1 to Link6, in order. Any entry is null when its column is missing
     * or was not loaded.
     */
    protected String[] getObjectLinks()
    {
        return new String[]{
                getGeneralValue("Link1"),
                getGeneralValue("Link2"),
                getGeneralValue("Link3"),
                getGeneralValue("Link4"),
                getGeneralValue("Link5"),
                getGeneralValue("Link6"),
        };
    }

	@Override
	public String getMetricsViewName()
	{
		// For id 42 this gives "/schedule/detail/<type name>/42", with the type name from GOUtils.
		return String.format(Locale.US, "/schedule/detail/%s/%s", GOUtils.getNameForType(objectType), goEventId);
	}

    /**
     * List adapter for all detail items, keeps track of the header and show item views.
     */
    private class DetailAdapter extends ItemAdapter
    {
        public DetailAdapter(Context context, List<Item> items)
        {
            super(context, items);
        }

        /**
         * New views are created only when there is no convertView to reuse, so the header view is
         * captured only on first inflation. Reused views are just rebound to the item at this
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Item item = (Item) getItem(position);
            ItemView itemView = (ItemView) convertView;

            if (itemView == null)
            {
                itemView = item.newView(getContext(), parent);
                itemView.prepareItemView();

                if (itemView instanceof GODetailHeaderItemView)
                {
                    headerItemView = (GODetailHeaderItemView) itemView;
                }
            }
            itemView.setObject(item);

            // Only in Show mode are bound show item views recorded, so favorite changes can reach
            // them.
            if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled)
            {
                if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show)
                {
                    if (itemView instanceof GOShowItemView)
                    {
                        showItemViews.add((GOShowItemView) itemView);
                    }
                }
            }

            return (View) itemView;
        }
    }
}
