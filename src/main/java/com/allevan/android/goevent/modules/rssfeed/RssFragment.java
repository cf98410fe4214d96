/*
 * Renders one feed entry as a complete XHTML page for WebContentFragment. getWebContent fills a
 * single String.format template. It puts six theme colors from GCHtmlUtils.htmlColor into the CSS,
 * then the entry's title, date, optional image and content from the argument bundle. Title, date
 * and image URL are HTML-encoded, but content is inserted as raw HTML so feed markup renders.
 * Arguments must be present before getWebContent is called.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

public class RssFragment extends WebContentFragment {

	/**
	 * Argument keys, all read as strings. CONTENT holds HTML and the others hold plain text or a
	 * URL.
	 */
	public final static String ARGS_RSS_ELEMENT_TITLE = "com.allevan.android.goevent.extra.RSS_ELEMENT_TITLE";
	public final static String ARGS_RSS_ELEMENT_DATE = "com.allevan.android.goevent.extra.RSS_ELEMENT_DATE";
	public final static String ARGS_RSS_ELEMENT_IMAGE = "com.allevan.android.goevent.extra.RSS_ELEMENT_IMAGE";
	public final static String ARGS_RSS_ELEMENT_CONTENT = "com.allevan.android.goevent.extra.RSS_ELEMENT_CONTENT";

	public RssFragment() {
		super();
	}

	@Override
	protected String getWebContent() {
		
		// Template slots: %1$ to %6$ are colors, %7$ title, %8$ date, %9$ image paragraph, %10$
		// content. Because the whole page goes through String.format, any literal percent sign
		// added to the CSS must be written as %%.
		final String webView = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">"
				+ "<html>"
				+ "<head>"
				+ "   <meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=yes, width=device-width\"/>"
				+ "   <style type=\"text/css\">"
				+ "       * {"
				+ "           padding:0;"
				+ "           margin:0;"
				+ "       }"
				+ "       body {"
				+ "           background-color:%1$s;"
				+ "           padding:10px;"
				+ "           font-size:16px;"
				+ "           color:%2$s;"
				+ "       }"
				+ "       a, a:visited {"
				+ "           color:%3$s;"
				+ "           text-decoration:underline;"
				+ "       }"
				+ "       a:hover, a:active {"
				+ "           color:%4$s;"
				+ "           text-decoration:underline;"
				+ "       }"
				+ "       img {"
				+ "            display: block;"
				+ "           margin: 0 auto;"
				+ "           width: 267px;"
				+ "           height: auto;"
				+ "           text-align: center;"
				+ "       }"
				+ "       h1 {"
				+ "           font-size:18px;"
				+ "           font-weight:bold;"
				+ "           color:%5$s;"
				+ "       }"
				+ "       p.date {"
				+ "           font-size:15px;"
				+ "           color:%6$s;"
				+ "       }"
				+ "   </style>"
				+ "</head>"
				+ "<body>"
				+ "   <h1>%7$s</h1>"
				+ "   <p class=\"date\">%8$s</p>"
				+ "   %9$s"
				+ "   %10$s"
				+ "</body>"
				+ "</html>";
		
		// An empty or null image argument yields "" so no img tag is emitted. Otherwise the
		// encoded URL goes into src, and the 267px CSS width scales it.
		return String.format(webView, 
				GCHtmlUtils.htmlColor(getContext(), "application_general_background"),
                GCHtmlUtils.htmlColor(getContext(), "text"),
                GCHtmlUtils.htmlColor(getContext(), "text_link"),
                GCHtmlUtils.htmlColor(getContext(), "text_pressed"),
                GCHtmlUtils.htmlColor(getContext(), "list_cell_title"),
                GCHtmlUtils.htmlColor(getContext(), "list_cell_text"),
				htmlEncode(getArguments().getString(ARGS_RSS_ELEMENT_TITLE)),
				htmlEncode(getArguments().getString(ARGS_RSS_ELEMENT_DATE)),
				TextUtils.isEmpty(getArguments().getString(ARGS_RSS_ELEMENT_IMAGE)) ? "" : String.format("<p><img src=\"%1$s\"></p>", htmlEncode(getArguments().getString(ARGS_RSS_ELEMENT_IMAGE))),
				getArguments().getString(ARGS_RSS_ELEMENT_CONTENT));
	}

	/**
	 * Keeps null as null instead of passing it to TextUtils.htmlEncode.
	 */
	private static String htmlEncode(String text) {

		return text == null ? null : TextUtils.htmlEncode(text);
	}
}
