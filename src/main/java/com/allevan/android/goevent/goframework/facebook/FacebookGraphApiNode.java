/*
 * Constants for calling the Facebook Graph API, grouped by nested interfaces: base URLs, HTTP
 * method names, the user node with its requested fields and result keys, the friends and music
 * edges, and feed post parameter names. FacebookShareFragment uses the Feed keys both as Bundle
 * keys and as the parameters posted to me/feed.
 */
package com.allevan.android.goevent.goframework.facebook;

public interface FacebookGraphApiNode {
	
	public static interface GraphApi {

		public static interface Root {
			public static final String HTTPS = "https://graph.facebook.com/";
			public static final String HTTP = "http://graph.facebook.com/";
		}

		public static interface Methods {
			public static final String GET = "GET";
			public static final String POST = "POST";
		}

		public static interface User {

			public static final String METHOD = "me";

			public static final String FIELDS = "fields";
			/**
			 * Comma-separated field list for the me request; each entry has a matching RESULT_ key
			 * below.
			 */
			public static final String FIELDS_VALUE = "id,name,email,locale,timezone,gender,age_range";

			public static final String RESULT_NAME = "name";
			public static final String RESULT_ID = "id";
			public static final String RESULT_EMAIL = "email";
			public static final String RESULT_LOCALE = "locale";
			public static final String RESULT_GENDER = "gender";
			public static final String RESULT_TIMEZONE = "timezone";

			public static final String RESULT_AGE_RANGE = "age_range";
			/**
			 * age_range comes back as a nested object; these are the keys of its bounds.
			 */
			public static final String RESULT_AGE_RANGE_MIN = "min";
			public static final String RESULT_AGE_RANGE_MAX = "max";

            public static interface Friends {
                public static final String METHOD = "/me/friends";

                public static final String PARAM_LIMIT = "limit";
                /**
                 * Only the id field is requested for each friend.
                 */
                public static final String PARAM_FIELDS = "id";

                public static final String RESULT_DATA = "data";
                public static final String RESULT_ID = "id";
            }

            public static interface Bands {
                public static final String METHOD = "/me/music";

                public static final String PARAM_LIMIT = "limit";
                public static final String PARAM_FIELDS = "id,name,category";

                /**
                 * Category value denoting a musician or band in a music result.
                 */
                public static final String TYPE = "Musician/band";
                public static final String RESULT_ID = "id";
                public static final String RESULT_NAME = "name";
                public static final String RESULT_DATA = "data";
                public static final String RESULT_CATEGORY = "category";
            }
		}
		
		/**
		 * Parameter names for a feed post; their values are the Bundle entries the share fragment
		 * sends.
		 */
		public static interface Feed {
			public static final String ME_FEED_NAME = "name";
			public static final String ME_FEED_MESSAGE = "message";
			public static final String ME_FEED_CAPTION = "caption";
			public static final String ME_FEED_DESCRIPTION = "description";
			public static final String ME_FEED_LINK = "link";
			public static final String ME_FEED_PICTURE_HREF = "picture";
		}
	}
}
