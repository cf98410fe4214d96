/*
 * Shows an event map's venues on a Google Maps view, and optionally friends' positions, with a
 * footer that slides up to describe the tapped marker. onCreateView resolves the map and venue
 * arguments. onActivityCreated waits for the GoogleMap, and initMap then sets the map type, tile
 * overlays and filters and starts the venue loader. onLoadFinished rebuilds the venue markers from
 * the cursor. The first camera change calls focusCamera, which fixes defaultZoom, and later camera
 * changes keep an overlay map inside its zoom range and its tiles. The marker maps, the selected
 * markers and the footer are shared state changed by marker taps, map taps, reloads and friend
 * updates, and showFooter/hideFooter move the map's bottom padding together with the footer.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.ColorUtils;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.RoundedImageTransformation;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOBackground;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.manager.map.model.VenueLocation;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.sqlite.SQLiteColumns;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.MapTagFormatter;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueScheduleListFragment;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendMarker;
import com.allevan.android.goevent.modules.googlemap.friends.views.GoMapFriendsPickerView;
import com.allevan.android.goevent.modules.googlemap.utils.CustomTileProvider;
import com.allevan.android.goevent.modules.googlemap.utils.MercatorProjection;
import com.squareup.picasso.Picasso;
import com.ixbetra.R;

import greendroid.image.ImageCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as marker and camera listener on the GoogleMap and as map-change listener on
 * GOMapManager. When friend finder is on, it also registers as FriendsFinderManager listener.
 * onDestroy removes the manager registrations again.
 */
public class GoogleMapFragment extends GOFragment implements LoaderManager.LoaderCallbacks<Cursor>, GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener,
        GOMapManager.OnMapChangeListener, AbstractScheduleTagFormatter.OnTagFormatterListener,
        GOMapFilterBarView.FilterChangeListener, FriendsFinderManager.FriendFinderManagerListener, GoMapFriendsPickerView.GoMapFriendsPickerViewListener {

    /**
     * Argument keys read from getArguments(). ARGS_MAP_ID and ARGS_FOCUSED_VENUE_ID fall back to
     * -1 when absent, and a missing ARGS_VENUE_INFOS leaves venueInfos null.
     */
    public static final String ARGS_MAP_ID = "com.allevan.android.goevent.fragment.ARGS_MAP_ID";
    public static final String ARGS_SELECTED_TAG_ID = "com.allevan.android.goevent.fragment.ARGS_SELECTED_TAG_ID";
    public static final String ARGS_FOCUSED_VENUE_ID = "com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID";
    public static final String ARGS_VENUE_INFOS = "com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS";
    public static final String ARGS_FILTER_TAG_IDS = "com.allevan.android.goevent.fragment.ARGS_FILTER_TAG_IDS";
    public static final String ARGS_EXCLUDED_FROM_LIST_TAG_IDS = "com.allevan.android.goevent.fragment.ARGS_EXCLUDED_FROM_LIST_TAG_IDS";

    private static final String logTag = GoogleMapFragment.class.getSimpleName();

    /**
     * Null until getMapAsync delivers it in onActivityCreated. initMap and every listener
     * registered on the map run only after that delivery.
     */
    private GoogleMap googleMap;
    private MapView mapView;

    /**
     * Handle of the base-tile overlay only. onMapUpdated uses it to tell whether overlays were
     * already added, in which case it just clears the tile cache.
     */
    private TileOverlay tileOverlay;
    /**
     * Both providers are built for the same map and differ only in the boolean flag: false for
     * baseTileProvider, true for labelsTileProvider.
     */
    private CustomTileProvider baseTileProvider;
    private CustomTileProvider labelsTileProvider;

    private FrameLayout footerLayout;
    private GoogleMapFooterCell footerCell;
    private LinearLayout rightFooterView;
    private ImageView clickableIcon;

    protected GOMapFilterBarView mFilterTabView;
    private MapTagFormatter tagFormatter;

    /**
     * Resolved from GOMapManager by ARGS_MAP_ID. When null, the fragment shows a plain location
     * driven only by venueInfos.
     */
    private Map map;
    /**
     * Zoom the camera reached after the first bounds fit in focusCamera. It stays null until then
     * and is reused for every later recentring.
     */
    private Float defaultZoom;

    /**
     * Location that focusCamera centres on, looked up with ARGS_FOCUSED_VENUE_ID. Its marker is
     * selected on the first camera change.
     */
    private VenueLocation focusedVenueLocation;

    /**
     * Set by addVenueMarker when a loaded venue id equals the focused venue's id.
     */
    private GOMarker focusedMarker;
    /**
     * Venue markers keyed by the same id that onMarkerClick looks up with marker.getId(). The map
     * is emptied and refilled on every load.
     */
    protected HashMap<String, GOMarker> mMarkerMap = new HashMap<>();
    protected GOMarker mSelectedMarker;

    /**
     * Single-venue input. When set, the filter bar is hidden, the footer stays non-clickable, and
     * with a venue id only that venue's row gets a marker.
     */
    private GOMarker.VenueInfos venueInfos;

    /**
     * Venue ids of the map as returned by GOMapManager, inserted verbatim into the SQL IN (...)
     * list in onCreateLoader.
     */
    private String venuesIds;

    /**
     * True while a camera move started here is running. onCameraChange skips its corrections
     * meanwhile, so its own animateCamera calls do not trigger further corrections.
     * animationCallback resets it.
     */
    private Boolean isAnimating = false;

    /**
     * Read from the config key map_is_advanced. It decides whether the tag picker is set up and
     * whether an overlay map keeps Google's base map.
     */
    private Boolean mapIsAdvanced;

    /**
     * Held from onAttach to onDetach for runOnUiThread in friend updates and for Picasso.
     */
    private Activity activity;
    /**
     * Analytics screen name built in onCreateView. A name derived from a found map replaces the
     * one derived from venueInfos.
     */
    private String metricsViewName;

    //friends finder
    private HashMap<String, FriendMarker> friendMarkerMap;

    private FriendMarker selectedFriendMarker;
    /**
     * Bounds of every friend with a position in the latest update. needToHideFriends zooms to them
     * when friends are shown again.
     */
    private LatLngBounds.Builder friendsBoundsBuilder = null;
    /**
     * Visibility applied to the friend markers that survive an update. needToHideFriends flips it.
     */
    private Boolean friendsVisible = true;

    //empty state support
    private StatefulView statefulView;

    /**
     * Passed to the camera animations that should clear isAnimating. Both finish and cancel reset
     * it, so an interrupted animation does not block later corrections.
     */
    GoogleMap.CancelableCallback animationCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
            isAnimating = false;
        }

        @Override
        public void onCancel() {
            isAnimating = false;
        }
    };

    /**
     * Holds every venue position from the last load. It is recreated only when the cursor has
     * rows, and focusCamera fits it with 100 px padding.
     */
    private LatLngBounds.Builder markersBoundsBuilder = null;
    /**
     * Stays false until the first onCameraChange with a map. Before then, onLoadFinished leaves
     * focusing to that first camera change.
     */
    private Boolean cameraInitialized = false;

    //region lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map_layout, container, false);
        mFilterTabView = (GOMapFilterBarView) rootView.findViewById(R.id.filter_view);
        statefulView = (StatefulView) rootView.findViewById(R.id.stateful_view);

        // With venueInfos, the name is /map/geoloc/venue/<id>, or /map/geoloc/custom without an
        // id. A found map overwrites it with its image, geoloc/image or geoloc form.
        venueInfos = (GOMarker.VenueInfos) getArguments().getSerializable(ARGS_VENUE_INFOS);
        if (venueInfos != null) {
            if (venueInfos.getVenueId() != null) {
                metricsViewName = String.format("/map/geoloc/venue/%d", venueInfos.getVenueId());
            } else {
                metricsViewName = "/map/geoloc/custom";
            }
        }

        // A -1 id leaves map null, so the fragment runs in venueInfos-only mode.
        int mapId = getArguments().getInt(ARGS_MAP_ID, -1);
        if (mapId != -1) {
            GOMapManager mapmgr = GOMapManager.from(getContext());
            map = mapmgr.getMaps().get(mapId);
            if (map != null) {
                // Without ARGS_FOCUSED_VENUE_ID the lookup uses key -1.
                focusedVenueLocation = map.getVenueLocations().get(getArguments().getInt(ARGS_FOCUSED_VENUE_ID, -1));
                if (!map.hasGeolocatedBackground()) {
                    metricsViewName = String.format("/map/image/%d", map.getId());
                } else {
                    if (map.hasOvelray()) {
                        metricsViewName = String.format("/map/geoloc/image/%d", map.getId());
                    } else {
                        metricsViewName = String.format("/map/geoloc/%d", map.getId());
                    }
                }
            } else
                Log.e(logTag, "Map with id " + mapId + " doesn't exist");
        }

        mapView = (MapView) rootView.findViewById(R.id.mapview);
        // MapView needs its lifecycle calls forwarded. This onCreate pairs with the onResume,
        // onPause, onDestroy and onLowMemory forwards below.
        mapView.onCreate(savedInstanceState);

        footerLayout = (FrameLayout) rootView.findViewById(R.id.map_footer);
        // Returning true while the footer is not clickable consumes the touch. The touch then
        // neither falls through to the map nor fires the click listener.
        footerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !footerLayout.isClickable();
            }
        });

        clickableIcon = (ImageView) rootView.findViewById(R.id.map_footer_is_clickable);
        // This icon is shown or hidden per tapped venue in onMarkerClick.
        clickableIcon.setImageDrawable(new AutoColorDrawable(getContext(), "maps_clickable_icon", "list_cell_text_pressed", "list_cell_text"));

        footerCell = new GoogleMapFooterCell(getContext());
        footerLayout.addView(footerCell, 0);
        // Distance/time accessory. It starts hidden and onMarkerClick shows it only when a
        // distance can be computed.
        rightFooterView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.map_right_footer_view, null);
        TextView rightFooterTitle = (TextView) rightFooterView.findViewById(R.id.map_footer_right_distance_time_text);
        rightFooterTitle.setTextColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text", "list_cell_text_pressed"));

        ImageView rightFooterImage = (ImageView) rightFooterView.findViewById(R.id.map_footer_right_footer_view_image);
        rightFooterImage.setImageDrawable(new AutoColorDrawable(getContext(), "map_footer_right_distance_icon", "list_cell_text_pressed", "list_cell_text"));

        footerCell.setRightAccessoryView(rightFooterView);
        rightFooterView.setVisibility(View.GONE);

        // An alpha of 230 out of 255 leaves the footer background about 90 percent opaque over the
        // map.
        ColorDrawable footerBackgroundColor = new ColorDrawable(ColorUtils.setAlphaComponent(GOColorManager.from(getContext()).getColor("application_general_background"), 230));
        footerLayout.setBackgroundDrawable(footerBackgroundColor);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GOMarker is stored as the footer cell's tag by onMarkerClick. Friend taps
                // set the footer non-clickable, so they do not lead here.
                if (footerCell.getTag() != null) {
                    GOMarker venueMarker = (GOMarker) footerCell.getTag();
                    Bundle extras = new Bundle();
                    // A DETAIL venue opens its detail screen and a SCHEDULE venue opens the venue
                    // schedule list, both as modal activities. Any other detail type does nothing.
                    if (venueMarker.getVenueDetailType() == SQLiteColumns.Venue.DetailType.DETAIL.getType()) {
                        extras.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", venueMarker.getVenueId());
                        extras.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 4);
                        extras.putBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", true);
                        Intent modalIntent = FeatureHelper.createModalFragmentActivity(getContext(), DetailViewConfiguration.getDetailClassForType(4), extras);
                        startActivity(modalIntent);
                    } else if (venueMarker.getVenueDetailType() == SQLiteColumns.Venue.DetailType.SCHEDULE.getType()) {
                        extras.putInt("com.allevan.android.goevent.extra.VENUE_ID", venueMarker.getVenueId());
                        extras.putBoolean("com.allevan.android.goevent.extra.HAS_DATA", true);
                        extras.putBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", true);
                        Intent modalIntent = FeatureHelper.createModalFragmentActivity(getContext(), VenueScheduleListFragment.class, extras);
                        startActivity(modalIntent);
                    }
                }
            }
        });

        // The itinerary button is added only when there is no map, or for a venueInfos view of a
        // geolocated map.
        if (map == null || (venueInfos != null && map.hasGeolocatedBackground())) {
            ImageView itineraryView = new ImageView(getContext());
            itineraryView.setImageDrawable(new AutoColorDrawableAutoPressed(getContext(), "ic_action_bar_itinerary", "menubar_global"));
            itineraryView.setId(R.id.action_bar_itinerary);
            itineraryView.setContentDescription(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.venues_itinerary_android));
            itineraryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openExternalMap();
                }
            });
            getMenuBar().setCustomRightButton(itineraryView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GOBackground.setBackground(getActivity());

        // The providers exist before getMapAsync, so initMap can attach them as overlays as soon
        // as the map arrives.
        baseTileProvider = new CustomTileProvider(getContext(), false, map);
        labelsTileProvider = new CustomTileProvider(getContext(), true, map);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                // A tap on empty map closes the footer and clears whichever venue or friend
                // selection exists.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        hideFooter();
                        if (mSelectedMarker != null) {
                            mSelectedMarker.setSelected(getActivity(), false);
                            mSelectedMarker = null;
                        }
                        if (selectedFriendMarker != null) {
                            selectedFriendMarker.setSelected(false);
                            selectedFriendMarker = null;
                        }

                    }
                });
                googleMap.setOnCameraChangeListener(GoogleMapFragment.this);
                initMap();

                // The location layer is requested only when there is no map, or on a geolocated
                // map unless friend finder is active without venueInfos. A refusal or a need for
                // more explanation turns the layer off.
                if (map == null || (map.hasGeolocatedBackground() && (!map.isFriendFinderActivated() || venueInfos != null))) {
                    PermissionHelper.with(getActivity()).checkPermission("android.permission.ACCESS_FINE_LOCATION", new PermissionHelper.RequestPermissionListener() {
                        @Override
                        public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
                            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                            googleMap.setMyLocationEnabled(true);
                        }

                        @Override
                        public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                            googleMap.setMyLocationEnabled(false);
                        }

                        @Override
                        public void moreExplanationsNeeded(String permission, int requestCode) {
                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                            googleMap.setMyLocationEnabled(false);
                        }
                    });
                }
            }
        });
    }

    public void initMap() {
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // onMarkerClick returns true for known markers, which stops the default centring and info
        // window.
        googleMap.setOnMarkerClickListener(this);

        if (map != null) {
            // Friend finder setup is skipped in venueInfos mode, and friendMarkerMap stays null in
            // that case.
            if (map.isFriendFinderActivated() && venueInfos == null) {
                mFilterTabView.setFriendFinderActivated(true);
                mFilterTabView.initFriendFinderPicker();
                mFilterTabView.setFriendFinderPickerListener(this);
                FriendsFinderManager.from(getContext()).addListener(this);
                friendMarkerMap = new HashMap<>();
            }

            // Read before tagFormatter is built, because the formatter receives it.
            mapIsAdvanced = GOConfigManager.from(getContext()).getBoolean("map_is_advanced");

            // A geolocated map uses the normal Google base map with compass. Otherwise,
            // MAP_TYPE_NONE leaves only the overlay tiles visible.
            if (map.hasGeolocatedBackground()) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.getUiSettings().setCompassEnabled(true);
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                googleMap.getUiSettings().setCompassEnabled(false);
            }

            GOMapManager.from(getContext()).addOnMapChangeListener(this);
            venuesIds = GOMapManager.from(getContext()).getVenuesIds(map);
            int[] tagFilterIds = getArguments().getIntArray(ARGS_FILTER_TAG_IDS);
            // With ARGS_FILTER_TAG_IDS the formatter gets that tag list plus the list-exclusion
            // ids. Without it, the formatter is built from the venue ids alone.
            if (tagFilterIds != null) {
                int[] excludedFromListTagFilterIds = getArguments().getIntArray(ARGS_EXCLUDED_FROM_LIST_TAG_IDS);
                tagFormatter = new MapTagFormatter(getContext(), this, tagFilterIds, excludedFromListTagFilterIds, venuesIds, mapIsAdvanced);
            } else {
                tagFormatter = new MapTagFormatter(getContext(), this, venuesIds, mapIsAdvanced);
            }

            if (mapIsAdvanced) {
                mFilterTabView.initTagTagPicker(tagFormatter);
                mFilterTabView.setFilterChangeListener(GoogleMapFragment.this);
            } else {
                // A non-advanced map keeps the filter bar only for the friend picker.
                if (!map.isFriendFinderActivated()) {
                    mFilterTabView.setVisibility(View.GONE);
                }
            }

            // Base tiles at zIndex 2 draw above label tiles at zIndex 1. Label tiles are added
            // only for non-geolocated maps. Without advanced mode, an overlay turns Google's base
            // map off even on a geolocated map.
            if (map.hasOvelray()) {
                if (!mapIsAdvanced) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                }
                tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(baseTileProvider).zIndex(2f));

                if (!map.hasGeolocatedBackground()) {
                    googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(labelsTileProvider).zIndex(1f));
                }
            }

            // The empty-state content is filled in here once. updateEmptyState only toggles
            // visibility.
            statefulView.setState(StatefulView.STATE_EMPTY);
            statefulView.setEmptyTitle(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.empty_coming_soon));
            statefulView.setImageResources("design_general_empty");

            // Empty means neither overlay nor geolocated background. updateEmptyState reads
            // tagFormatter, so this call must come after the formatter is built.
            updateEmptyState(map.hasOvelray() || map.hasGeolocatedBackground() ? false : true);
        } else {
            Log.e(logTag, "Map with id " + getArguments().getInt(ARGS_MAP_ID) + " doesn't exist");
        }
        if (venueInfos != null) {
            // Without a map, the camera jumps to the point at zoom 19 and a marker is created and
            // selected. Once the map has loaded, the tap path runs on that marker to fill the
            // footer.
            if (map == null) {
                mapView.setVisibility(View.VISIBLE);
                CameraPosition customPosition = new CameraPosition.Builder().target(
                        new LatLng(venueInfos.getLatitude(), venueInfos.getLongitude())).zoom(19)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(customPosition));
                final GOMarker venueMarker = GOMarker.create(googleMap, venueInfos);
                mMarkerMap.put(venueMarker.getId(), venueMarker);
                venueMarker.setSelected(getContext(), true);
                mSelectedMarker = venueMarker;
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        onMarkerClick(venueMarker.getMarker());
                    }
                });
            }
            // A single-venue view never shows the filter bar, even when a map exists.
            mFilterTabView.setVisibility(View.GONE);
        }

        if (map != null) {
            // With a preselected tag, its index in the formatter's tag list is clicked in the tag
            // picker, and no loader restart happens here. Without a preselected tag, loader 768
            // loads every venue of the map.
            int tagShowId = getArguments().getInt(ARGS_SELECTED_TAG_ID, -1);
            if (tagShowId != -1) {
                GOTagManager tagManager = GOTagManager.from(getContext());
                int index = tagFormatter.getTagList().indexOf(tagManager.getTag(4, tagShowId));
                mFilterTabView.getTagPickerView().onItemClick(index);
            } else {
                getLoaderManager().restartLoader(768, null, GoogleMapFragment.this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The friend picker is refreshed on every resume while friend finder is on.
        if (map != null && map.isFriendFinderActivated()) {
            if ((mFilterTabView.getFriendsPickerView()) != null) {
                mFilterTabView.getFriendsPickerView().refreshFriendPickerView();
            }
        }
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Markers are cleared from the GoogleMap and the selection dropped, then the manager
        // listeners are removed. MapView is destroyed last.
        if (googleMap != null) googleMap.clear();
        mMarkerMap.clear();
        if (mSelectedMarker != null) mSelectedMarker = null;

        ImageCache.from(getContext()).flush();
        // Unregistering stops later map and friend updates from reaching this destroyed fragment.
        GOMapManager.from(getContext()).removeOnMapChangeListener(this);
        if (map != null && map.isFriendFinderActivated()) {
            FriendsFinderManager.from(getContext()).removeListener(this);
            if (mFilterTabView.getFriendsPickerView() != null) {
                FriendsFinderManager.from(getContext()).removeListener(mFilterTabView.getFriendsPickerView().getFriendFinderManagerListener());
            }
        }
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    //endregion

    //region metrics

    @Override
    public String getMetricsViewName() {
        // A fragment with neither venueInfos nor a found map reports NO_ANALYTICS.
        return (metricsViewName != null) ? metricsViewName : "NO_ANALYTICS";
    }
    //endregion

    //region markers

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The distance accessory needs the location layer on and a current fix. Otherwise it stays
        // hidden for this tap.
        if (!googleMap.isMyLocationEnabled() || googleMap.getMyLocation() == null) {
            rightFooterView.setVisibility(View.GONE);
        } else {
            TextView rightFooterTitle = (TextView) rightFooterView.findViewById(R.id.map_footer_right_distance_time_text);
            rightFooterView.setVisibility(View.VISIBLE);
            float[] results = new float[1];
            Location.distanceBetween(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude(),
                    marker.getPosition().latitude, marker.getPosition().longitude, results);
            // Below 25 metres, the nearby text is shown in place of a time.
            if (results[0] < 25) {
                rightFooterTitle.setText(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.friend_finder_nearby));
            } else {

                // Minutes are metres * 60 / 2500, floored. For example, 1000 m gives 24 and is
                // shown, while 1300 m gives 31.2, floored to 31, which exceeds 30 and hides the
                // accessory.
                float distanceMissionTime = 60;
                float speed = 2500;
                float time = results[0] * distanceMissionTime / speed;
                int timeInMin = (int) Math.floor(time);

                if (timeInMin <= 30) {
                    rightFooterTitle.setText(GOTextManager.from(getContext()).getStringQuantity(GOTextManager.StringKey.friend_finder_distance_time, timeInMin, timeInMin));
                } else {
                    rightFooterView.setVisibility(View.GONE);
                }
            }

        }
        // Venue markers are checked first, then friend markers.
        if (mMarkerMap.get(marker.getId()) != null) {
            GOMarker venueMarker = mMarkerMap.get(marker.getId());

            // The previous venue selection is visually cleared and then replaced. A selected
            // friend is cleared only when no venue was selected.
            if (mSelectedMarker != null) {
                this.mSelectedMarker.setSelected(getContext(), false);
            } else if (selectedFriendMarker != null) {
                selectedFriendMarker.setSelected(false);
                selectedFriendMarker = null;
            }
            this.mSelectedMarker = venueMarker;
            venueMarker.setSelected(getContext(), true);

            showFooter();
            footerCell.setTitle(venueMarker.getVenueTitle());
            footerCell.setSubtitle(venueMarker.getVenueSubtitle());
            footerCell.setTag(venueMarker);
            footerCell.setImageMode(GoogleMapFooterCell.ImageMode.Photo);
            // Footer image priority: venue photo thumbnail when a suffix exists, then the tag
            // image in Tag mode, otherwise the image view is hidden.
            if (!TextUtils.isEmpty(venueMarker.getVenuePhotoSuffix())) {
                GOImageManager.from(getContext()).setThumbnailImage(footerCell.getImageView(), 4, venueMarker.getVenueId(),
                        venueMarker.getVenuePhotoSuffix());
            } else {
                GOTagManager.VenueTag tag = (GOTagManager.VenueTag) mSelectedMarker.getTag();
                if (tag != null) {
                    BitmapDrawable bgDrawable = GOMarker.getTagFooterDrawable(getContext(), tag.getId(), tag.imageSuffix);
                    if (bgDrawable != null) {
                        footerCell.setImageMode(GoogleMapFooterCell.ImageMode.Tag);
                        footerCell.getImageView().setImageDrawable(bgDrawable);
                    } else {
                        footerCell.hideImageView();
                    }
                } else {
                    footerCell.hideImageView();
                }
            }
            // The arrow icon and footer clickability are enabled only for a detail type other than
            // NONE, and only outside venueInfos mode.
            clickableIcon.setVisibility(venueMarker.getVenueDetailType() != SQLiteColumns.Venue.DetailType.NONE.getType() && venueInfos == null ? View.VISIBLE : View.GONE);
            footerLayout.setClickable(venueMarker.getVenueDetailType() != SQLiteColumns.Venue.DetailType.NONE.getType() && venueInfos == null);
        } else {
            // A marker in neither map returns false, so the Google map applies its default
            // handling.
            if (friendMarkerMap.get(marker.getId()) == null) {
                return false;
            }
            FriendMarker friendMarker = friendMarkerMap.get(marker.getId());
            // Mirrors the venue branch: a previous friend is deselected, otherwise a selected
            // venue is deselected and cleared.
            if (selectedFriendMarker != null) {
                selectedFriendMarker.setSelected(false);
            } else if (mSelectedMarker != null) {
                this.mSelectedMarker.setSelected(getContext(), false);
                this.mSelectedMarker = null;
            }
            this.selectedFriendMarker = friendMarker;
            friendMarker.setSelected(true);
            showFooter();
            clickableIcon.setVisibility(View.GONE);
            footerCell.setTitle(friendMarker.getFriend().getName());
            footerCell.setSubtitle(GCDateUtils.friendFinderLastLocationIntervalFromNow(getContext(), friendMarker.getFriend().getLastLocationUpdateDate()));
            // The friend's picture is loaded with a rounded transformation. The footer is not
            // clickable for friends.
            Picasso.with(activity).load(friendMarker.getFriend().getPicture()).transform(new RoundedImageTransformation()).into(footerCell.getImageView());
            footerLayout.setClickable(false);
        }
        return true;
    }
    //endregion

    //region list
    @Override
    public void onSelectTagFilter() {
        // Restarting the same loader id replaces the previous load. onCreateLoader then rebuilds
        // the query with the current venuesIds and tagFormatter.
        getLoaderManager().restartLoader(768, null, GoogleMapFragment.this);
    }

    @Override
    public void onTagFormatterInitialized(ListTagFormatter tagFormatter) {
        //unused
    }

    //endregion

    //region loaders
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only %3$s appears in the format string, so the two zeros are ignored and venuesIds fills
        // the IN list. DetailViewType is 0 when a photo, description or link exists, else 1 when
        // can_associate_shows is 1, else -1. ##TAG_FILTER## stays in the text as-is.
        String query = String.format(Locale.US,
                "SELECT Venues._id              AS Id, Venues.title            AS Title, Venues.subtitle         AS Subtitle, Venues.description      AS Description, Venues.photo_suffix     AS PhotoSuffix, Venues.gps_latitude     AS Latitude, Venues.gps_longitude    AS Longitude, 0            AS VenueDistance, Venues.tags AS Tags, Venues.can_associate_shows AS Landmark, CASE WHEN Venues.photo_suffix IS NOT NULL OR Venues.description IS NOT NULL OR Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL THEN 0 ELSE CASE WHEN Venues.can_associate_shows = 1 THEN 1 ELSE -1 END END AS DetailViewType FROM Venues WHERE Venues._id IN (%3$s) ##TAG_FILTER##",
                0,
                0,
                venuesIds);
        // The loader receives tagFormatter together with the raw query.
        GOSQLiteCursorLoader loader = new GOSQLiteCursorLoader(getContext(), query,
                tagFormatter, true, null, null);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        //clear markers
        for (GOMarker marker : mMarkerMap.values()) {
            // Old markers are removed from the map before the rebuild. Both selection pointers are
            // cleared because they would point at removed markers.
            marker.remove();
        }
        mMarkerMap.clear();
        mSelectedMarker = null;
        selectedFriendMarker = null;

        if (cursor != null) {
            // The bounds builder is replaced only when rows exist. An empty cursor keeps the
            // previous builder, or null.
            if (cursor.getCount() > 0) {
                markersBoundsBuilder = new LatLngBounds.Builder();
            }
            // Rewinds the cursor so the loop sees every row even if the cursor was already read.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {

                int id = GCCursor.getInt(cursor, "Id");
                // Without a venue id every row gets a marker. With one, only the matching row
                // does, and the loop stops there.
                if (venueInfos == null || venueInfos.getVenueId() == null) {
                    addVenueMarker(id, cursor);
                } else if (id == venueInfos.getVenueId()) {
                    addVenueMarker(id, cursor);
                    break;
                }
            }
        }

        // Before the first camera change, focusing is left to onCameraChange.
        if (cameraInitialized) {
            focusCamera();
        }

        // In single-venue mode the footer is made visible and the tap path runs on the one marker
        // the loop created.
        if (venueInfos != null && venueInfos.getVenueId() != null) {
            footerLayout.setVisibility(View.VISIBLE);
            onMarkerClick(mMarkerMap.values().iterator().next().getMarker());
        } else {
            hideFooter();
        }

        if (mapView.getVisibility() == View.GONE) {
            mapView.setVisibility(View.VISIBLE);
        }

    }

    private void addVenueMarker(int id, Cursor cursor) {
        // The marker position comes from the map's venue location overrides, not from the
        // Latitude/Longitude columns of the query.
        VenueLocation venueLocation = map.getVenueLocations().get(id);
        LatLng position = new LatLng(venueLocation.getLatitudeOverride(), venueLocation.getLongitudeOverride());
        markersBoundsBuilder.include(position);
        GOMarker venueMarker = GOMarker.create(googleMap, position);
        venueMarker.setVenueId(id);
        venueMarker.setVenueTitle(GCCursor.getString(cursor, "Title"));
        String subtitle = GCCursor.getString(cursor, "Subtitle");
        String description = GCCursor.getString(cursor, "Description");

        // Subtitle is preferred. Otherwise the description is used with its HTML stripped to plain
        // text. With both empty, no subtitle is set.
        if (subtitle != null && !subtitle.isEmpty())
            venueMarker.setVenueSubtitle(subtitle);
        else if (description != null && !description.isEmpty())
            venueMarker.setVenueSubtitle(Html.fromHtml(description).toString());

        venueMarker.setVenuePhotoSuffix(GCCursor.getString(cursor, "PhotoSuffix"));
        venueMarker.setVenueDetailType(GCCursor.getInt(cursor, "DetailViewType"));
        venueMarker.setLandmark(GCCursor.getInt(cursor, "Landmark") == 1);
        // The tag comes from the formatter for the cursor's current row and feeds the footer's tag
        // image in onMarkerClick.
        venueMarker.setTag((GOTagManager.VenueTag) tagFormatter.getTagCurrentItem(getContext(), cursor));
        venueMarker.setVisible(true);
        mMarkerMap.put(venueMarker.getId(), venueMarker);

        if (focusedVenueLocation != null && focusedVenueLocation.getVenueId() == id) {
            focusedMarker = venueMarker;
        }

        // Every new marker starts deselected. Selection happens later through taps or the
        // focused-venue path.
        venueMarker.setSelected(getContext(), false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    //endregion

    //region map
    @Override
    public void onMapUpdated() {
        GOMapManager mapmgr = GOMapManager.from(getContext());
        // The map is re-read by the same ARGS_MAP_ID, then the GoogleMap and view work is posted
        // to the main looper.
        map = mapmgr.getMaps().get(getArguments().getInt(ARGS_MAP_ID));
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The first time an overlay appears, label tiles (non-geolocated only) and base
                // tiles are added. When overlays already exist, clearing the base cache makes its
                // tiles load again.
                if (tileOverlay == null) {
                    if (map.hasOvelray()) {
                        if (!map.hasGeolocatedBackground()) {
                            googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(labelsTileProvider).zIndex(1f));
                        }
                        tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(baseTileProvider).zIndex(2f));
                    }
                } else {
                    tileOverlay.clearTileCache();
                }
                updateEmptyState(map.hasOvelray() || map.hasGeolocatedBackground() ? false : true);

            }
        });
    }
    //endregion

    //region external map
    private void openExternalMap() {
        // Every path that does not reach a successful startActivity ends with the error toast.
        boolean mapError = true;
        Location myLocation = null;
        // The user's current fix is the route's start. Without the location layer or a fix,
        // nothing opens.
        if (googleMap.isMyLocationEnabled()) {
            myLocation = googleMap.getMyLocation();
        }
        if (myLocation == null)
            mapError = true;
        else {
            double distLat;
            double distLng;
            // Destination is venueInfos without a map. With a map, it is the position of the first
            // marker that mMarkerMap's iterator yields.
            if (map == null) {
                distLat = venueInfos.getLatitude();
                distLng = venueInfos.getLongitude();
            } else {
                Marker dest = mMarkerMap.values().iterator().next().getMarker();
                distLat = dest.getPosition().latitude;
                distLng = dest.getPosition().longitude;
            }
            // Locale.US keeps dots as decimal separators in the coordinates. The web URL also
            // carries the app language.
            String webUri = String.format(Locale.US, "http://maps.google.com/maps?f=d&source=s_d&saddr=%f,%f&daddr=%f,%f&hl=%s&mra=ltm&ttype=dep&noexp=0&noal=0&sort=def&ie=UTF8", myLocation.getLatitude(), myLocation.getLongitude(),
                    distLat, distLng, GOLocaleManager.from(getContext()).getLanguage());
            String mapUri = String.format(Locale.US, "google.navigation:q=%f,%f&mode=d", distLat, distLng);
            try {
                // The navigation URI is used when some app resolves it. Otherwise the web URL
                // opens, and a failure to find any activity shows the toast.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUri));
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUri));
                    startActivity(intent);
                }
                GOMetricsManager.from(getContext()).sendEvent("external_maps", "open", null, null);
                mapError = false;
            } catch (ActivityNotFoundException ex) {
                mapError = true;
            }
        }
        if (mapError) {
            GCToastUtils.showShortToast(getContext(), GOTextManager.from(getContext()).getString(GOTextManager.StringKey.maps_itinary_error), "ERROR_DEFAULT");
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Camera handling applies only when a map exists.
        if (map != null) {

            // The first camera change runs the initial focus and, when the focused venue's marker
            // was loaded, selects it through the tap path.
            if (!cameraInitialized) {
                cameraInitialized = true;
                focusCamera();

                if (focusedVenueLocation != null && focusedMarker != null) {
                    onMarkerClick(focusedMarker.getMarker());
                    focusedMarker.setSelected(getContext(), true);
                }
            } else {
                if (map != null && map.hasOvelray()) {
                    if (!isAnimating) {
                        // On overlay maps, while no own animation runs, a zoom above the overlay's
                        // maximum is animated back to that maximum over 1000 ms.
                        if (cameraPosition.zoom > map.getOverlayMaxZoomLevel()) {
                            googleMap.animateCamera(CameraUpdateFactory.zoomTo(map.getOverlayMaxZoomLevel()), 1000, animationCallback);
                        } else {
                            // For overlay-only maps, the tile under the centre is fetched at the
                            // truncated zoom; for example, 14.7 is looked up as tile level 14.
                            if (!map.hasGeolocatedBackground() && map.hasOvelray()) {
                                CameraPosition newCameraPosition = null;
                                LatLng target = cameraPosition.target;
                                MercatorProjection projection = new MercatorProjection();
                                MercatorProjection.GeoPoint geo = projection.fromLatLngToTilePos(target, (int) cameraPosition.zoom);
                                Tile tile = baseTileProvider.getTile((int) geo.x, (int) geo.y, (int) cameraPosition.zoom);
                                Boolean updateCamera = false;
                                // Zooming out below the overlay minimum resets to defaultZoom at
                                // the same target.
                                if (cameraPosition.zoom < map.getOverlayMinZoomLevel()) {
                                    updateCamera = true;
                                    newCameraPosition = new CameraPosition.Builder().target(
                                            cameraPosition.target).zoom(defaultZoom)
                                            .build();
                                }
                                // An identity match with ZERO_TILE means no tile under the centre.
                                // The camera then returns to the map centre, keeping the current
                                // zoom, or defaultZoom if it was also too low.
                                if (tile == baseTileProvider.ZERO_TILE) {
                                    isAnimating = true;
                                    if (!updateCamera) {
                                        newCameraPosition = new CameraPosition.Builder().target(
                                                new LatLng(map.getCenterLatitude(), map.getCenterLongitude())).zoom(cameraPosition.zoom)
                                                .build();
                                    } else {
                                        newCameraPosition = new CameraPosition.Builder().target(
                                                new LatLng(map.getCenterLatitude(), map.getCenterLongitude())).zoom(defaultZoom)
                                                .build();
                                    }
                                }
                                if (newCameraPosition != null) {
                                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition), animationCallback);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void focusCamera() {

        // Setting isAnimating pauses onCameraChange corrections until animationCallback fires.
        isAnimating = true;
        // First run only: moveCamera fits bounds around the focused venue or the map centre.
        // Because it applies at once, the zoom read right after becomes defaultZoom.
        if (defaultZoom == null) {
            if (focusedVenueLocation != null)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(computeBoundsAround(
                        new LatLng(focusedVenueLocation.getLatitudeOverride(), focusedVenueLocation.getLongitudeOverride()), map.getOverlayMaxZoomLevel()), 0));
            else
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(computeBoundsAround(
                        new LatLng(map.getCenterLatitude(), map.getCenterLongitude()), map.getCenterRadius()), 0));
            defaultZoom = googleMap.getCameraPosition().zoom;
        }
        // Priority order: focused venue at defaultZoom, then every loaded marker with 100 px
        // padding, then the map centre when both coordinates are non-zero.
        if (focusedVenueLocation != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(focusedVenueLocation.getLatitudeOverride(), focusedVenueLocation.getLongitudeOverride()), defaultZoom), animationCallback);
        } else if (markersBoundsBuilder != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(markersBoundsBuilder.build(), 100), animationCallback);
        } else if (!(map.getCenterLatitude() == 0.0) && !(map.getCenterLongitude() == 0.0)) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(map.getCenterLatitude(), map.getCenterLongitude()), defaultZoom), animationCallback);
        }
    }

    /**
     * Builds the smallest bounds holding the four computeOffset points at headings 0, 90, 180 and
     * 270 with distance delta around loc.
     */
    private LatLngBounds computeBoundsAround(LatLng loc, double delta) {
        return new LatLngBounds.Builder()
                .include(GoogleMapUtils.computeOffset(loc, delta, 0.0))
                .include(GoogleMapUtils.computeOffset(loc, delta, 90.0))
                .include(GoogleMapUtils.computeOffset(loc, delta, 180.0))
                .include(GoogleMapUtils.computeOffset(loc, delta, 270.0)).build();
    }

    //endregion

    //region friend finder

    @Override
    public void onLocationProviderChanged() {

    }

    @Override
    public void onFacebookUserFriendPermissionChanged(FriendsFinderManager.FacebookFriendsFinderStatus status) {

    }

    @Override
    public void onFriendsListUpdated(final List<Friend> friends) {
        // The metric counts every friend in the list, including friends without a position.
        GOMetricsManager.from(getContext()).sendEvent("feature_friends_finder", "update_friends_markers", String.valueOf(friends.size()), null);

        // Marker changes run on the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bounds builder is rebuilt on each update from the friends that have a
                // position.
                friendsBoundsBuilder = new LatLngBounds.Builder();

                for (Friend friend : friends) {
                    if (friend.getPostion() != null) {
                        friendsBoundsBuilder.include(friend.getPostion());
                        Boolean needToAdd = false;
                        // Matching is by upid. needToAdd turns true when a marker already exists
                        // and is updated, so a marker is created only when it stays false.
                        for (FriendMarker friendMarker : friendMarkerMap.values()) {
                            if (friendMarker.getFriend().getUpid().equals(friend.getUpid())) {
                                friendMarker.updateFriendInfos(friend);
                                needToAdd = true;
                                break;
                            }
                        }
                        if (!needToAdd) {
                            FriendMarker friendMarker = FriendMarker.create(activity, googleMap, friend);
                            friendMarkerMap.put(friendMarker.getId(), friendMarker);
                        }
                    }
                }

                //remove markers that haven't be updated
                Iterator<FriendMarker> markerIterator = friendMarkerMap.values().iterator();
                while (markerIterator.hasNext()) {
                    FriendMarker markerFriend = markerIterator.next();
                    Boolean needToRemove = true;
                    for (Friend updatedFriend : friends) {
                        if (updatedFriend.getPostion() != null && markerFriend.getFriend().getUpid().equals(updatedFriend.getUpid())) {
                            needToRemove = false;
                            break;
                        }
                    }
                    if (needToRemove) {
                        markerFriend.getMarker().remove();
                        markerIterator.remove();

                        // Removing the selected friend's marker also hides the footer.
                        if (selectedFriendMarker != null && markerFriend.getId() == selectedFriendMarker.getId()) {
                            hideFooter();
                        }
                    } else {
                        markerFriend.getMarker().setVisible(friendsVisible);
                    }
                }
                FriendsFinderManager.from(getContext()).updateMaxFriendOnMap(friends.size());
            }
        });
    }

    @Override
    public void onFriendsListUpdateError(int httpResponseCode) {

    }

    @Override
    public void needToHideFriends(Boolean needToHide) {
        // Hiding closes the footer and deselects the selected friend. Showing again animates to
        // the friends' bounds with 100 px padding.
        friendsVisible = !needToHide;
        if (selectedFriendMarker != null && needToHide) {
            if (needToHide) {
                hideFooter();
            } else {
                showFooter();
            }
            selectedFriendMarker.setSelected(false);
        }

        for (FriendMarker friendMarker : friendMarkerMap.values()) {
            friendMarker.getMarker().setVisible(!needToHide);
        }

        if (!needToHide && friendsBoundsBuilder != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(friendsBoundsBuilder.build(), 100));
        }
    }

    @Override
    public void onFriendClicked(Friend friend) {
        // Looks up by the friend's stored marker id. It forces the marker visible even while
        // friends are hidden, opens its info window, fills the footer through the tap path and
        // pans to the friend.
        if (friendMarkerMap.get(friend.getMarkerId()) != null) {
            if (!friendsVisible) friendMarkerMap.get(friend.getMarkerId()).getMarker().setVisible(true);
            friendMarkerMap.get(friend.getMarkerId()).getMarker().showInfoWindow();
            onMarkerClick(friendMarkerMap.get(friend.getMarkerId()).getMarker());
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(friend.getPostion()));
        }
    }

    @Override
    public void onSharePositionChanged(Boolean positionIsShared) {
        // Turning sharing off removes every friend marker. Turning it on only logs a metric. The
        // footer is hidden in both cases.
        if (!positionIsShared) {
            for (FriendMarker friendMarker : friendMarkerMap.values()) {
                friendMarker.getMarker().remove();
            }
            friendMarkerMap.clear();
        } else {
            GOMetricsManager.from(getContext())
                    .sendEvent("feature_friends_finder", "activate_sharing", "popup", null);
        }
        hideFooter();
    }
    //endregion

    //region empty state handler
    private void updateEmptyState(Boolean show) {
        // The footer is closed on every empty-state update.
        hideFooter();

        if (show) {
            statefulView.setVisibility(View.VISIBLE);
            mFilterTabView.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
        } else {
            statefulView.setVisibility(View.GONE);
            // The filter bar is only ever made visible here, for friend finder or an advanced map
            // with at least one tag. It is never hidden here.
            if (map.isFriendFinderActivated() || (mapIsAdvanced && tagFormatter.getTagList().size() > 0)) {
                mFilterTabView.setVisibility(View.VISIBLE);
            }
            mapView.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for later use, and cleared again in onDetach.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    private void showFooter() {
        // Runs only from INVISIBLE. The footer jumps just below the view's bottom and slides up to
        // height minus footer height over 300 ms, while the map's bottom padding grows from 0 to
        // the footer height. For example, with a 1000 px view and a 120 px footer, y goes from
        // 1000 to 880 and padding from 0 to 120.
        if (footerLayout.getVisibility() == View.INVISIBLE) {
            ObjectAnimator footerAnim = ObjectAnimator.ofFloat(footerLayout, "y", getView().getHeight() - footerLayout.getHeight());
            footerAnim.setDuration(300);
            footerLayout.setY(getView().getHeight());
            footerLayout.setVisibility(View.VISIBLE);
            ValueAnimator mapAnim = ValueAnimator.ofInt(0, footerLayout.getHeight());
            mapAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // ofInt yields Integer values, so parsing their string form gives the padding
                    // in pixels.
                    googleMap.setPadding(0, 0, 0, Integer.parseInt(valueAnimator.getAnimatedValue().toString()));
                }
            });
            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(300)
                    .play(footerAnim).with(mapAnim);
            animSet.start();
        }
    }

    private void hideFooter() {
        // Runs only from VISIBLE. The footer slides below the view while the padding shrinks back
        // to 0. Setting INVISIBLE at the end lets the next showFooter pass its check.
        if (footerLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator footerAnim = ObjectAnimator.ofFloat(footerLayout, "y", getView().getHeight() + footerLayout.getHeight());
            footerAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    footerLayout.setVisibility(View.INVISIBLE);
                }
            });
            ValueAnimator mapAnim = ValueAnimator.ofInt(footerLayout.getHeight(), 0);
            mapAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    googleMap.setPadding(0, 0, 0, Integer.parseInt(valueAnimator.getAnimatedValue().toString()));
                }
            });
            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(300)
                    .play(footerAnim).with(mapAnim);
            animSet.start();
        }
    }
}
