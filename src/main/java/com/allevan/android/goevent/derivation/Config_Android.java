package com.allevan.android.goevent.derivation;

/**
 * Build-time switches of the app's features.
 */
public final class Config_Android {

	private Config_Android() { }

	public static final class Features {

		private Features() { }

		public static final class Favorite {

			/**
			 * Favorites are set on artists and events (a choice of this build; Show is the older per-show mode, with
			 * GOFavoritesRetroCompatibleFragment in the right menu).
			 */
			public static final Constants.FavoriteMode MODE = Constants.FavoriteMode.ArtistEvent;

			private Favorite() { }
		}

		/** The Instagram feature: its pages come from the configuration value "instagram_url". */
		public static final class Instagram {

			private Instagram() { }
		}
	}
}
