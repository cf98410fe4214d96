/*
 * Base for feed parsers that write XML into the database and report their source URL.
 */
package com.allevan.android.goevent.modules.rssfeed;

import com.allevan.android.goevent.gcframework.util.GCXmlToDBHandler;

public abstract class FeedHandler extends GCXmlToDBHandler {

	public abstract String getUrl();
}
