/*
 * Each constant supplies a feed URL, a handler parsing that feed, and a metrics label. RSS_2 reads
 * the configured "rss_url", returns "" when it is absent, and otherwise passes it through
 * GOWebServiceUtils.host. GO_MANAGER_NEWS formats NEWS_BASE with the current language. getHandler
 * passes the same getUrl result to the handler, whose hash then tags the stored rows.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.util.Locale;

public enum FeedType {

	RSS_2 {

		@Override
		public String getUrl(Context context) {

			String url = GOConfigManager.from(context).getString("rss_url");
			
			if (url == null) {
				
				return "";
			}
			
			return GOWebServiceUtils.host(url);
		}

		@Override
		public FeedHandler getHandler(Context context) {

			return new RssHandler(context, getUrl(context));
		}

		@Override
		public String getMetricType() {

			return "custom";
		}
	}, GO_MANAGER_NEWS {

		@Override
		public String getUrl(Context context) {

			// The second format argument is deliberately an empty string.
			return String.format(Locale.US, GOWebServiceUtils.NEWS_BASE,
					GOLocaleManager.from(context).getLanguage(), "");
		}

		@Override
		public FeedHandler getHandler(Context context) {

			return new NewsHandler(getUrl(context));
		}

		@Override
		public String getMetricType() {

			return "gomanager";
		}
	};

	public abstract String getUrl(Context context);

	public abstract FeedHandler getHandler(Context context);

	public abstract String getMetricType();
}
