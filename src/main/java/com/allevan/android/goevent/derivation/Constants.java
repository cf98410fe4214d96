package com.allevan.android.goevent.derivation;

/**
 * Build-time constants of the app.
 */
public final class Constants {

	/**
	 * Reminder delays offered to the user, in milliseconds before the start of a show. A negative value means "no reminder".
	 * The list itself is a choice of this build.
	 */
	public static final long[] ALERT_TIME_BEFORE_CHOICES = {
		-1L,
		5 * 60 * 1000L,
		15 * 60 * 1000L,
		30 * 60 * 1000L,
		60 * 60 * 1000L,
		2 * 60 * 60 * 1000L
	};

	/** Reminder delay used until the user picks one (a choice of this build): 15 minutes. */
	public static final long ALERT_TIME_BEFORE_CHOICE_DEFAULT = 15 * 60 * 1000L;

	private Constants() { }

	/** What the user can mark as favorite. */
	public enum FavoriteMode {
		Disabled,
		Show,
		ArtistEvent
	}

	/**
	 * Sort order of the Discover grid. The configuration value "discover_sortorder" is an index into {@link #values()},
	 * so the order of declaration matters.
	 */
	public enum DiscoverSortMode {
		Random,
		Alphabetical,
		Headliners
	}

	/**
	 * Where "now" stands against the festival dates, or a show against "now". The value is written into the SQL
	 * queries (column OnAir) and sorted on: past shows (Before) come first, then those on air, then those to come.
	 */
	public enum GOSchedulePeriod {
		Unknown(0),
		Before(1),
		During(2),
		After(3);

		private final int value;

		GOSchedulePeriod(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
