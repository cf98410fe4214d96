package com.allevan.android.goevent.derivation;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.event.EventDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;

/**
 * Build-time configuration of the detail pages: which parts each page shows, in which order, and which page shows an
 * object of a given type.
 */
public final class DetailViewConfiguration {

	/** The parts a detail page can be made of. */
	public enum DetailComponent {
		DESCRIPTION,
		FRIENDS_FAVORITES,
		LISTEN,
		LINKS,
		PERFORMANCES,
		SHARE,
		SHOWS,
		SPEAKERS,
		LOCATE
	}

	// The orders below are a choice of this build; each page holds every part its fragment can make.

	public static final DetailComponent[] ARTIST_COMPONENTS = {
		DetailComponent.LISTEN,
		DetailComponent.DESCRIPTION,
		DetailComponent.SHOWS,
		DetailComponent.PERFORMANCES,
		DetailComponent.FRIENDS_FAVORITES,
		DetailComponent.LINKS,
		DetailComponent.SHARE
	};

	public static final DetailComponent[] EVENT_COMPONENTS = {
		DetailComponent.LISTEN,
		DetailComponent.DESCRIPTION,
		DetailComponent.SHOWS,
		DetailComponent.SPEAKERS,
		DetailComponent.FRIENDS_FAVORITES,
		DetailComponent.LINKS,
		DetailComponent.SHARE
	};

	public static final DetailComponent[] VENUE_COMPONENTS = {
		DetailComponent.DESCRIPTION,
		DetailComponent.LINKS,
		DetailComponent.SHOWS,
		DetailComponent.LOCATE,
		DetailComponent.SHARE
	};

	private DetailViewConfiguration() { }

	/**
	 * @param objectType 0 event, 2 artist, 4 venue
	 * @return the fragment that shows an object of this type, or null when the type has no detail page
	 */
	public static Class<? extends GOFragment> getDetailClassForType(int objectType) {
		switch (objectType) {
			case 0:
				return EventDetailFragment.class;
			case 2:
				return ArtistDetailFragment.class;
			case 4:
				return VenueDetailFragment.class;
			default:
				return null;
		}
	}
}
